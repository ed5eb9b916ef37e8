package android.newland.os;

import android.os.Build;

/** Stand-in for the terminal ROM's build information: the firmware (ROM) version of the running system. */
public class NlBuild {
	public static class VERSION {
		public static final String NL_FIRMWARE = Build.DISPLAY;
	}
}
