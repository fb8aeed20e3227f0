/*
 * Decodes and encodes a public key structure made of an algorithm identifier followed by encoded
 * key bytes. encode writes both parts into a temporary DER buffer, wraps them in this decoder's
 * tag and appends the result to the output. decodeContent decodes the two parts in order and
 * returns the current position early if either is not marked decoded. Otherwise it picks a key
 * decoder from the algorithm OID before finishing.
 */
package SolriVia;

class SubjectPublicKeyInfoDecoder extends AbstractDecoder {
    AlgorithmIdentifierDecoder algorithmIdentifier = new AlgorithmIdentifierDecoder();
    KeyDecoder publicKeyContent = new KeyDecoder();
    AbstractDecoder parsedPublicKey = null;

    public SubjectPublicKeyInfoDecoder() {
        tag = 48;
    }

    @Override
    public void encode(DerOutput der) throws DecodeException {
        DerOutput encoder = new DerOutput();
        algorithmIdentifier.encode(encoder);
        publicKeyContent.encode(encoder);
        encoder.wrap(tag);
        der.write(encoder.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] buffer, int position) {
        position = algorithmIdentifier.decode(buffer, position);
        if (!algorithmIdentifier.decoded) {
            return position;
        } else {
            position = publicKeyContent.decode(buffer, position);
            if (!publicKeyContent.decoded) {
                return position;
            } else {
                byte[] encoded = publicKeyContent.keyBytes;
                // The first key byte must be zero and is stripped, leaving the raw key; a nonzero
                // first byte is rejected with error 225.
                if (encoded[0] != 0) {
                    throw new DecodeException(225, "Unrecognized public key format.");
                } else {
                    byte[] rawKey = new byte[encoded.length - 1];
                    System.arraycopy(encoded, 1, rawKey, 0, rawKey.length);
                    // Two OIDs are parsed by RsaKeyDecoder and one by DsaKeyDecoder. Five others
                    // only wrap the raw bytes in a KeyDecoder without parsing them, and any other
                    // OID fails with error 225.
                    if (!algorithmIdentifier.algorithm.oid.equals("1.2.840.113549.1.1.1") && !algorithmIdentifier.algorithm.oid.equals("1.2.840.113549.1.1.10")) {
                        if (algorithmIdentifier.algorithm.oid.equals("1.2.840.10040.4.1")) {
                            parsedPublicKey = new DsaKeyDecoder();
                            parsedPublicKey.decode(rawKey, 0);
                        } else if (algorithmIdentifier.algorithm.oid.equals("1.2.840.10045.2.1")) {
                            parsedPublicKey = new KeyDecoder(rawKey);
                        } else if (!algorithmIdentifier.algorithm.oid.equals("1.3.101.112") && !algorithmIdentifier.algorithm.oid.equals("1.3.101.113")) {
                            if (!algorithmIdentifier.algorithm.oid.equals("1.3.101.110") && !algorithmIdentifier.algorithm.oid.equals("1.3.101.111")) {
                                throw new DecodeException(225, "Unrecognized public key format (algorithm: " + algorithmIdentifier.algorithm.oid + ").");
                            } else {
                                parsedPublicKey = new KeyDecoder(rawKey);
                            }
                        } else {
                            parsedPublicKey = new KeyDecoder(rawKey);
                        }
                    } else {
                        parsedPublicKey = new RsaKeyDecoder();
                        parsedPublicKey.decode(rawKey, 0);
                    }

                    // The base class completes decoding from the position after the key bytes.
                    return finishDecode(buffer, position);
                }
            }
        }
    }
}
