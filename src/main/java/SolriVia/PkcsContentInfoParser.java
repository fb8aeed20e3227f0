/*
 * Encodes and decodes a DER SEQUENCE holding a content-type OID, an explicitly tagged bag value
 * and an optional attribute SET. On decode, the OID chooses the bag parser, and attributes are
 * read only when bytes remain and the next tag is 49.
 */
package SolriVia;

class PkcsContentInfoParser extends AbstractDecoder {

	ContentTypeOid contentType;

	ExplicitTagged bagValue;

	AttributeSet attributes;

	private boolean attributesChecked;

	public PkcsContentInfoParser() {
		super();
		contentType = new ContentTypeOid();
		bagValue = new ExplicitTagged(160);
		attributes = new AttributeSet();
		attributesChecked = false;
		// 48 is the DER SEQUENCE tag that encode wraps around the fields.
		super.tag = 48;
	}

	@Override
	public void encode(DerOutput sink) throws DecodeException {
		DerOutput sequence = new DerOutput();
		contentType.encode(sequence);
		bagValue.encode(sequence);
		// Attributes are written only when marked present, and are always retagged 49 first.
		if (attributes.isPresent()) {
			attributes.setTag(49);
			attributes.encode(sequence);
		}
		sequence.wrap(super.tag);
		sink.write(sequence.toByteArray());
	}

	@Override
	protected int decodeContent(byte input[], int offset) {
		offset = contentType.decode(input, offset);
		// If the content type is not fully decoded, the offset reached so far is returned.
		if (!contentType.decoded) {
			return offset;
		}
		// Three OIDs map to the shrouded key, certificate and key bag parsers, and any other OID
		// fails with DecodeException 224.
		if (contentType.oid.equals("1.2.840.113549.1.12.10.1.2")) {
			offset = bagValue.decodeWith(input, offset, new ShroudedKeyBag());
			if (!bagValue.decoded) {
				return offset;
			}
		} else if (contentType.oid.equals("1.2.840.113549.1.12.10.1.3")) {
			offset = bagValue.decodeWith(input, offset, new CertBag());
			if (!bagValue.decoded) {
				return offset;
			}
		} else if (contentType.oid.equals("1.2.840.113549.1.12.10.1.1")) {
			offset = bagValue.decodeWith(input, offset, new KeyBag());
			if (!bagValue.decoded) {
				return offset;
			}
		} else {
			throw new DecodeException(224, "Unrecognized Content-Type object identifier " + contentType.oid);
		}
		if (offset < input.length) {
			// The presence check runs once per parser instance, and later calls reuse its result.
			if (!attributesChecked) {
				checkAttributesPresent(input, offset);
			}
			if (attributes.isPresent()) {
				offset = attributes.decode(input, offset);
			}
		}
		return finishDecode(input, offset);
	}

	// The optional SET (tag 49) after the bag value is only present if the next tag says so
	private void checkAttributesPresent(byte[] sourceData, int sourceOffset) {
		if (peekTag(sourceData, sourceOffset) == 49) {
			attributes.setPresent(true);
		} else {
			attributes.setPresent(false);
		}
		attributesChecked = true;
	}

}
