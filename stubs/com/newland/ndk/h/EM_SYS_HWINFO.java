package com.newland.ndk.h;

/** Stand-in for the native NDK's system-info selectors used with SysN.NDK_SysGetPosInfo. */
public class EM_SYS_HWINFO {
	public static final int SYS_HWINFO_GET_POS_TYPE = 0;
	public static final int SYS_HWINFO_GET_HARDWARE_INFO = 1;
	public static final int SYS_HWINFO_GET_POS_PSN = 2;
}
