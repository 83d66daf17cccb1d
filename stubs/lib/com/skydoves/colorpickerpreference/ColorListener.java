// Stand-in for the colorpickerpreference 1.x library (only an AndroidX version is served): told the colour picked on the palette.
package com.skydoves.colorpickerpreference;

public interface ColorListener {
    void onColorSelected(ColorEnvelope colorEnvelope);
}
