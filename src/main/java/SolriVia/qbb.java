package SolriVia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing by algorithm name (SHA1, MD5, ...).
 */
class qbb
{
	private MessageDigest digest;
	private byte[] result;

	void a(String algorithm) throws pma
	{
		try {
			this.digest = MessageDigest.getInstance(algorithm);
		} catch(NoSuchAlgorithmException ex) {
			throw new pma(ex);
		}
	}

	/** Hashes length bytes of data from offset; with last set the hash is finished. */
	void a(byte[] data, int offset, int length, boolean last)
	{
		this.digest.update(data, offset, length);
		if(last) {
			this.result = this.digest.digest();
		}
	}

	byte[] i()
	{
		return this.result;
	}
}
