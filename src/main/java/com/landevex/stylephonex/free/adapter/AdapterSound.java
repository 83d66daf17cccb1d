/*
 * Binds ItemSound rows into a list and drives a single shared MediaPlayer from the rows' play
 * buttons. A tap toggles that row's sound. play first stops whatever is playing and clears every
 * row's play flag. Then, if the tapped sound was not already playing, it creates a new player and
 * marks that row. The items' play flags are the state getView reads, so each change ends with
 * notifyDataSetChanged to redraw the icons. When a sound finishes on its own, the completion
 * listener runs the same stop and redraw.
 */
package com.landevex.stylephonex.free.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.item.ItemSound;

import java.util.ArrayList;

/**
 * Ringtone rows: name, a mark on the chosen one and a button that plays or stops the sound. At
 * most one sound plays.
 */
public class AdapterSound extends ArrayAdapter<ItemSound> {
    /**
     * Row layout id from the constructor, reused each time a row is inflated.
     */
    private int layout;
    /**
     * Null when nothing plays; stop releases it and clears the field, so at most one player exists
     * at a time.
     */
    private MediaPlayer player;

    public AdapterSound(Context context, int layout, ArrayList<ItemSound> arrSound) {
        super(context, layout, arrSound);
        this.layout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        // Final so the click listener can capture the row's item; a recycled view gets a fresh
        // listener on each bind, replacing the one for its previous item.
        final ItemSound sound = getItem(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(sound.getName());
        view.findViewById(R.id.im_choose).setVisibility(sound.isChoose() ? View.VISIBLE : View.INVISIBLE);
        ImageView imPlay = view.findViewById(R.id.im_play);
        imPlay.setImageResource(sound.isPlay() ? R.drawable.ic_pause : R.drawable.ic_play);
        imPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(sound);
            }
        });
        return view;
    }

    private void play(ItemSound sound) {
        // Read before stop, because stop clears every play flag including this one; tapping the
        // sound that is playing therefore only stops it.
        boolean start = !sound.isPlay();
        stop();
        if (start) {
            // Id 0 is the "Default" entry, the phone's notification sound.
            player = sound.getId() == 0
                    ? MediaPlayer.create(getContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    : MediaPlayer.create(getContext(), sound.getId());
            // MediaPlayer.create returns null when the sound cannot be opened; the row then stays
            // marked as not playing and only the redraw below happens.
            if (player != null) {
                sound.setPlay(true);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stop();
                        notifyDataSetChanged();
                    }
                });
                player.start();
            }
        }
        notifyDataSetChanged();
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setPlay(false);
        }
    }
}
