/*
 * Unchecked exception that only carries a message, so code that throws it needs no throws clause.
 */
package com.newland.pos.sdk.util;

/**
 * JBigConvert 转换文件过程异常
 *
 */
public class JBigConvertException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 带异常信息的构造方法
     */
    public JBigConvertException(String message) {
        super(message);
    }
}
