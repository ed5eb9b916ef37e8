/*
 * Carries one PIN entry step. The caller sets the input mode, length range, timeout, amount,
 * prompt text, pan and the PINPK public key, and pin and len are stored on the same bean through
 * their own setters. Defaults are a length range of 4 to 12 and a timeout of 60. The input mode is
 * taken from TransConst.PinBeanConst.PIN_INPUT_MODE.
 */
package com.newland.pos.sdk.bean;

import com.newland.emv.jni.type.publickey;
import com.newland.pos.sdk.common.TransConst;

/**
 * Declares no serialVersionUID of its own, so Java serialization uses an identifier computed from
 * the class shape, which changes when fields are added or removed.
 */
public class PasswordBean extends BaseBean {

    private TransConst.PinInputMode pinInputMode = TransConst.PinBeanConst.PIN_INPUT_MODE;// 密码输入方式
    private Integer PinMinLen = 4; // 密码最小长度
    private Integer PinMaxLen = 12;// 密码最大长度
    private Integer timeOut = 60;// 输入超时时间
    /**
     * amountContent is a primitive long, so it reads 0 until set and cannot hold null.
     */
    private long amountContent;// 交易金额
    private String title; // 标题

    private String content; // 内容
    private Integer len;
    private String pan;
    private String pin;

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getPan() {
        return pan;
    }

    public void setAmountContent(long amountContent) {
        this.amountContent = amountContent;
    }

    public long getAmountContent() {
        return amountContent;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    public TransConst.PinInputMode getPinInputMode() {
        return pinInputMode;
    }

    public void setPinInputMode(TransConst.PinInputMode pinInputMode) {
        this.pinInputMode = pinInputMode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPinMinLen(Integer pinMinLen) {
        PinMinLen = pinMinLen;
    }

    public Integer getPinMinLen() {
        return PinMinLen;
    }

    public void setPinMaxLen(Integer pinMaxLen) {
        PinMaxLen = pinMaxLen;
    }

    public Integer getPinMaxLen() {
        return PinMaxLen;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setLen(Integer len) {
        this.len = len;
    }

    public Integer getLen() {
        return len;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    private publickey PINPK;//联机pin公钥

    public publickey getPINPK() {
        return PINPK;
    }

    public void setPINPK(publickey PINPK) {
        this.PINPK = PINPK;
    }

}
