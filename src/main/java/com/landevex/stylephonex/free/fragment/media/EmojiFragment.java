/*
 * Builds an emoji picker: a horizontal row of packs and a six-column grid of the images in the
 * chosen pack, and hands a tapped image to a listener as a Bitmap. Packs come from two places.
 * onCreate reads folders already unpacked under the app's ".emoji" directory on external storage.
 * A worker thread fetches a JSON list from the URL in Share.getEmojiList, and a Handler merges it
 * on the main thread. Choosing an online pack shows a download button instead of the grid. The
 * DownloadManager callback then swaps that entry for the local folder it produced and selects the
 * first pack. The field pos ties the chosen online pack to the download click and to that
 * callback.
 */
package com.landevex.stylephonex.free.fragment.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.download.dowloadcomple.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.adapter.EmojiAdapter;
import com.landevex.stylephonex.free.adapter.EmojiTitleAdapter;
import com.landevex.stylephonex.free.item.ItemEmoji;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.Share;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

public class EmojiFragment extends Fragment implements EmojiTitleAdapter.EmojiTitleOnlick, View.OnClickListener, EmojiAdapter.EmojiClick {

    private RecyclerView rvEmoji;
    private ImageView imDownload;

    private EmojiAdapter emojiAdapter;
    private EmojiTitleAdapter titleAdapter;

    private ArrayList<String> arrEmoji;
    private ArrayList<ItemEmoji> arrTitle;

    private EmojiResult emojiResult;

    private DownloadManager downloadManager;
    /**
     * Index in arrTitle of the last online pack chosen. onClick downloads it, and the download
     * callback removes the entry at this index.
     */
    private int pos;

    public void setEmojiResult(EmojiResult emojiResult) {
        this.emojiResult = emojiResult;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrTitle = new ArrayList<>();
        arrEmoji = new ArrayList<>();

        if (getContext() != null) {
            // Each subfolder of this directory is one pack, and the DownloadManager below writes
            // into the same path.
            String path = Environment.getExternalStorageDirectory() + "/Android/data/" + getContext().getPackageName() + "/.emoji";
            File fileEmoji = new File(path);
            if (fileEmoji.exists()) {
                File[] filePro = fileEmoji.listFiles();
                if (filePro != null && filePro.length > 0) {
                    for (File file : filePro) {
                        addTitle(file);
                    }
                }
            }

            downloadManager = new DownloadManager(getContext(), path, new DownloadManager.CheckDataDownload() {
                @Override
                public void checkData(String linkZip) {
                    // The online entry at pos is replaced by the unpacked folder. addTitle puts
                    // the new entry at the front, so onItemTitleEmoji(0) selects the pack just
                    // downloaded. If the folder has fewer than two entries, nothing is added and
                    // the first pack is selected instead.
                    arrTitle.remove(pos);
                    addTitle(new File(linkZip));
                    titleAdapter.notifyDataSetChanged();
                    onItemTitleEmoji(0);
                }
            });

        }
    }

    /**
     * Turns one pack folder into an ItemEmoji marked local and not chosen. It is inserted at index
     * 0, so folders listed later appear earlier in the row.
     */
    private void addTitle(File file) {
        File[] files = file.listFiles();
        if (files != null && files.length > 1) {
            // The thumbnail is the first entry if that is a file, otherwise the second. This needs
            // at least two entries, so folders with zero or one entry are skipped.
            String linkIm = files[0].isFile() ? files[0].getPath() : files[1].getPath();
            arrTitle.add(0, new ItemEmoji(file.getPath(), file.getName(), linkIm, false, false));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emoji, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no network, the view shows only the not-connected text and returns before any list
        // or adapter is set up, so local packs are not shown either.
        if (getContext() != null && !OtherUntil.isNetworkAvailable(getContext())) {
            view.findViewById(R.id.tv_not_connect).setVisibility(View.VISIBLE);
            return;
        }

        imDownload = view.findViewById(R.id.im_download);
        imDownload.setOnClickListener(this);

        RecyclerView rvTitle = view.findViewById(R.id.rv_title);
        rvTitle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        titleAdapter = new EmojiTitleAdapter(arrTitle, this);
        rvTitle.setAdapter(titleAdapter);


        rvEmoji = view.findViewById(R.id.rv_emoji);
        // Six columns; the orientation constant is taken from LinearLayoutManager, which
        // GridLayoutManager extends.
        rvEmoji.setLayoutManager(new GridLayoutManager(getContext(), 6, LinearLayoutManager.VERTICAL, false));
        emojiAdapter = new EmojiAdapter(arrEmoji, this);
        rvEmoji.setAdapter(emojiAdapter);

        if (OtherUntil.isNetworkAvailable(getContext())) {
            getEmojiOnline();
        }

    }

    @Override
    public void onItemTitleEmoji(int pos) {
        // Clears the previous selection. The loop stops at the first chosen item, since at most
        // one is kept marked.
        for (int i = 0; i < arrTitle.size(); i++) {
            if (arrTitle.get(i).isChoose()) {
                arrTitle.get(i).setChoose(false);
                break;
            }
        }

        arrTitle.get(pos).setChoose(true);
        titleAdapter.notifyDataSetChanged();
        arrEmoji.clear();

        // Online packs have no files yet, so the grid is hidden, the download button is shown, and
        // pos is remembered for onClick. For a local pack, the direct files of its folder become
        // grid items and subfolders are skipped.
        if (arrTitle.get(pos).isOnline()) {
            this.pos = pos;
            imDownload.setVisibility(View.VISIBLE);
            rvEmoji.setVisibility(View.GONE);
        } else {
            imDownload.setVisibility(View.GONE);
            rvEmoji.setVisibility(View.VISIBLE);
            File file = new File(arrTitle.get(pos).getLink());
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File linkEmo : files) {
                        if (linkEmo.isFile()) {
                            arrEmoji.add(linkEmo.getPath());
                        }
                    }
                }
            }
        }

        // Needed in both branches because arrEmoji was cleared above; for an online pack the grid
        // is left empty.
        emojiAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEmojItemClick(int pos) {
        // Glide loads and decodes the image path asynchronously and delivers the Bitmap on the
        // main thread to the listener.
        Glide.with(getContext()).load(arrEmoji.get(pos)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                emojiResult.onEmojiImage(resource);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Starts the download of the pack at pos using its link and name. Completion arrives in
        // the CheckDataDownload callback set in onCreate.
        downloadManager.downloadFileid(arrTitle.get(pos).getLink(), arrTitle.get(pos).getName());
    }

    private void getEmojiOnline() {
        // The worker fills this copy; the adapter's own list changes only on the main thread.
        final ArrayList<ItemEmoji> titles = new ArrayList<>(arrTitle);
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Merges the worker's copy back. Entries already present, compared with
                // ItemEmoji.equals, are skipped, and new online packs go at the end after local
                // ones. Then the first pack is selected.
                for (ItemEmoji itemEmoji : titles) if (!arrTitle.contains(itemEmoji)) arrTitle.add(itemEmoji);
                titleAdapter.notifyDataSetChanged();
                if (arrTitle.size() > 0) {
                    onItemTitleEmoji(0);
                }

                return true;
            }
        });

        // The list URL is read here on the main thread, before the worker starts.
        final String list = new Share(getContext()).getEmojiList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder total = new StringBuilder();

                    URL url = new URL(list);
                    try (BufferedReader in = new BufferedReader(
                            new InputStreamReader(url.openStream()))) {

                        String str;

                        // Lines are joined with no separator. JSON treats line breaks as
                        // whitespace, so the parse is unaffected.
                        while ((str = in.readLine()) != null) {
                            total.append(str);
                        }
                    }

                    if (total.length() > 0) {
                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // an ItemDownload for each array element.
                        Type type = new TypeToken<ArrayList<ItemDownload>>() {
                        }.getType();
                        ArrayList<ItemDownload> arrDownload = new Gson().fromJson(total.toString(), type);

                        if (arrDownload != null && arrDownload.size() > 0) {
                            for (ItemDownload item : arrDownload) {
                                boolean checkAdd = true;
                                // A remote pack is skipped when a pack of the same name is already
                                // in the copy, so a downloaded pack is not listed again as online.
                                for (ItemEmoji itemEmoji : titles) {
                                    if (itemEmoji.getName().equals(item.name_emoji)) {
                                        checkAdd = false;
                                        break;
                                    }
                                }

                                if (checkAdd) {
                                    titles.add(new ItemEmoji(item.link_file_data, item.name_emoji, item.image_thumb_theme, false, true));
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any network or parse failure is only logged, and this message is sent anyway.
                // The handler then still merges whatever the copy holds and selects the first
                // pack.
                handler.sendEmptyMessage(1);
            }


        }).start();

    }

    /**
     * Gson fills these fields by matching their names to the JSON keys, so the field names must
     * stay as they are.
     */
    class ItemDownload {
        String link_file_data;
        String name_emoji;
        String image_thumb_theme;
    }

          /*******************INTERFACE********************/

    public interface EmojiResult {
        /**
         * Receives the decoded Bitmap of the tapped emoji.
         */
        void onEmojiImage(Bitmap resource);


    }


}
