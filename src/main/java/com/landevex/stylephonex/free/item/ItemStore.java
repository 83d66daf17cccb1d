/*
 * Wraps an int image value with a chosen flag.
 */
package com.landevex.stylephonex.free.item;

public class ItemStore {
    private int image;
    private boolean isChoose;
    public ItemStore(int image) {
        this.image = image;
        // Every new entry starts unchosen; setChoose is the only way to mark it.
        this.isChoose = false;
    }

    public int getImage() {
        return image;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }
}
