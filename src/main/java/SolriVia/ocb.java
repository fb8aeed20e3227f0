package SolriVia;

/**
 * A key entry of a keybox blob: its fingerprint, key id and flags.
 */
class ocb
{
	byte[] fingerprint;
	byte[] keyId;
	int flags;

	void a(byte[] fingerprint, int length, eoa keyId, int flags)
	{
		this.fingerprint = ByteUtils.copyOfRange(fingerprint, 0, length);
		this.keyId = keyId.b();
		this.flags = flags;
	}
}
