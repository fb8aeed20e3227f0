package SolriVia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;

/**
 * Reads OpenPGP keyblocks (transferable public keys) into key lists; the packets are parsed by BouncyCastle.
 */
final class KeyblockReader
{
	private KeyblockReader()
	{
	}

	/**
	 * Adds the primary key of each key ring in the first length bytes of data to keys (as PGPPublicKey), and with
	 * allKeys its subkeys too. A keyblock that cannot be read is reported to errors.
	 */
	static void readKeys(byte[] data, int length, Vector keys, boolean allKeys, ErrorList errors)
	{
		try {
			// Only the first length bytes of data are read.
			PGPPublicKeyRingCollection rings = new PGPPublicKeyRingCollection(
				new ByteArrayInputStream(data, 0, length), new BcKeyFingerprintCalculator());
			for(PGPPublicKeyRing ring : rings) {
				for(PGPPublicKey key : ring) {
					// isMasterKey picks the primary key of each ring.
					if(allKeys || key.isMasterKey()) {
						keys.add(key);
					}
				}
			}
		} catch(IOException | PGPException ex) {
			// The rings are read before any key is added, so a failure leaves keys unchanged.
			errors.add(ex.getMessage());
		}
	}
}
