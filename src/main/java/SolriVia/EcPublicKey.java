package SolriVia;

/**
 * An elliptic curve public key: the point (x, y) on a Weierstrass curve, or the native public key bytes of an
 * Edwards (Ed25519, Ed448) or Montgomery (Curve25519, X448) curve.
 */
class EcPublicKey {
    private final EcCurve curve;
    final byte[] x, y, publicKeyBytes;

    EcPublicKey(EcCurve curve, byte[] x, byte[] y) {
        this.curve = curve;
        this.x = x;
        this.y = y;
        this.publicKeyBytes = null;
    }

    EcPublicKey(EcCurve curve, byte[] publicKeyBytes) {
        this.curve = curve;
        this.x = null;
        this.y = null;
        this.publicKeyBytes = publicKeyBytes;
    }

    public EcCurve getCurve() {
        return curve;
    }

    /**
     * Needs the constructor taking x and y; a key built from native bytes has null x and y. Never
     * hybrid.
     */
    public byte[] encodePoint(boolean compressed) {
        return EcCurve.encodePoint(x, y, curve, compressed, false);
    }

    public boolean isEd25519() {
        // Exact, case-sensitive name match; a null name gives false.
        return "Ed25519".equals(curve.name);
    }

    public boolean isCurve25519() {
        return "Curve25519".equals(curve.name);
    }

    /**
     * Ed448 and X448 have no helper of their own and are matched by name here.
     */
    public boolean isEdwardsKey() {
        return isEd25519() || "Ed448".equals(curve.name);
    }

    public boolean isMontgomeryKey() {
        return isCurve25519() || "X448".equals(curve.name);
    }
}
