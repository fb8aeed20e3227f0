package SolriVia;

/**
 * Loss recovery of a QUIC connection (RFC 9002): the round-trip estimate and the probe timeout drawn from it.
 */
public class LossRecovery {
    /** Before any RTT sample: the initial RTT of 333 ms and half of it as variation (RFC 9002 section 6.2.2). */
    private final long smoothedRtt = 333;
    private final long rttVariation = smoothedRtt / 2;

    /** The probe timeout in milliseconds; maxAckDelay is 0 for the Initial and Handshake spaces. */
    public long getProbeTimeout(long maxAckDelay) {
        // With no samples: 333 + 4 * 166 + maxAckDelay = 997 ms + maxAckDelay; the max keeps the
        // variation term at least 1.
        return smoothedRtt + Math.max(4 * rttVariation, 1) + maxAckDelay;
    }
}
