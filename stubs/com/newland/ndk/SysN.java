package com.newland.ndk;

import android.os.Build;

import com.newland.ndk.h.EM_SYS_HWINFO;
import com.newland.ndk.h.PosTime;

/**
 * Stand-in for the terminal's native NDK system calls: versions, serial and model come from the
 * running system's android.os.Build; reboot is counted and the clock kept by the simulated
 * terminal (SimTerminal.getRebootCount(), getPosTime()).
 */
public class SysN {

	public int NDk_SysGetK21Version(byte[] version) {
		SimTerminal.put(Build.VERSION.INCREMENTAL, version);
		return 0;
	}

	/** The firmware version as code points, zero-terminated. */
	public int NDK_SysGetFirmwareInfo(int[] info) {
		int[] cp = Build.ID.codePoints().toArray();
		int n = Math.min(cp.length, info.length - 1);
		System.arraycopy(cp, 0, info, 0, n);
		info[n] = 0;
		return 0;
	}

	/** Zero-terminated text into buf, its length into len[0]; -1 for an unknown selector. */
	public int NDK_SysGetPosInfo(int which, int[] len, byte[] buf) {
		String s;
		switch (which) {
			case EM_SYS_HWINFO.SYS_HWINFO_GET_POS_PSN:
				s = Build.SERIAL;
				break;
			case EM_SYS_HWINFO.SYS_HWINFO_GET_HARDWARE_INFO:
				s = Build.HARDWARE;
				break;
			case EM_SYS_HWINFO.SYS_HWINFO_GET_POS_TYPE:
				s = Build.MODEL;
				break;
			default:
				return -1;
		}
		len[0] = SimTerminal.put(s, buf);
		return 0;
	}

	public int NDK_SysReboot() {
		SimTerminal.reboot();
		return 0;
	}

	public int NDK_SysSetPosTime(PosTime time) {
		SimTerminal.posTime = time;
		return 0;
	}
}
