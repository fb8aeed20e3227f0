package SolriVia;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * HKDF (RFC 5869) over the JDK's HMAC, and the AES-GCM AEAD of QUIC packet protection and Retry integrity.
 */
public class CryptoEngine {
    /** Hash ids: SHA-256 and SHA-384. */
    public static final int SHA256 = 3;
    public static final int SHA384 = 4;

    private byte[] key;
    private byte[] iv;
    private byte[] tag;
    private Cipher cipher;

    private static Mac hmac(int hash, byte[] key) throws GeneralSecurityException {
        // Only SHA384 selects HmacSHA384; every other id gives HMAC-SHA256.
        String name = hash == SHA384 ? "HmacSHA384" : "HmacSHA256";
        Mac mac = Mac.getInstance(name);
        mac.init(new SecretKeySpec(key, name));
        return mac;
    }

    public static byte[] hkdfExtract(int hash, byte[] salt, byte[] ikm) throws GeneralSecurityException {
        return hmac(hash, salt).doFinal(ikm);
    }

    public static byte[] hkdfExpand(int hash, byte[] prk, byte[] info, int length) throws GeneralSecurityException {
        Mac mac = hmac(hash, prk);
        byte[] out = new byte[length];
        byte[] block = Globals.EMPTY_BYTES;
        // T(i) = HMAC(prk, T(i-1) | info | i) with T(0) empty; length 0 runs no round and returns
        // an empty array.
        for (int done = 0, i = 1; done < length; i++) {
            mac.update(block);
            mac.update(info);
            // The counter is one byte, so RFC 5869 caps length at 255 blocks, 8160 bytes for
            // SHA-256.
            mac.update((byte) i);
            block = mac.doFinal();
            // The last block is cut: length 42 with SHA-256 takes 32 bytes, then 10.
            int n = Math.min(block.length, length - done);
            System.arraycopy(block, 0, out, done, n);
            done += n;
        }
        return out;
    }

    /** Sets the AES key and the iv that start XORs into each nonce (empty: the nonce is used as given). */
    public void setKey(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    /** Starts sealing (tag null) or opening (the tag to check) under the nonce and associated data. */
    public void start(byte[] nonce, byte[] aad, byte[] tag) throws GeneralSecurityException {
        byte[] n = nonce.clone();
        // XORs iv into the first iv.length bytes of the nonce copy, so iv must not be longer than
        // the nonce.
        for (int i = 0; i < iv.length; i++) {
            n[i] ^= iv[i];
        }
        this.tag = tag;
        // A new Cipher per start; the caller's nonce array is never changed, as the XOR works on a
        // copy.
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(tag == null ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, n));
        cipher.updateAAD(aad);
    }

    /** Seals to ciphertext and tag, or opens to the plaintext (failing on a wrong tag). */
    public byte[] doFinal(byte[] input) throws GeneralSecurityException {
        if (tag != null) {
            // The JDK's GCM expects the tag after the ciphertext, so it is appended before
            // opening.
            input = Arrays.copyOf(input, input.length + tag.length);
            System.arraycopy(tag, 0, input, input.length - tag.length, tag.length);
        }
        return cipher.doFinal(input);
    }
}
