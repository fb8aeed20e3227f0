/*
 * Receives text and data callbacks and discards both, doing nothing.
 */
package SolriVia;

class NoOpListener implements TextDataListener {
	
	@Override
	public void onText(String text) {
		// Intentionally empty.
	}
	
	@Override
	public void onData(byte[] data, String first, String second, String third,
			boolean[] flags) {
		
	}
}
