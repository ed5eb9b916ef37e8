package com.newland.mtms.inf;

/**
 * Reports a device module's status change.
 */
public interface IDevStateManager {

	enum Dev {
		SCREEN, PRINTER, MSCR, PINPAD, ICCARD, RFCARD, SDCARD, MODULE_3G, CAMERA, PSAM,
		BACKSCR, MIC, USB, WIFI, ETHERNET, COM, HDMI, BUZZER, STORAGE, OS
	}

	enum DevState {
		NORMAL, FAULT, WARNING, RED_LINE, NO_SIGNAL, NO_PAPER
	}

	int statusChange(Dev dev, DevState devState);
}
