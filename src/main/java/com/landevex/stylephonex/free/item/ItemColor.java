/*
 * Mutable pairing of an int colour value with a chosen flag; both fields can change after
 * construction.
 */
package com.landevex.stylephonex.free.item;

public class ItemColor {
    private int color;
    private boolean choose;

    /**
     * The chosen flag is set by the caller here, not defaulted.
     */
    public ItemColor(int color, boolean choose) {
        this.color = color;
        this.choose = choose;
    }

    public int getColor() {
        return color;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
