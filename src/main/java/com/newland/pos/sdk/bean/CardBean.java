/*
 * Carries one card-reading step through the step state shared from BaseBean. The caller sets the
 * prompt and limits: input mode, main track, length range, timeout, function-key flag, amount,
 * title, content and the IC options. The step then fills in the three track strings, pan,
 * trueInput, funcKey, clssMark and isIcCard on the same bean. Each limit starts from a class
 * constant, so a new bean needs only the values that differ to be set. Fields are wrapper types,
 * so every setter also accepts null, which the getters return unchanged.
 */
package com.newland.pos.sdk.bean;

/**
 * 刷卡输入
 *
 */
public class CardBean extends BaseBean {

    private static final long serialVersionUID = -7020759722435407076L;

    /**
     * Has the same value as TK2, so by default maintk names the second of the three track numbers
     * TK1 to TK3.
     */
    public final static int MAIN_TRACK = 2;// 主磁道

    /**
     * Defaults for inputMinLen and inputMaxLen, so a new bean accepts input lengths 13 through 19
     * until either setter changes them.
     */
    public final static int INPUT_MIN_LEN = 13;

    public final static int INPUT_MAX_LEN = 19;

    public final static int TIME_OUT = 60;

    public final static int FUN_KEY_FLAG = 0;

    private Integer inputMode;// 输入方式
    /**
     * Each of these defaults is copied into the bean's own field when the bean is built, so
     * changing one bean's limits never affects another bean.
     */
    private Integer maintk = MAIN_TRACK;// 主磁道
    private Integer inputMinLen = INPUT_MIN_LEN;// 最小输入长度
    private Integer inputMaxLen = INPUT_MAX_LEN;// 最大输入长度
    private Integer timeOut = TIME_OUT;// 刷卡超期时间
    private Integer funcKeyFlag = FUN_KEY_FLAG;// 功能键是否使用
    /**
     * amountContent starts null, unlike PasswordBean's primitive amount, which starts at 0.
     */
    private Long amountContent;// 显示金额
    /**
     * Starts true. If it is set to null, getIsComfrim returns null, and a caller that unboxes it
     * to boolean throws NullPointerException.
     */
    private Boolean isComfrim = true;// 是否刷卡确认
    private String title;// 刷卡界面标题
    private String content;// 刷卡界面提示
    private String tk1;
    private String tk2;
    private String tk3;
    private Integer trueInput;// 实际输入的方式
    private String pan;// 卡号
    private Integer funcKey;// 按下的功能键

    private Integer clssMark;//消费输入方式

    public final static int TK1 = 1;
    public final static int TK2 = 2;
    public final static int TK3 = 3;

    // 是否支持IC卡
    private Boolean isPosSupportIc = true;

    // 是否需要检查IC卡
    private Boolean isCheckIcc = false;
    // 是否为IC卡
    private Boolean isIcCard = false;

    public Integer getInputMode() {
        return inputMode;
    }

    public void setInputMode(Integer inputMode) {
        this.inputMode = inputMode;
    }

    public Integer getMaintk() {
        return maintk;
    }

    public void setMaintk(Integer maintk) {
        this.maintk = maintk;
    }

    public Integer getInputMinLen() {
        return inputMinLen;
    }

    public void setInputMinLen(Integer inputMinLen) {
        this.inputMinLen = inputMinLen;
    }

    public Integer getInputMaxLen() {
        return inputMaxLen;
    }

    public void setInputMaxLen(Integer inputMaxLen) {
        this.inputMaxLen = inputMaxLen;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    public Integer getFuncKeyFlag() {
        return funcKeyFlag;
    }

    public void setFuncKeyFlag(Integer funcKeyFlag) {
        this.funcKeyFlag = funcKeyFlag;
    }

    public Long getAmountContent() {
        return amountContent;
    }

    public void setAmountContent(Long amountContent) {
        this.amountContent = amountContent;
    }

    public Boolean getIsComfrim() {
        return isComfrim;
    }

    public void setIsComfrim(Boolean isComfrim) {
        this.isComfrim = isComfrim;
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

    public String getTk1() {
        return tk1;
    }

    public void setTk1(String tk1) {
        this.tk1 = tk1;
    }

    public String getTk2() {
        return tk2;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public String getTk3() {
        return tk3;
    }

    public void setTk3(String tk3) {
        this.tk3 = tk3;
    }

    public Integer getTrueInput() {
        return trueInput;
    }

    public void setTrueInput(Integer trueInput) {
        this.trueInput = trueInput;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public Integer getFuncKey() {
        return funcKey;
    }

    public void setFuncKey(Integer funcKey) {
        this.funcKey = funcKey;
    }

    public Boolean getIsPosSupportIc() {
        return isPosSupportIc;
    }

    public void setIsPosSupportIc(Boolean isPosSupportIc) {
        this.isPosSupportIc = isPosSupportIc;
    }

    public Boolean getIsIcCard() {
        return isIcCard;
    }

    public Boolean getIsCheckIcc() {
        return isCheckIcc;
    }

    public void setIsCheckIcc(Boolean isCheckIcc) {
        this.isCheckIcc = isCheckIcc;
    }

    public void setIsIcCard(Boolean isIcCard) {
        this.isIcCard = isIcCard;
    }

    @Override
    public String toString() {
        // The summary leaves out isComfrim, clssMark and the three IC flags, so those must be read
        // through their getters.
        return "CardBean [inputMode=" + inputMode + ", maintk=" + maintk
                + ", inputMinLen=" + inputMinLen + ", inputMaxLen="
                + inputMaxLen + ", timeOut=" + timeOut + ", funcKeyFlag="
                + funcKeyFlag + ", amountContent=" + amountContent
                + ", title=" + title + ", content=" + content + ", tk1=" + tk1
                + ", tk2=" + tk2 + ", tk3=" + tk3 + ", trueInput=" + trueInput
                + ", pan=" + pan + ", funcKey=" + funcKey + "]";
    }

    public Integer getClssMark() {
        return clssMark;
    }

    /**
     * setClssMarr is the only setter that writes clssMark, the value getClssMark returns.
     */
    public void setClssMarr(Integer clssMark) {
        this.clssMark = clssMark;
    }
}
