package com.landevex.stylephonex.free.item;

/**
 * A phone contact: name and number. Passed between screens as JSON through Gson.
 */
public class ItemContact {
    private String name;
    private String number;

    public ItemContact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
