package com.newland.ndk;

/** Stand-in for the terminal's native NDK IC card slot: reports whether a card is inserted. */
public class IcCard {

	/** status[0] = 1 while a card is inserted (SimTerminal.insertIcCard), else 0. */
	public int NDK_IccDetect(int[] status) {
		status[0] = SimTerminal.icc != null ? 1 : 0;
		return 0;
	}
}
