/*
 * Checks KeyGripCalculator.computeKeyGrip against fixed expected grips for RSA, DSA, NIST P-256,
 * Ed25519 and Curve25519 public keys, and checks that it raises DecodeException code 109 for an
 * ElGamal key under FIPS mode and for an object that is no key. Keys are built from hex parameter
 * strings. Each grip is written into a ByteArrayHolder and compared as upper-case hex. Both 25519
 * curves come from one helper that fills in only a name, the prime and the order.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

class KeyGripCalculatorTest {
    // Public key parameters and keygrips as GnuPG 2.2.40 prints them (gpg --with-keygrip --with-key-data).
    private static final String RSA_N = "C91E8202D2E08E9DE9BCB49351393CDCAB004FA7131B80E982292A46A03BB926CB6318D8FED4"
        + "705901CE5E358059AD3BC63428270E5CF3A172EBBCD4C2CB8BB242EED61C3ABCB41312DCD0CEBCCBB4D9B26E9127B07001D2F1C8AF"
        + "37E638D37D4460EBAD301D084236259529BBBC50E8482D2C80BEC8C4D2317D55A060901975";
    private static final String DSA_P = "E9A330488A22BE94B433C228843088C41235B595876FF0E0275DBEA183E2BB3E92F3A228F8BB"
        + "C3449DA789282CEC70DBA19C934EE2FAF16468C7C01EC81603EDAB67D1E7D14665AE14166060D3C8D883577D4DE76923F12E250B52"
        + "A326DC60286005582A09012D13B3C558F8AD82F640AD2365F9AC901BE99FBF803DEFF04DAB";
    private static final String DSA_Q = "A0C072E0E5A450D9C97919C1CC2EB431F0E65FB3";
    private static final String DSA_G = "717E659DB4594D74F2B59E91CA4AA66D72FC925249F79C50BC47A65F7C765680513ECDD78130"
        + "761C8BFB4C2A19B238E84673F10D5C9E78E8F1C64989508E79C4C5323C21A246732765501744BE1927A60203E33AB413BDD1FCB215"
        + "201906BC3C86F1F787D203D1B1EA769EC0F35A42777B26954CF7EB6C6867261281A8211ADC";
    private static final String DSA_Y = "5884F8A825D248F4692055B2DF74359EDD484E402370F9105676AD64BF80CEEF37F12DD8B213"
        + "AE99A8DD82904BD1F14859212EB9436A8A97685694C235D1BFAB07ACCC053637DEFAD6231FEFAE9C1A5C32D227BEDE615581AEAD46"
        + "7080BE41B0091777B98020F69DD49C1C4911D90B838528E505F7154EA396DCDDAE7FA8CAFD";
    private static final String P256_X = "7179D0F35EE564C002C98141DACE7263CD3F149ED0BB20D38D66F229DBB9D574";
    private static final String P256_Y = "395F3CDD2BD1AD2B00419170C0A9CEB242F4C4ED767E4E5A03C7CE7F26C6B6D2";
    private static final String ED25519_Q = "94E972F01BAD293B2F4192DDCCC43A5FA8A1BC37BE8A8BEDB3D962978A1ABDFC";
    private static final String CV25519_Q = "999B0A1A89357A508B78C207DD21971638D198DE6EE1873841D2F5052146DE04";

    /**
     * computeKeyGrip returns nothing and writes its result into out.value, which is then turned
     * into hex for comparison.
     */
    private static String grip(Object key) {
        ByteArrayHolder out = new ByteArrayHolder();
        KeyGripCalculator.computeKeyGrip(key, out);
        return ByteUtils.toHexString(out.value);
    }

    private static EcCurve curve25519(String name) {
        // p = 2^255 - 19, whose top byte is below 0x80, so toByteArray gives exactly 32 bytes with
        // no sign byte.
        BigInteger p = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
        // n = 2^252 plus the given decimal constant; it goes into the last EcCurve argument, while
        // the prime goes into the second.
        BigInteger n = BigInteger.ONE.shiftLeft(252).add(new BigInteger("27742317777372353535851937790883648493"));
        // The four arguments that the P-256 curve below fills with a, b and the base point's x and
        // y stay null here, so these grips are computed without them.
        return new EcCurve(name, p.toByteArray(), null, null, null, null, n.toByteArray());
    }

    @Test
    void gripsEqualGnuPG() {
        assertEquals("55AB0DBCFA84B2A9BF4C9538953D9D8EE6088EB8", grip(new RsaPublicKey(Hex.decode(RSA_N))));
        assertEquals("388F10F5ED0836A423C60092E3AE19CA40F0B258", grip(new DsaPublicKey(
            Hex.decode(DSA_P), Hex.decode(DSA_Q), Hex.decode(DSA_G), Hex.decode(DSA_Y))));
        // p and n come through BigInteger.toByteArray, which adds a leading zero byte when the top
        // bit is set, so for P-256 both are 33 bytes long; a, b and the base point use the field
        // encoding of fixed length.
        X9ECParameters p256 = ECNamedCurveTable.getByName("P-256");
        EcCurve nist = new EcCurve("NIST P-256", p256.getCurve().getField().getCharacteristic().toByteArray(),
            p256.getCurve().getA().getEncoded(), p256.getCurve().getB().getEncoded(),
            p256.getG().getAffineXCoord().getEncoded(), p256.getG().getAffineYCoord().getEncoded(),
            p256.getN().toByteArray());
        assertEquals("836E910445445A8998F3796609921487A04D9BC5",
            grip(new EcPublicKey(nist, Hex.decode(P256_X), Hex.decode(P256_Y))));
        assertEquals("9F201D58A3B05F3AC17E9AABC25178E6007E2AA6",
            grip(new EcPublicKey(curve25519("Ed25519"), Hex.decode(ED25519_Q))));
        assertEquals("4FCCF538DDDF12CDC33FD494A4EFFAA1B84B8186",
            grip(new EcPublicKey(curve25519("Curve25519"), Hex.decode(CV25519_Q))));
    }

    @Test
    void curve25519ValuesStartingWithZeroAreHashedWhole() {
        // An Ed25519 key and its Cv25519 subkey whose values start with 00; grips as gpg --with-keygrip prints them.
        assertEquals("26C4E0874EA4FC71FCB2A8A60F3E9BEC712004D1", grip(new EcPublicKey(curve25519("Ed25519"),
            Hex.decode("006657A8582D1EDF309C0CFF6FFB91ADD15DAD7FFFFEF489BDD1999DC9AE948D"))));
        assertEquals("7F1181ABA542B1A380E366D6BFC01622682564EB", grip(new EcPublicKey(curve25519("Curve25519"),
            Hex.decode("009235D6A1AB8025F0AA42F2EA97192DCF256AB2634696D0EA6852494EA8AD37"))));
    }

    @Test
    void elGamalUnderFipsModeAndUnknownKeysRaise109() {
        byte[] one = {1};
        // fipsMode is a static global, so the finally block resets it and a failed assertion
        // cannot leave FIPS mode on for other tests.
        Globals.fipsMode = true;
        try {
            assertEquals(109, assertThrows(DecodeException.class,
                () -> grip(new ElGamalPublicKey(one, one, one))).getCode());
        } finally {
            Globals.fipsMode = false;
        }
        // Any object that matches none of the key classes, here a String, gets the same code 109.
        assertEquals(109, assertThrows(DecodeException.class, () -> grip("not a key")).getCode());
    }
}
