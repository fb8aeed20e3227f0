/*
 * Checks that SubjectPublicKeyInfoDecoder decodes JDK-generated RSA, P-256 EC and Ed25519 public
 * keys, exposes their parsed key material and encodes each back to identical DER. Also checks that
 * an unknown algorithm identifier raises DecodeException code 225.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

class SubjectPublicKeyInfoDecoderTest {

    /**
     * Round trip shared by all three key types: decode must consume all of der from offset 0, set
     * decoded and encode back to the same bytes; the decoder is returned for key-specific checks.
     */
    private static SubjectPublicKeyInfoDecoder decodeAndEncodeBack(byte[] der) {
        SubjectPublicKeyInfoDecoder info = new SubjectPublicKeyInfoDecoder();
        assertEquals(der.length, info.decode(der, 0));
        assertTrue(info.decoded);
        DerOutput out = new DerOutput();
        info.encode(out);
        assertArrayEquals(der, out.toByteArray());
        return info;
    }

    @Test
    void jdkKeysDecodeToTheirParsedKeyAndEncodeBack() throws Exception {
        KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA");
        rsaGen.initialize(2048);
        RSAPublicKey rsa = (RSAPublicKey) rsaGen.generateKeyPair().getPublic();
        RsaKeyDecoder rsaKey = (RsaKeyDecoder) decodeAndEncodeBack(rsa.getEncoded()).parsedPublicKey;
        // new BigInteger(bytes) reads two's complement, so the modulus comes out equal and
        // positive only because its bytes keep the DER INTEGER form, with a leading zero byte when
        // the top bit is set.
        assertEquals(rsa.getModulus(), new BigInteger(rsaKey.modulus.keyBytes));
        assertEquals(rsa.getPublicExponent(), new BigInteger(rsaKey.publicExponent.keyBytes));

        KeyPairGenerator ecGen = KeyPairGenerator.getInstance("EC");
        ecGen.initialize(new ECGenParameterSpec("secp256r1"));
        ECPublicKey ec = (ECPublicKey) ecGen.generateKeyPair().getPublic();
        // For EC the key bytes are the uncompressed point: 0x04, then 32 bytes of x, then 32 bytes
        // of y, each compared as an unsigned integer.
        byte[] point = ((KeyDecoder) decodeAndEncodeBack(ec.getEncoded()).parsedPublicKey).keyBytes;
        assertEquals(4, point[0]);
        assertEquals(ec.getW().getAffineX(), new BigInteger(1, Arrays.copyOfRange(point, 1, 33)));
        assertEquals(ec.getW().getAffineY(), new BigInteger(1, Arrays.copyOfRange(point, 33, 65)));

        // An Ed25519 SubjectPublicKeyInfo ends with the 32-byte public key, and that tail must
        // equal the parsed key bytes.
        byte[] ed = KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPublic().getEncoded();
        assertArrayEquals(Arrays.copyOfRange(ed, ed.length - 32, ed.length),
            ((KeyDecoder) decodeAndEncodeBack(ed).parsedPublicKey).keyBytes);
    }

    @Test
    void unknownAlgorithmRaises225() {
        // SEQUENCE { SEQUENCE { OID 1.2.3.4 }, BIT STRING 00 01 }
        byte[] der = Hex.decode("300b300506032a030403020001");
        assertEquals(225, assertThrows(DecodeException.class,
            () -> new SubjectPublicKeyInfoDecoder().decode(der, 0)).getCode());
    }
}
