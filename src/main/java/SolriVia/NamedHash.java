package SolriVia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing by algorithm name (SHA1, MD5, ...).
 */
class NamedHash
{
	private MessageDigest digest;
	private byte[] result;

	void init(String algorithm) throws HashingException
	{
		try {
			// Names follow MessageDigest; an unknown name becomes HashingException with its
			// message.
			this.digest = MessageDigest.getInstance(algorithm);
		} catch(NoSuchAlgorithmException ex) {
			throw new HashingException(ex.getMessage());
		}
	}

	/** Hashes length bytes of data from offset; with last set the hash is finished. */
	void update(byte[] data, int offset, int length, boolean last)
	{
		this.digest.update(data, offset, length);
		if(last) {
			// digest() also resets the digest, so further updates start a new hash.
			this.result = this.digest.digest();
		}
	}

	byte[] getResult()
	{
		// Null until an update with last set.
		return this.result;
	}
}
