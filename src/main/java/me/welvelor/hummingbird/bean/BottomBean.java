package me.welvelor.hummingbird.bean;

/**
 * An entry of a menu or sheet: an icon and its text.
 */
public class BottomBean {

    private final int drawableId;
    private final String string;

    public BottomBean(int drawableId, String string) {
        this.drawableId = drawableId;
        this.string = string;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getString() {
        return string;
    }
}
