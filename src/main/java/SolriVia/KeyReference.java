package SolriVia;

/**
 * A reference to a signature, encryption or certificate key of a message.
 */
public class KeyReference {
}
