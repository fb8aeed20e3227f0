/*
 * Decodes and encodes a DER OBJECT IDENTIFIER (tag 6), keeping it as dotted text in oid. Both
 * directions go through Bouncy Castle.
 */
package SolriVia;

import java.io.IOException;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * An OBJECT IDENTIFIER in dotted form.
 */
class ContentTypeOid extends AbstractDecoder {
    String oid;

    ContentTypeOid() {
        tag = 6;
    }

    @Override
    protected int decodeContent(byte[] input, int offset) {
        try {
            oid = ASN1ObjectIdentifier.fromContents(input).getId();
        } catch (IllegalArgumentException e) {
            // Malformed contents leave oid unset and return the offset as given.
            return offset;
        }
        return finishDecode(input, input.length);
    }

    @Override
    public void encode(DerOutput out) {
        try {
            out.write(new ASN1ObjectIdentifier(oid).getEncoded());
        } catch (IOException e) {
            // Wraps the checked IOException so encode needs no throws clause.
            throw new DecodeException(e);
        }
    }
}
