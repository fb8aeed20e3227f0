package SolriVia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash contexts by OpenPGP hash algorithm id (1 MD5, 2 SHA-1, 8 SHA-256, 9 SHA-384, 10 SHA-512, 11 SHA-224).
 */
final class HashFunctions {
    /**
     * Indexed by id; null entries are ids with no digest name here.
     */
    private static final String[] NAMES = {
        null, "MD5", "SHA-1", null, null, null, null, null, "SHA-256", "SHA-384", "SHA-512", "SHA-224"
    };

    private HashFunctions() {
    }

    /** An id with no implementation gives a context whose first use throws. */
    public static HashContext createContext(int id) {
        try {
            // Ids outside the table give a null engine instead of an exception.
            String name = id > 0 && id < NAMES.length ? NAMES[id] : null;
            return new HashContext(id, name == null ? null : MessageDigest.getInstance(name));
        } catch (NoSuchAlgorithmException e) {
            // A missing JDK algorithm is reported later, at first use, through check.
            return new HashContext(id, null);
        }
    }

    public static void update(HashContext ctx, byte[] data, int offset, int length) throws HashingException {
        check(ctx).update(data, offset, length);
    }

    /** Hashes the last length bytes of data and keeps the result in the context. */
    public static void finish(HashContext ctx, byte[] data, int length) throws HashingException {
        // Runs first, so a context without an engine throws HashingException before digest is
        // touched.
        update(ctx, data, 0, length);
        // digest() also resets the engine, so the context can start a new hash.
        ctx.result = ctx.digest.digest();
    }

    public static void digestTo(HashContext ctx, ByteStringBuilder out) throws HashingException {
        out.appendBytes(ctx.result, 0, ctx.result.length);
    }

    public static void copyResult(byte[] digest, int length, ByteArrayHolder out) {
        out.value = ByteUtils.copyOfRange(digest, 0, length);
    }

    private static MessageDigest check(HashContext ctx) throws HashingException {
        if (ctx.digest == null) {
            // The message names the id, as no algorithm name is known for it.
            throw new HashingException("Hash algorithm " + ctx.algorithm + " is not available");
        }
        return ctx.digest;
    }
}
