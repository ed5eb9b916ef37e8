package com.newland.pos.sdk.bean;

/**
 * 金额输入
 */
public class AmountBean extends BaseBean {

    private String title; // 标题
    private String content; // 内容
    private Long amount; // 金额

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

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }
}
