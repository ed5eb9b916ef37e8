package com.newland.ndk;

/**
 * Stand-in for the terminal's native NDK magnetic stripe reader: a card swiped with
 * SimTerminal.swipeCard is reported once by NDK_MagSwiped and its tracks are then read, as given
 * (ASCII, no sentinels), zero-terminated, by NDK_MagReadNormal (an absent track reads empty).
 */
public class MagCard {
	private String[] swiped;

	public int NDK_MagOpen() {
		return 0;
	}

	public int NDK_MagClose() {
		return 0;
	}

	/** status[0] = 1 when a card was swiped since the last call, else 0. */
	public int NDK_MagSwiped(byte[] status) {
		String[] s = SimTerminal.swipe.getAndSet(null);
		if (s != null)
			swiped = s;
		status[0] = (byte) (s != null ? 1 : 0);
		return 0;
	}

	/** Tracks of the reported swipe; -1 when no swipe was reported. */
	public int NDK_MagReadNormal(byte[] track1, byte[] track2, byte[] track3, int[] err) {
		String[] s = swiped;
		if (s == null)
			return -1;
		swiped = null;
		byte[][] out = {track1, track2, track3};
		for (int i = 0; i < 3; i++)
			SimTerminal.put(s[i] == null ? "" : s[i], out[i]);
		err[0] = 0;
		return 0;
	}
}
