/*
 * Compares Digest224 with the JDK's SHA-512/224 digest, both for whole inputs and for a clone
 * taken partway through an input.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class Digest224Test {

    @Test
    void digestsEqualJdkSha512_224() throws Exception {
        MessageDigest jdk = MessageDigest.getInstance("SHA-512/224");
        byte[] million = new byte[1_000_000];
        Arrays.fill(million, (byte) 'a');
        // Covers an empty input, "abc", and a million 'a' bytes spanning many blocks.
        for (byte[] input : new byte[][] {{}, "abc".getBytes(StandardCharsets.US_ASCII), million}) {
            Digest224 digest = new Digest224();
            digest.update(input, 0, input.length);
            assertArrayEquals(jdk.digest(input), digest.digest());
        }
    }

    @Test
    void cloneTakenMidStreamFinishesLikeTheOriginal() throws Exception {
        byte[] data = new byte[300];
        Arrays.fill(data, (byte) 7);
        Digest224 digest = new Digest224();
        digest.update(data, 0, 200);
        // The clone taken after 200 bytes must keep its own state: both finish with the same last
        // 100 bytes, and both equal the digest of all 300.
        Digest224 copy = (Digest224) digest.clone();
        digest.update(data, 200, 100);
        copy.update(data, 200, 100);
        byte[] expected = MessageDigest.getInstance("SHA-512/224").digest(data);
        assertArrayEquals(expected, digest.digest());
        assertArrayEquals(expected, copy.digest());
    }
}
