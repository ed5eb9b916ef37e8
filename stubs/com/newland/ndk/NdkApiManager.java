package com.newland.ndk;

/** Stand-in for the terminal's native NDK entry point: hands out the device objects of the simulated terminal. */
public class NdkApiManager {
	private static final NdkApiManager INSTANCE = new NdkApiManager();
	private final Print print = new Print();
	private final MagCard magCard = new MagCard();
	private final IcCard icCard = new IcCard();
	private final RfCard rfCard = new RfCard();
	private final FileN fileN = new FileN();
	private final SysN sysN = new SysN();

	public static NdkApiManager getNdkApiManager() {
		return INSTANCE;
	}

	public Print getPrint() {
		return print;
	}

	public MagCard getMagCard() {
		return magCard;
	}

	public IcCard getIcCard() {
		return icCard;
	}

	public RfCard getRfCard() {
		return rfCard;
	}

	public FileN getFileN() {
		return fileN;
	}

	public SysN getSysN() {
		return sysN;
	}
}
