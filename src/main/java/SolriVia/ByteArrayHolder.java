package SolriVia;

/**
 * An output parameter that receives a byte array.
 */
class ByteArrayHolder {
    /**
     * Null until the callee sets it.
     */
    byte[] value;
}
