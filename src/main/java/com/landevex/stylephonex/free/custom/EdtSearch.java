/*
 * Debounces a search field. Each text change cancels the pending run and posts it again after
 * delay milliseconds, so run, which reports the whole current text, fires once after the last
 * change. Until setDelay is called the delay is 0, so the run comes on the next pass of the main
 * loop.
 */
package com.landevex.stylephonex.free.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search field. searchResult gets the text once typing has paused for the delay.
 */
public class EdtSearch extends EditText implements TextWatcher, Runnable {
    private int delay;
    private EDTSearch edtSearch;

    public EdtSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setEdtSearch(EDTSearch edtSearch) {
        this.edtSearch = edtSearch;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each key press restarts the wait.
        removeCallbacks(this);
        postDelayed(this, delay);
    }

    @Override
    public void run() {
        // The listener is null until setEdtSearch; a pause in typing before then reports nothing.
        if (edtSearch != null) edtSearch.searchResult(getText().toString());
    }

    public interface EDTSearch {
        void searchResult(String s);
    }
}
