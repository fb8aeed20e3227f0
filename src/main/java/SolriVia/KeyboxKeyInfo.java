package SolriVia;

/**
 * A key entry of a keybox blob: its fingerprint, key id and flags.
 */
class KeyboxKeyInfo
{
	byte[] fingerprint;
	byte[] keyId;
	int flags;

	void set(byte[] fingerprint, int length, DataBuffer keyId, int flags)
	{
		// Keeps only the first length bytes of fingerprint.
		this.fingerprint = ByteUtils.copyOfRange(fingerprint, 0, length);
		this.keyId = keyId.toByteArray();
		this.flags = flags;
	}
}
