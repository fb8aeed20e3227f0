/*
 * Computes a key grip for a public key by hashing an encoding of its parameters that depends on
 * the key type, then copies the digest into out. RSA hashes only the modulus bytes, DSA and
 * ElGamal hash one s-expression fragment per parameter with sign bytes kept, and EC keys hash p,
 * a, b, g, n and q fragments in that order. For two curve kinds, fixed a, b and g tables replace
 * the curve's own values. One ByteStringBuilder is reused, first for each fragment and then to
 * receive the digest.
 */
package SolriVia;

/**
 * Cálculo do KeyGrip (Fingerprint) de uma chave pública.
 */
class KeyGripCalculator {

    /**
     * Fixed a, b and g values, hashed in place of the curve's own when the key reports isEd25519;
     * the bytes are used exactly as given.
     */
    private static final byte[] ED25519_A = { 1 };
    private static final byte[] ED25519_B = {
        0x2d, (byte)0xfc, (byte)0x93, 0x11, (byte)0xd4, (byte)0x90, 0x01, (byte)0x8c,
        0x73, 0x38, (byte)0xbf, (byte)0x86, (byte)0x88, (byte)0x86, 0x17, 0x67,
        (byte)0xff, (byte)0x8f, (byte)0xf5, (byte)0xb2, (byte)0xbe, (byte)0xbe, 0x27, 0x54,
        (byte)0x8a, 0x14, (byte)0xb2, 0x35, (byte)0xec, (byte)0xa6, (byte)0x87, 0x4a
    };
    private static final byte[] ED25519_G = {
        0x04, 0x21, 0x69, 0x36, (byte)0xd3, (byte)0xcd, 0x6e, 0x53,
        (byte)0xfe, (byte)0xc0, (byte)0xa4, (byte)0xe2, 0x31, (byte)0xfd, (byte)0xd6, (byte)0xdc,
        0x5c, 0x69, 0x2c, (byte)0xc7, 0x60, (byte)0x95, 0x25, (byte)0xa7,
        (byte)0xb2, (byte)0xc9, 0x56, 0x2d, 0x60, (byte)0x8f, 0x25, (byte)0xd5,
        0x1a, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66,
        0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66,
        0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66,
        0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66,
        0x58
    };
    /**
     * These play the same role for keys that report isCurve25519.
     */
    private static final byte[] CURVE25519_A = { 1, -37, 65 };
    private static final byte[] CURVE25519_B = { 1 };
    private static final byte[] CURVE25519_G = {
        0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x09, 0x20, (byte)0xae, 0x19, (byte)0xa1, (byte)0xb8, (byte)0xa0, (byte)0x86,
        (byte)0xb4, (byte)0xe0, 0x1e, (byte)0xdd, 0x2c, 0x77, 0x48, (byte)0xd1,
        0x4c, (byte)0x92, 0x3d, 0x4d, 0x7e, 0x6d, 0x7c, 0x61,
        (byte)0xb2, 0x29, (byte)0xe9, (byte)0xc5, (byte)0xa2, 0x7e, (byte)0xce, (byte)0xd3,
        (byte)0xd9
    };

    /**
     * Calcula o KeyGrip e o armazena no buffer de saída.
     *
     * @param key Objeto de entrada (RsaPublicKey, DsaPublicKey, ElGamalPublicKey, EcPublicKey).
     * @param out Destino do resultado.
     */
    public static void computeKeyGrip(Object key, ByteArrayHolder out) {
        // Every fragment goes into this one context in call order, so changing the field order
        // changes the grip.
        HashContext hash = HashFunctions.createContext(2);
        ByteStringBuilder sexp = new ByteStringBuilder();

        try {
            // Only these four key classes are accepted, and any other object throws
            // DecodeException 109.
            if (key instanceof RsaPublicKey) {
                // Padrão RSA
                RsaPublicKey rsaKey = (RsaPublicKey)key;
                // RSA is hashed as bare modulus bytes, not wrapped in an s-expression.
                writeMpiBytes(hash, rsaKey.modulus, rsaKey.modulus.length);

            } else if (key instanceof DsaPublicKey) {
                // Padrão DSA
                DsaPublicKey dsaKey = (DsaPublicKey)key;
                // With keepSign true, a value whose first kept byte has the high bit set gets a 0
                // byte in front of it.
                writeSexpField(hash, dsaKey.p, 'p', true, sexp);
                writeSexpField(hash, dsaKey.q, 'q', true, sexp);
                writeSexpField(hash, dsaKey.g, 'g', true, sexp);
                writeSexpField(hash, dsaKey.y, 'y', true, sexp);

            } else if (key instanceof ElGamalPublicKey) {
                // Padrão ElGamal
                if (Globals.fipsMode) {
                    throw new DecodeException(109, "ElGamal is not a FIPS compliant algorithm.");
                }
                ElGamalPublicKey elgKey = (ElGamalPublicKey)key;
                writeSexpField(hash, elgKey.p, 'p', true, sexp);
                writeSexpField(hash, elgKey.g, 'g', true, sexp);
                writeSexpField(hash, elgKey.y, 'y', true, sexp);

            } else if (key instanceof EcPublicKey) {
                // Padrão ECC
                writeEccKeyParts(hash, (EcPublicKey)key, sexp);
                
            } else {
                throw new DecodeException(109, "Cannot get KeyGrip: unknown public-key algorithm.");
            }

            // The fragment buffer is emptied and reused as the digest destination, and copyResult
            // then takes its bytes and length.
            sexp.clear();
            HashFunctions.finish(hash, Globals.EMPTY_BYTES, 0);
            HashFunctions.digestTo(hash, sexp);

            byte[] digest = sexp.getBytes();
            int len = sexp.length();
            HashFunctions.copyResult(digest, len, out);
            
        } catch (HashingException ex) {
            // Hashing failures surface as DecodeException.
            throw new DecodeException(ex);
        }
    }

    private static void writeEccKeyParts(HashContext hash, EcPublicKey eccKey, ByteStringBuilder sexp) throws HashingException {
        EcCurve curve = eccKey.getCurve();

        // 1. Write 'p' (Prime / Field Size)
        writeSexpField(hash, curve.p, 'p', false, sexp);
        
        // isCurve25519 is tested before isEd25519, so a key answering true to both takes the
        // Curve25519 tables.
        if (eccKey.isCurve25519()) { // Curve25519
            writeSexpField(hash, CURVE25519_A, 'a', false, sexp);
            writeSexpField(hash, CURVE25519_B, 'b', false, sexp);
            writeSexpField(hash, CURVE25519_G, 'g', false, sexp);
        } else if (eccKey.isEd25519()) { // Ed25519
            writeSexpField(hash, ED25519_A, 'a', false, sexp);
            writeSexpField(hash, ED25519_B, 'b', false, sexp);
            writeSexpField(hash, ED25519_G, 'g', false, sexp);
        } else {
            // Caso genérico: parâmetros da própria curva
            byte[] g = EcCurve.encodePoint(curve.gx, curve.gy, curve, false, false);
            writeSexpField(hash, curve.a, 'a', false, sexp);
            writeSexpField(hash, curve.b, 'b', false, sexp);
            writeSexpField(hash, g,       'g', false, sexp);
        }

        // 2. Write 'n' (Order)
        writeSexpField(hash, curve.n, 'n', false, sexp);

        // 3. Write 'q' (Public Key)
        if (eccKey.isEdwardsKey() || eccKey.isMontgomeryKey()) {
            writeSexpField(hash, eccKey.publicKeyBytes, 'q', false, sexp);
        } else {
            writeSexpField(hash, eccKey.encodePoint(false), 'q', false, sexp);
        }
    }

    /**
     * Leading zero bytes are dropped, except in an ECC q, which is hashed whole, and with keepSign a
     * 0 byte is added when the high bit would set the sign. Example: {00,00,80} gives "(1:p2:\0\x80)".
     */
    private static void writeSexpField(HashContext hash, byte[] data, char label, boolean keepSign, ByteStringBuilder sexp) throws HashingException {
        // Example with keepSign false: {00,05} labelled a gives "(1:a1:\x05)", but labelled q it
        // gives "(1:q2:\0\x05)", because q keeps its zeros unless keepSign is set.
        int start = 0, len = data.length;
        while (start < len && data[start] == 0 && (keepSign || label != 'q')) {
            start++;
        }
        // A sign byte is added only when keepSign is set, bytes remain after stripping, and the
        // first of them has the high bit set; an all-zero value gives "(1:p0:)".
        boolean noSignByte = (!keepSign || start >= len || (data[start] & 0x80) == 0);
        int effLen = len - start;
        
        sexp.clear();
        sexp.appendAscii("(1:");
        sexp.appendChar(label);
        sexp.appendInt(noSignByte ? effLen : effLen + 1);
        sexp.appendChar(':');
        if (!noSignByte) {
            sexp.appendChar('\0');
        }
        sexp.appendBytes(data, start, effLen);
        sexp.appendChar(')');
        
        byte[] sBuf = sexp.getBytes();
        HashFunctions.update(hash, sBuf, 0, sBuf.length);
    }

    /**
     * Only the first len bytes count. Leading zeros are dropped and one zero byte is hashed first
     * when the next byte has its high bit set: {00,FF} hashes 00 FF, {00,7F} hashes 7F, and all
     * zeros hash nothing.
     */
    private static void writeMpiBytes(HashContext hash, byte[] data, int len) throws HashingException {
        int start = 0;
        while (start < len && data[start] == 0) {
            start++;
        }
        if (start < len) {
            if ((data[start] & 0x80) != 0) {
                HashFunctions.update(hash, new byte[1], 0, 1);
            }
            HashFunctions.update(hash, data, start, len - start);
        }
    }
}
