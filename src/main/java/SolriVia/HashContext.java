package SolriVia;

import java.security.MessageDigest;

/**
 * One running hash: the digest engine of an algorithm id (null when none is available) and, once finished,
 * its result.
 */
class HashContext {
    final int algorithm;
    final MessageDigest digest;
    /**
     * Stays null until HashFunctions.finish sets it.
     */
    byte[] result;

    HashContext(int algorithm, MessageDigest digest) {
        this.algorithm = algorithm;
        this.digest = digest;
    }
}
