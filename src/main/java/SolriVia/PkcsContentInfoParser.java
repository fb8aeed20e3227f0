package SolriVia;

/**
 * A SEQUENCE (tag 48) of a type OID, an explicit [0] value (tag 160) and an optional SET (tag 49).
 */
class PkcsContentInfoParser extends AbstractDecoder {

	ContentTypeOid contentInfo;

	ExplicitTagged certBag;

	AttributeSet versionHolder;

	private boolean versionChecked;

	public PkcsContentInfoParser() {
		super();
		contentInfo = new ContentTypeOid();
		certBag = new ExplicitTagged(160);
		versionHolder = new AttributeSet();
		versionChecked = false;
		super.tag = 48;
	}

	@Override
	public void encode(DerOutput sink) throws DecodeException {
		DerOutput sequence = new DerOutput();
		contentInfo.encode(sequence);
		certBag.encode(sequence);
		if (versionHolder.isPresent()) {
			versionHolder.setTag(49);
			versionHolder.encode(sequence);
		}
		sequence.wrap(super.tag);
		sink.write(sequence.toByteArray());
	}

	@Override
	protected int decodeContent(byte input[], int destinationOffset) {
		destinationOffset = contentInfo.decode(input, destinationOffset);
		if (!contentInfo.decoded) {
			return destinationOffset;
		}
		// The OID selects the bag type used to decode the [0] value.
		if (contentInfo.oid.equals("1.2.840.113549.1.12.10.1.2")) {
			destinationOffset = certBag.decodeWith(input, destinationOffset, new ShroudedKeyBag());
			if (!certBag.decoded) {
				return destinationOffset;
			}
		} else if (contentInfo.oid.equals("1.2.840.113549.1.12.10.1.3")) {
			destinationOffset = certBag.decodeWith(input, destinationOffset, new CertBag());
			if (!certBag.decoded) {
				return destinationOffset;
			}
		} else if (contentInfo.oid.equals("1.2.840.113549.1.12.10.1.1")) {
			destinationOffset = certBag.decodeWith(input, destinationOffset, new KeyBag());
			if (!certBag.decoded) {
				return destinationOffset;
			}
		} else {
			throw new DecodeException(224, "Unrecognized Content-Type object identifier " + contentInfo.oid);
		}
		if (destinationOffset < input.length) {
			// The presence of the optional set is checked only once per parser, so reusing the
			// parser keeps the first answer.
			if (!versionChecked) {
				readVersion(input, destinationOffset);
			}
			if (versionHolder.isPresent()) {
				destinationOffset = versionHolder.decode(input, destinationOffset);
			}
		}
		// finishDecode also runs when no trailing set is present.
		return finishDecode(input, destinationOffset);
	}

	// The optional SET (tag 49) after the bag value is only present if the next tag says so
	private void readVersion(byte[] sourceData, int sourceOffset) {
		if (peekTag(sourceData, sourceOffset) == 49) {
			versionHolder.setPresent(true);
		} else {
			versionHolder.setPresent(false);
		}
		versionChecked = true;
	}

}
