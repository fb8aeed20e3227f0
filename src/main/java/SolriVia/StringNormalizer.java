package SolriVia;

import java.text.Normalizer;

/**
 * Brings text values into Unicode normal form C.
 */
public final class StringNormalizer {
    private StringNormalizer() {
    }

    public static String normalize(String value) {
        // Null passes through. Composed and decomposed spellings of a character compare equal
        // afterwards.
        return value == null ? null : Normalizer.normalize(value, Normalizer.Form.NFC);
    }
}
