/*
 * Holds an emoji entry's link, thumbnail and name strings plus a chosen flag and an online flag;
 * only the chosen flag can change after construction.
 */
package com.landevex.stylephonex.free.item;

public class ItemEmoji {

    private String link;
    private String thumb;
    private String name;
    private boolean choose;
    private boolean online;

    /**
     * Parameters come in the order link, name, thumb, which differs from the field order, so check
     * argument positions.
     */
    public ItemEmoji(String link, String name, String thumb, boolean choose, boolean online) {
        this.link = link;
        this.name = name;
        this.thumb = thumb;
        this.choose = choose;
        this.online = online;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public boolean isOnline() {
        return online;
    }
}
