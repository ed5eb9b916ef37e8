package com.newland.ndk.h;

/** Stand-in for the native NDK's terminal clock value (year, month 1-12, day, hour, minute, second). */
public class PosTime {
	public int tm_year;
	public int tm_mon;
	public int tm_mday;
	public int tm_hour;
	public int tm_min;
	public int tm_sec;
}
