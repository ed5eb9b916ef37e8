package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.common.TransConst;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private static final long serialVersionUID = -9164767501193647374L;

    /**
     * Starts as WAITING; reSetStepResult puts it back to WAITING so the same bean can serve
     * another step.
     */
    private TransConst.StepResult stepResult = TransConst.StepResult.WAITING;// 步骤成功失败标识

    private boolean thirdInvoke = false;// 第三方调用

    /**
     * There is no setter, so every getWaitObj call on one bean returns this same instance. An empty
     * array, unlike a plain Object, is serializable, so the bean can be serialized with it.
     */
    private Object waitObj = new Object[0];

    public TransConst.StepResult getStepResult() {
        return stepResult;
    }

    public void setStepResult(TransConst.StepResult stepResult) {
        this.stepResult = stepResult;
    }

    public void reSetStepResult() {
        this.stepResult = TransConst.StepResult.WAITING;
    }

    public Object getWaitObj() {
        return waitObj;
    }

    public boolean isThirdInvoke() {
        return this.thirdInvoke;
    }

    public void setThirdInvoke(boolean thirdInvoke) {
        this.thirdInvoke = thirdInvoke;
    }

}
