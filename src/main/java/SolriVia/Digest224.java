/*
 * Implements the SHA-512/224 digest on the shared SHA-512 base by setting a 224-bit output length
 * and loading its own starting state in reset.
 */
package SolriVia;

/**
 * SHA-512/224 digest.
 */

public class Digest224 extends Sha512Base
{
  public Digest224()
  {
    bitLength = 224;
    // reset runs after bitLength is set, so a new digest starts ready to hash.
    reset();
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    Digest224 d2 = new Digest224();
    copyStateTo(d2);
    return d2;
  }

  // Initial chaining variable values 
  @Override
  public void reset()
  {
    // super.reset runs first so these eight words replace whatever state the base leaves.
    super.reset();
    state[0] = 0x8C3D37C819544DA2L;
    state[1] = 0x73E1996689DCD4D6L;
    state[2] = 0x1DFAB7AE32FF9C82L;
    state[3] = 0x679DD514582F9FCFL;
    state[4] = 0x0F6D2B697BD44DA8L;
    state[5] = 0x77E36F7304C48942L;
    state[6] = 0x3F9D85A86A1D36C8L;
    state[7] = 0x1112E6AD91D692A1L;
  }
}
