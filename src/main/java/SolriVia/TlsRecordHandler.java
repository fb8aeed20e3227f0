package SolriVia;

/**
 * Receives the records of a TlsEngine: handshake data to send at a QUIC encryption level, application data
 * and errors.
 */
public interface TlsRecordHandler {
    int receiveData(byte[] data, int offset, int length) throws DecodeException;

    /** Handshake bytes to send; space is the encryption level (0 initial, 1 handshake, 2 application). */
    void onHandshakeData(byte[] handshakeData, int offset, int length, int space, int flags) throws DecodeException;

    /**
     * Gets the data as its own array, with no offset or length.
     */
    void onApplicationData(byte[] data);

    /**
     * Errors arrive here as a DecodeException object instead of being thrown.
     */
    void onError(DecodeException error);
}
