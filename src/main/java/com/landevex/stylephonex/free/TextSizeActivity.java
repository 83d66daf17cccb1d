/*
 * Lets the user pick one of four text sizes, 13, 15, 17 or 19 sp, on a seek bar and previews the
 * choice on two labels. Dragging updates the preview and the size field at once, but the size is
 * stored in Share only when the touch ends.
 */
package com.landevex.stylephonex.free;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landevex.stylephonex.free.until.Share;

public class TextSizeActivity extends AppCompatActivity {

    private Share shareController;
    private TextView tvTest, tvDrag;
    /**
     * Holds the size last applied by the progress listener, or the stored size before it runs.
     */
    private int size;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_size);

        shareController = new Share(this);

        initView();
    }

    private void initView() {
        tvTest = findViewById(R.id.tvTextSize);
        tvDrag = findViewById(R.id.tvTextSizeDrag);
        SeekBar seekBar = findViewById(R.id.seekSize);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 3 maps to 13 to 19 sp in steps of 2; progress 2 gives case 3 and
                // 17 sp. Any other position changes nothing.
                switch (progress + 1) {
                    case 1:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        size = 13;
                        break;
                    case 2:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        size = 15;
                        break;
                    case 3:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        size = 17;
                        break;
                    case 4:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                        tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                        size = 19;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving here rather than in onProgressChanged keeps programmatic setProgress
                // calls from writing to storage.
                shareController.putTextSize(size);
            }
        });

        // The listener is attached before setProgress, so moving the bar to the stored position
        // also updates the labels.
        int defSize = shareController.getTextSize();
        size = defSize;
        // A stored size outside the four values leaves the bar where it is, and size keeps that
        // value until the user drags.
        switch (defSize) {
            case 13:
                seekBar.setProgress(0);
                break;
            case 15:
                seekBar.setProgress(1);
                break;
            case 17:
                seekBar.setProgress(2);
                break;
            case 19:
                seekBar.setProgress(3);
                break;
        }

        // Applied directly because setProgress(0) on a bar already at 0 may not call the listener,
        // and because an unmatched stored size has no bar position.
        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, defSize);
        tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, defSize);
    }
}
