package com.landevex.stylephonex.free.custom.list;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Message bubble holding the text. Blurred text (effect 4) shows once touched.
 */
public class TextContent extends FrameLayout {
    private final TextView tvContent;

    public TextContent(Context context) {
        super(context);
        tvContent = new TextView(context);
        addView(tvContent);
    }

    public TextView getTvContent() {
        return tvContent;
    }

    /**
     * A body with an effect ends with its code, e.g. "Hi@&4", which is not shown.
     */
    public void setText(String body, int typeMode) {
        tvContent.setText(typeMode == 0 ? body : body.substring(0, body.length() - 3));
        if (typeMode == 4) setBlur();
    }

    public void setBlur() {
        // The blur filter needs a software layer.
        tvContent.setLayerType(LAYER_TYPE_SOFTWARE, null);
        tvContent.getPaint().setMaskFilter(new BlurMaskFilter(tvContent.getTextSize() / 3, BlurMaskFilter.Blur.NORMAL));
        tvContent.invalidate();
    }

    public void clearBlur() {
        tvContent.getPaint().setMaskFilter(null);
        tvContent.invalidate();
    }

    public void touchMe() {
        clearBlur();
    }
}
