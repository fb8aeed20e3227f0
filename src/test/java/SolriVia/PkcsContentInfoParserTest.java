/*
 * Tests PkcsContentInfoParser on DER SafeBags built with Bouncy Castle. Cert bags with and without
 * a friendly-name attribute must decode to their full length, expose the certificate bytes and
 * whether attributes are present, and encode back to identical bytes. A bag that fails to decode
 * must leave the same parser able to decode the next one. An unrecognised bag type must raise
 * DecodeException code 224. A fresh self-signed EC certificate is generated for each use, so no
 * stored certificate is needed.
 */
package SolriVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SafeBag;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V1TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.junit.jupiter.api.Test;

class PkcsContentInfoParserTest {

    /** A self-signed X.509 certificate, DER. */
    private static byte[] certificate() throws Exception {
        // No initialize call, so the provider's default EC key size is used; the tests only
        // compare the DER bytes.
        KeyPair pair = KeyPairGenerator.getInstance("EC").generateKeyPair();
        AlgorithmIdentifier alg = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V1TBSCertificateGenerator gen = new V1TBSCertificateGenerator();
        gen.setSerialNumber(new ASN1Integer(1));
        gen.setIssuer(new X500Name("CN=test"));
        gen.setSubject(new X500Name("CN=test"));
        gen.setStartDate(new Time(new Date(0)));
        // Validity runs from the epoch to 4,000,000,000,000 ms after it.
        gen.setEndDate(new Time(new Date(4_000_000_000_000L)));
        // The same algorithm object is used here and in the outer sequence below, because a
        // certificate's inner and outer signature algorithms must match.
        gen.setSignature(alg);
        gen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        TBSCertificate tbs = gen.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbs.getEncoded());
        // Certificate = SEQUENCE of the TBS part, the algorithm and a BIT STRING holding the ECDSA
        // signature over the TBS DER.
        return new DERSequence(new ASN1Encodable[] {tbs, alg, new DERBitString(signer.sign())}).getEncoded();
    }

    @Test
    void certBagsWithAndWithoutAttributesDecodeAndEncodeBack() throws Exception {
        byte[] cert = certificate();
        // The Bouncy Castle CertBag is written with its full package name because the project's
        // own CertBag, used in the cast below, has the same simple name.
        ASN1Encodable bag = new org.bouncycastle.asn1.pkcs.CertBag(
            PKCSObjectIdentifiers.x509Certificate, new DEROctetString(cert));
        DERSet friendlyName = new DERSet(
            new Attribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERSet(new DERBMPString("alice"))));
        // The same checks run once on a bag without attributes and once on a bag with the
        // friendly-name attribute set.
        for (SafeBag safeBag : new SafeBag[] {new SafeBag(PKCSObjectIdentifiers.certBag, bag),
            new SafeBag(PKCSObjectIdentifiers.certBag, bag, friendlyName)}) {
            byte[] der = safeBag.getEncoded();
            PkcsContentInfoParser parser = new PkcsContentInfoParser();
            // decode returns the number of bytes it consumed, which must cover the whole encoding
            // read from offset 0.
            assertEquals(der.length, parser.decode(der, 0));
            assertTrue(parser.decoded);
            assertArrayEquals(cert, ((CertBag) parser.bagValue.value).certificate.keyBytes);
            // attributes.isPresent() must match whether the source bag had attributes: false on
            // the first pass and true on the second.
            assertEquals(safeBag.getBagAttributes() != null, parser.attributes.isPresent());
            DerOutput out = new DerOutput();
            parser.encode(out);
            // Encoding must reproduce the input byte for byte, including the attribute set.
            assertArrayEquals(der, out.toByteArray());
        }
    }

    @Test
    void aBagThatFailsToDecodeLeavesTheParserReady() throws Exception {
        PkcsContentInfoParser parser = new PkcsContentInfoParser();
        // An empty sequence as the cert bag value does not decode; the failure shows only through
        // decoded staying false, with no exception thrown.
        parser.decode(new SafeBag(PKCSObjectIdentifiers.certBag, new DERSequence()).getEncoded(), 0);
        assertFalse(parser.decoded);
        byte[] der = new SafeBag(PKCSObjectIdentifiers.certBag, new org.bouncycastle.asn1.pkcs.CertBag(
            PKCSObjectIdentifiers.x509Certificate, new DEROctetString(certificate())), new DERSet(new Attribute(
            PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERSet(new DERBMPString("alice"))))).getEncoded();
        // The same instance then decodes a full bag to its whole length, so the failed attempt
        // left no state that blocks it.
        assertEquals(der.length, parser.decode(der, 0));
    }

    @Test
    void unknownBagOidRaises224() throws Exception {
        // A safe-contents bag is not a type this parser handles, so decode throws code 224.
        byte[] der = new SafeBag(PKCSObjectIdentifiers.safeContentsBag, new DERSequence()).getEncoded();
        assertEquals(224, assertThrows(DecodeException.class,
            () -> new PkcsContentInfoParser().decode(der, 0)).getCode());
    }
}
