package SolriVia;

/**
 * The optional SET of bag attributes (such as friendlyName), kept as its content; present tells whether the
 * structure has it.
 */
class AttributeSet extends KeyDecoder {
    private boolean present;

    AttributeSet() {
        // 49 is 0x31, the DER SET tag.
        super(49);
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }
}
