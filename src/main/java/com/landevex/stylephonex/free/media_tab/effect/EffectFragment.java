/*
 * Fragment whose only job is to inflate the fragment_effect layout; passing false for attachToRoot
 * leaves attaching the view to the fragment manager, as onCreateView requires.
 */
package com.landevex.stylephonex.free.media_tab.effect;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landevex.stylephonex.free.R;

public class EffectFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect, container, false);
    }
}
