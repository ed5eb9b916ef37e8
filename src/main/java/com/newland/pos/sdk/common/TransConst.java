package com.newland.pos.sdk.common;

/**
 * 交易常量
 */
public class TransConst {

	/** 步骤结果 */
	public enum StepResult {
		WAITING, SUCCESS, FAIL
	}

	/** 密码输入方式 */
	public enum PinInputMode {
		KEYBOARD, PINPAD
	}

	public static class PinBeanConst {
		public static final PinInputMode PIN_INPUT_MODE = PinInputMode.KEYBOARD;
	}
}
