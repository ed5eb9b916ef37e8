/*
 * Carries one barcode scan step. The caller sets title, content, hint, timeout, the empty-check
 * flag and whether to confirm, and the barcode string is held on the same bean.
 */
package com.newland.pos.sdk.bean;

/**
 * 扫码输入
 *
 */
public class ScanBean extends BaseBean {

	private static final long serialVersionUID = 5788682673157513217L;

	public final static int INPUT_MIN_LEN = 12;

	public final static int INPUT_MAX_LEN = 19;

	public final static int TIME_OUT = 60;

	public final static int FUN_KEY_FLAG = 0;

	// 是否判空
	private boolean emptyFlag;

	/**
	 * timeOut and isConfirmBarcode are wrapper types with no default, so both read null until set;
	 * emptyFlag starts false.
	 */
	private Integer timeOut;// 输入超时时间

	private String title; // 标题

	private String content; // 内容

	private String hint; // 默认内容

	private String barcode;

	private Boolean isConfirmBarcode;// 是否确认

	public boolean isEmptyFlag() {
		return emptyFlag;
	}

	public void setEmptyFlag(boolean emptyFlag) {
		this.emptyFlag = emptyFlag;
	}

	public Integer getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(Integer timeOut) {
		this.timeOut = timeOut;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public Boolean getIsConfirmBarcode() {
		return isConfirmBarcode;
	}

	public void setIsConfirmBarcode(Boolean isConfirmBarcode) {
		this.isConfirmBarcode = isConfirmBarcode;
	}

	@Override
	public String toString() {
		// The summary shows title, barcode, isConfirmBarcode and timeOut only, so content, hint
		// and emptyFlag must be read through their getters.
		return "ScanBean [title=" + title + ", barcode=" + barcode
				+ ", isConfirmBarcode=" + isConfirmBarcode
				+ ", inputMinLen=" + ", timeOut="
				+ timeOut + ", title=" + title + "]";
	}

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
