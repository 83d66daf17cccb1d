// Stand-in for the colorpickerpreference 1.x library (only an AndroidX version is served): holds a picked colour.
package com.skydoves.colorpickerpreference;

public class ColorEnvelope {
    private final int color;

    ColorEnvelope(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
