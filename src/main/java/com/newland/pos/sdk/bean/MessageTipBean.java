/*
 * Describes one message prompt for a step: title, content, beep, and a timeout of 60 unless
 * changed. It also holds a result flag and whether the prompt can be cancelled. Both booleans
 * start false, so a new prompt cannot be cancelled and reports false until setResult is called.
 */
package com.newland.pos.sdk.bean;

/**
 * 显示提示信息
 *
 */
public class MessageTipBean extends BaseBean {

    private static final long serialVersionUID = -9202463934421849457L;

    private String title; // 标题

    private String content; // 内容
    private int beep; // 蜂鸣
    /**
     * timeOut is a primitive int, so unlike ScanBean's Integer timeout it can never be null.
     */
    private int timeOut = 60;// 超时时间
    private boolean result;// 结果
    private boolean cancelable;// true可以取消 默认为false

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

    public int getBeep() {
        return beep;
    }

    public void setBeep(int beep) {
        this.beep = beep;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

}
