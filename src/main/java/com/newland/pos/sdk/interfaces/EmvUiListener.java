package com.newland.pos.sdk.interfaces;

import com.newland.pos.sdk.bean.AmountBean;
import com.newland.pos.sdk.bean.MenuSelectBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.bean.PasswordBean;

/**
 * EMV流程的界面回调, 由调用方实现
 */
public interface EmvUiListener {

	MessageTipBean showUIMessageTip(MessageTipBean messageTipBean);

	AmountBean showUIInputAmount(AmountBean amountBean);

	PasswordBean showUIPinInput(boolean isOfflinePin, PasswordBean passwordBean);

	MenuSelectBean showUIMenuSelect(MenuSelectBean menuSelectBean);

	int getEmvTransSerial();

	void setEmvTransSerial(int serial);

	void showToastMsg(String msg);
}
