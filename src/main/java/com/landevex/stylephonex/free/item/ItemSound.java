/*
 * Describes a sound entry by name and int id, with mutable flags for whether it is playing and
 * whether it is chosen.
 */
package com.landevex.stylephonex.free.item;

public class ItemSound {
    private String name;
    private boolean play;
    private boolean choose;
    private int id;

    /**
     * Argument order is name, id, play, choose, so id comes second here.
     */
    public ItemSound(String name, int id, boolean play, boolean choose) {
        this.name = name;
        this.id = id;
        this.play = play;
        this.choose = choose;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isPlay() {
        return play;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
