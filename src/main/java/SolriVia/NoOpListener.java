package SolriVia;

/**
 * Listener that ignores all events.
 */
class NoOpListener implements pwa {
	
	@Override
	public void b_(String text) {
		// Intentionally empty.
	}
	
	@Override
	public void a(byte[] data, String first, String second, String third,
			boolean[] flags) {
		
	}
}
