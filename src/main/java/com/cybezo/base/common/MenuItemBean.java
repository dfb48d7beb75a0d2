package com.cybezo.base.common;

/**
 * One button of a row's swipe menu: its label and colours.
 */
public class MenuItemBean {
    private final String text;
    private int textColor;
    private int bgColor;

    public MenuItemBean(String text) {
        this.text = text;
    }

    public MenuItemBean setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public MenuItemBean setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
