package com.newland.pos.sdk.bean;

import com.newland.emv.jni.type.candidate;

/**
 * 菜单选择
 */
public class MenuSelectBean extends BaseBean {

    private String title; // 标题
    private String[] items; // 菜单项
    private candidate[] candidates; // 候选应用
    private int itemIndex; // 选中的菜单项

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getItems() {
        return items;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public candidate[] getCandidates() {
        return candidates;
    }

    public void setCandidates(candidate[] candidates) {
        this.candidates = candidates;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }
}
