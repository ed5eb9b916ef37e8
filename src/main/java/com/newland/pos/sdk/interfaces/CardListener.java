package com.newland.pos.sdk.interfaces;

/**
 * 读卡结果回调, 由调用方实现
 */
public interface CardListener {

	void ToastShow(Object msg);

	void onCardBack();

	void onCardFail();

	void onCardTimeOut();

	void onCardSucess();

	void onCardComfrim();

	void onRefreshDate();
}
