package com.newland.ndk;

import java.nio.charset.Charset;

/**
 * Stand-in for the terminal's native NDK printer: the page being built (script text lines and
 * images) is kept in memory and NDK_PrnStart moves it onto the simulated paper
 * (SimTerminal.getPaper()) as readable text. Script '*' lines print as "text: hello",
 * "barcode: 123", "qrcode: data"; '!' setting lines print nothing; an image prints as
 * "image 384x10 at 0". Errors: -6 image buffer size, -2 out of paper; status 0 ready, 2 out of paper.
 */
public class Print {
	static final int ERR_PARAM = -6;
	static final int ERR_NO_PAPER = -2;
	static final int STATUS_NO_PAPER = 2;

	public int NDK_PrnInit(int mode) {
		synchronized (SimTerminal.paper) {
			SimTerminal.page.clear();
		}
		return 0;
	}

	/** GBK script text: lines "*kind align data" are printed, "!" lines set fonts and sizes. */
	public int NDK_Script_Print(byte[] script, int len) {
		String text = new String(script, 0, len, Charset.forName("GBK"));
		synchronized (SimTerminal.paper) {
			for (String line : text.split("\n")) {
				if (!line.startsWith("*"))
					continue;
				String[] p = line.substring(1).split(" ", 3);
				SimTerminal.page.add(p[0] + ": " + (p.length > 2 ? p[2] : ""));
			}
		}
		return 0;
	}

	/** A 1-bit image of w x h dots (w/8 bytes a row) at dot x. */
	public int NDK_PrnImage(int w, int h, int x, byte[] buf) {
		if (buf == null || buf.length != w / 8 * h)
			return ERR_PARAM;
		synchronized (SimTerminal.paper) {
			SimTerminal.page.add("image " + w + "x" + h + " at " + x);
		}
		return 0;
	}

	public int NDK_PrnSetGreyScale(int grey) {
		SimTerminal.greyScale = grey;
		return 0;
	}

	public int NDK_PrnStart() {
		if (SimTerminal.paperOut)
			return ERR_NO_PAPER;
		synchronized (SimTerminal.paper) {
			for (String line : SimTerminal.page)
				SimTerminal.paper.append(line).append('\n');
			SimTerminal.page.clear();
		}
		return 0;
	}

	public int NDK_PrnGetStatus(int[] status) {
		status[0] = SimTerminal.paperOut ? STATUS_NO_PAPER : 0;
		return 0;
	}
}
