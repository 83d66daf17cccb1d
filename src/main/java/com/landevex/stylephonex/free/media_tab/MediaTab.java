/*
 * Controls a message compose bar made of a text field, a send button, an attachment preview
 * (imageSend) and a bottom strip. The strip shows either a gallery grid or a row of store tools
 * that drive a ViewPager of child fragments. status records which strip is open, so tapping the
 * active button again does nothing. A tap on send either opens a voice recorder or starts
 * sentMessage, which sends one message per recipient on a background thread and reports back
 * through handler. A long press opens the effect panel instead, and the code it returns is
 * appended to the text before sending.
 */
package com.landevex.stylephonex.free.media_tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.klinker.android.send_message.ApnUtils;
import com.klinker.android.send_message.Transaction;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.adapter.ImageAdapter;
import com.landevex.stylephonex.free.adapter.StoreAdapter;
import com.landevex.stylephonex.free.adapter.StorePagerAdapter;
import com.landevex.stylephonex.free.custom.ImageSend;
import com.landevex.stylephonex.free.custom.effect.PageView;
import com.landevex.stylephonex.free.dialog.DialogRecorder;
import com.landevex.stylephonex.free.fragment.media.ContactFragment;
import com.landevex.stylephonex.free.fragment.media.EmojiFragment;
import com.landevex.stylephonex.free.fragment.media.PaintFragment;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemStore;
import com.landevex.stylephonex.free.until.AsyncTackReadGallery;
import com.landevex.stylephonex.free.until.OtherUntil;
import com.landevex.stylephonex.free.until.Settings;
import com.landevex.stylephonex.free.until.UntilSoundAndImage;

import java.util.ArrayList;
import java.util.Objects;

@SuppressLint("ClickableViewAccessibility")
public class MediaTab implements View.OnClickListener, ImageSend.ImageSentCallback, ContactFragment.ContactResult
        , PaintFragment.PaintResult, View.OnLongClickListener, EmojiFragment.EmojiResult {


    private Fragment fragment;
    private Context context;
    private EditText edt;
    private ImageView imCamera;
    private ImageView imMedia;
    private ImageView imSent;
    private ImageSend imageSend;
    private RecyclerView rv;
    private ArrayList<String> arrImage;
    private ArrayList<String> arrNum;
    private ImageAdapter imageAdapter;
    /**
     * 0 means no bottom strip, 1 the gallery grid and 2 the store row. onClick compares against it
     * so that a repeated tap does not rebuild the list, and tabEdt resets it to 0.
     */
    private int status;
    private MediaTabResult mediaTabResult;

    private ArrayList<ItemStore> arrStore;
    private StoreAdapter storeAdapter;
    private ViewPager vp;
    private Settings settings;
    /**
     * -1 means unset. sentMessage turns it into 0 before the first send, so a conversation with no
     * known thread passes 0 to the transaction.
     */
    private long threadId = -1;

    private EffectClass effectClass;


    public MediaTab(Fragment fragment, View view, MediaTabResult mediaTabResult) {
        this.fragment = fragment;
        // Read only once, so it stays null if the fragment is not attached yet. sentMessage's
        // thread then returns without sending anything.
        this.context = fragment.getContext();
        this.mediaTabResult = mediaTabResult;
        status = 0;
        imSent = view.findViewById(R.id.im_sent);
        imSent.setOnLongClickListener(this);
        imCamera = view.findViewById(R.id.im_camera);
        imMedia = view.findViewById(R.id.im_store);
        imageSend = view.findViewById(R.id.im_image_sent);
        imageSend.setImageSentCallback(this);
        edt = view.findViewById(R.id.edt_chat);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the typed text is checked here. imageSentCallback keeps the active icon
                // while an attachment is present.
                if (charSequence.toString().isEmpty()) {
                    imSent.setImageResource(R.drawable.ic_sent_void);
                } else {
                    imSent.setImageResource(R.drawable.ic_sent);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        imSent.setOnClickListener(this);
        imCamera.setOnClickListener(this);
        imMedia.setOnClickListener(this);
        rv = view.findViewById(R.id.rv_bottom);
        vp = view.findViewById(R.id.vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted store tool in step with the page the user swipes to. Store
                // positions and pager pages share the same index.
                changeArrStore(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        initSettings();
        // Message codes are 1, which clears the text and hides the attachment before sending
        // starts, and 3, which shows the no-mobile-data toast. Anything else, namely the 2 posted
        // after each recipient, calls onSentClick. The callback runs on the looper of the thread
        // that built this handler, which moves these UI changes off the sending thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    edt.setText("");
                    imageSend.onHide();
                }else if (msg.what == 3){
                    Toast.makeText(context, "Not connection mobile data", Toast.LENGTH_SHORT).show();
                }else {
                    mediaTabResult.onSentClick();
                }
                return true;
            }
        });

        // Sending from the effect panel appends the effect code to the text, then closes the panel.
        effectClass = new EffectClass(fragment, view, new EffectClass.EffectResult() {
            @Override
            public void effectResult(String effectCode) {
                // effectClass is read when the callback fires, after the constructor has assigned
                // it, so this anonymous class can refer to it.
                sentMessage(effectCode);
                mediaTabResult.showEffect(false);
                effectClass.hideView();
            }

            @Override
            public void closeEffect(){
                mediaTabResult.showEffect(false);
            }
        });
    }


    private void initSettings() {
        settings = Settings.get(context);
        // An empty MMSC value triggers loading the default APNs. Settings is fetched again only in
        // the asynchronous onFinished callback, so a send started before then uses the values read
        // here.
        if (TextUtils.isEmpty(settings.getMmsc())) {
            initApns();
        }
    }

    private void initApns() {
        ApnUtils.initDefaultApns(context, new ApnUtils.OnApnFinishedListener() {
            @Override
            public void onFinished() {
                settings = Settings.get(context, true);
            }
        });
    }

    private void setListImage() {
        if (vp.getVisibility() == View.VISIBLE) {
            vp.setVisibility(View.GONE);
        }

        imCamera.setColorFilter(Objects.requireNonNull(context).getResources().getColor(R.color.color_edit));
        imMedia.clearColorFilter();
        rv.setVisibility(View.VISIBLE);
        // The two leading nulls reserve positions 0 and 1 for the picker actions in onItemClick.
        // Gallery paths are appended after them when the background read completes, and this
        // happens once per MediaTab. For example, 5 gallery paths give 7 entries, with the first
        // photo at position 2.
        if (arrImage==null) {
            arrImage = new ArrayList<>();
            arrImage.add(null);
            arrImage.add(null);
            new AsyncTackReadGallery(context, new AsyncTackReadGallery.ReadGalleryComplete() {
                @Override
                public void loadComplete(ArrayList<String> arrList) {
                    arrImage.addAll(arrList);
                    imageAdapter.notifyDataSetChanged();
                }
            }).execute();
        }else{
            // rv is shared with the store row, so on later visits the existing adapter is detached
            // here and attached again below, after the layout manager has been replaced.
            rv.setAdapter(null);
        }
        rv.setLayoutManager(new GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false));
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter(arrImage, new ImageAdapter.ImageClick() {
                @Override
                public void onItemClick(int position) {
                    // Positions 0 and 1 hold the null placeholders, so the index itself is passed
                    // to pickImage to say which picker the owner should open. Every later position
                    // holds a gallery path.
                    if (position == 0 || position == 1) {
                        mediaTabResult.pickImage(position);
                    } else {
                        imageSend.setImage(arrImage.get(position));
                    }
                }
            });
        }
        rv.setAdapter(imageAdapter);
    }

    private void setListStore() {
        imCamera.clearColorFilter();
        imMedia.setColorFilter(Objects.requireNonNull(context).getResources().getColor(R.color.color_edit));
        rv.setVisibility(View.VISIBLE);
        // The three tools are built in a fixed order: paint, emoji, contact. Their positions are
        // passed straight to vp.setCurrentItem. On reopening, changeArrStore(-1) clears any
        // leftover highlight, since the pager is hidden whenever this row is shown again.
        if (arrStore == null) {
            arrStore = new ArrayList<>();
            arrStore.add(new ItemStore(R.drawable.ic_paint));
            arrStore.add(new ItemStore(R.drawable.ic_emoji));
            arrStore.add(new ItemStore(R.drawable.ic_contact_store));
        }else{
            changeArrStore(-1);
            rv.setAdapter(null);
        }
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        if (storeAdapter==null) {
            storeAdapter = new StoreAdapter(arrStore, new StoreAdapter.StoreOnClick() {
                @Override
                public void onItemStoreClick(int position) {
                    changeArrStore(position);
                    if (vp.getVisibility() == View.GONE) {
                        // The pager adapter is created on the first tool tap and registered to
                        // send contact, paint and emoji results back to this object. Later taps
                        // reuse it.
                        if (vp.getAdapter() == null) {
                            StorePagerAdapter storePagerAdapter = new StorePagerAdapter(fragment.getChildFragmentManager());
                            vp.setAdapter(storePagerAdapter);
                            storePagerAdapter.setContactResult(MediaTab.this);
                            storePagerAdapter.setPaintResult(MediaTab.this);
                            storePagerAdapter.setEmojiResult(MediaTab.this);
                        }
                        vp.setVisibility(View.VISIBLE);
                    }
                    vp.setCurrentItem(position);
                }
            });
        }
        rv.setAdapter(storeAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_sent: {
                // With no text, no bitmap and no audio bytes, the send button acts as a voice
                // recorder. The recording becomes the attachment, so the next tap sends it.
                if (edt.getText().toString().isEmpty() && imageSend.getBitmap() == null && imageSend.getBytes() == null) {
                    DialogRecorder dialogRecorder = new DialogRecorder(context, R.style.Theme_Dialog, new DialogRecorder.RecorderResult() {
                        @Override
                        public void resultVoice(String urlVoice) {
                            imageSend.setSound(urlVoice);
                        }
                    });
                    dialogRecorder.show();
                } else {
                    sentMessage("");
                }
                break;
            }
            case R.id.im_camera: {
                if (status != 1) {
                    OtherUntil.closeKeyboard(context, edt);
                    status = 1;
                    setListImage();
                }
                break;
            }
            case R.id.im_store: {
                if (status != 2) {
                    OtherUntil.closeKeyboard(context, edt);
                    status = 2;
                    setListStore();
                }
                break;
            }
        }
    }

    private void sentMessage(final String effectCode) {
        if (arrNum == null || arrNum.size() == 0) {
            Toast.makeText(context, "The phone number is blank or the format is incorrect", Toast.LENGTH_SHORT).show();
            return;
        }

        // The recipients as they are now: the field may change them while the loop below waits.
        final ArrayList<String> arrNum = new ArrayList<>(this.arrNum);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Everything below runs on the new thread, and the text, bitmap and audio are read
                // once here. The send therefore uses what was composed at the moment the thread
                // started.
                if (context == null) return;
                String text = edt.getText().toString();
                if (!effectCode.isEmpty()) {
                    text += effectCode;
                }
                Bitmap bmp = imageSend.getBitmap();
                byte[] sound = imageSend.getBytes();
                // Any bitmap or audio makes this an MMS, which requires mobile data. Plain text
                // goes out as SMS without that check, and the broadcast action below follows the
                // same flag.
                boolean sms = bmp == null && sound == null;
                if (!sms && !OtherUntil.isMobileDataEnable(context)) {
                    if (handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                    return;
                }

                // Code 1 is posted once, before the loop. The field is cleared while the local
                // text copy still holds the content to send.
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }

                for (int i = 0; i < arrNum.size(); i++) {
                    com.klinker.android.send_message.Message message = new com.klinker.android.send_message.Message();
                    // set the address
                    message.setAddress(arrNum.get(i));

                    // set the text of the message
                    if (!text.isEmpty()) {
                        message.setText(text);
                    }
                    // to add an image or audio to the message
                    if (bmp != null) {
                        message.setImage(bmp);
                    } else if (sound != null) {
                        message.addAudio(sound);
                    }

                    com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
                    // Before Lollipop, the MMSC, proxy and port from Settings are passed
                    // explicitly. On later versions only system sending is enabled.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        sendSettings.setMmsc(settings.getMmsc());
                        sendSettings.setProxy(settings.getMmsProxy());
                        sendSettings.setPort(settings.getMmsPort());
                    }
                    sendSettings.setUseSystemSending(true);

                    Transaction transaction = new Transaction(context, sendSettings);
                    // The change is made on the field, so later sends from this MediaTab also use
                    // 0 instead of -1.
                    if (threadId == -1) {
                        threadId = 0;
                    }
                    transaction.sendNewMessage(message, threadId);
                    if (sms) {
                        context.sendBroadcast(new Intent("START_SMS"));
                    } else {
                        context.sendBroadcast(new Intent("START_MMS"));
                    }
                    // After each recipient's message is handed off, the thread waits 200 ms and
                    // then posts code 2. As a result, onSentClick runs once per recipient.
                    try {
                        Thread.sleep(200);
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The wait happens between recipients but not after the last one: 5 s for SMS
                    // and 12 s for MMS. With three SMS recipients, the loop sleeps about 2 × 5 s +
                    // 3 × 0.2 s, which is 10.6 s.
                    if (i < arrNum.size() - 1) {
                        try {
                            if (sms) {
                                Thread.sleep(5000);
                            } else {
                                Thread.sleep(12000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();


    }

    /**
     * Clears the first item marked as chosen, because this method keeps at most one chosen, and
     * then marks position. A value of -1 only clears and does not notify the adapter. In
     * setListStore the adapter is set again right afterwards, which refreshes the row.
     */
    private void changeArrStore(int position) {
        for (int f = 0; f < arrStore.size(); f++) {
            if (arrStore.get(f).isChoose()) {
                arrStore.get(f).setChoose(false);
                break;
            }
        }
        if (position >= 0) {
            arrStore.get(position).setChoose(true);
            storeAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Returns the bar to plain text mode by hiding the pager and the bottom strip and clearing
     * both button tints. It does nothing if status is already 0.
     */
    public void tabEdt() {
        if (status != 0) {
            status = 0;
            if (vp.getVisibility() == View.VISIBLE) {
                vp.setVisibility(View.GONE);
            }
            imCamera.clearColorFilter();
            imMedia.clearColorFilter();
            rv.setVisibility(View.GONE);
        }
    }

    public void setImageResult(Bitmap bitmap) {
        imageSend.setImage(bitmap);
    }

    @Override
    public void imageSentCallback(boolean hasImage) {
        // The send button shows the active icon when either text or an attachment is present.
        if (!hasImage && edt.getText().toString().isEmpty()) {
            imSent.setImageResource(R.drawable.ic_sent_void);
        } else {
            imSent.setImageResource(R.drawable.ic_sent);
        }
    }

    @Override
    public void contactResult(String contact) {
        // The contact text is appended at the end of the field, not at the cursor, and the cursor
        // is then moved past it.
        String text = edt.getText().toString() + contact;
        edt.setText(text);
        edt.setSelection(edt.length());
    }

    @Override
    public void onPaintTouch() {
        // Stops the pager from taking over touch drags while painting, so strokes are not turned
        // into page swipes.
        vp.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPaintImage(Bitmap bitmap) {
        if (bitmap!=null){
            imageSend.setImage(bitmap);
        }
    }

    @Override
    public void onEmojiImage(Bitmap bitmap) {
        if (bitmap!=null) {
            imageSend.setImage(bitmap);
        }
    }

    public interface MediaTabResult {
        void onSentClick();
        void pickImage(int status);
        void showEffect(boolean isShow);
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    /**
     * Both setters refill the same list instead of replacing it. sentMessage copies the list
     * before sending, so a later call does not change the recipients of a send already running.
     */
    public void setArrNum(ArrayList<String> arrNum) {
        if (this.arrNum == null) {
            this.arrNum = new ArrayList<>();
        } else {
            this.arrNum.clear();
        }
        this.arrNum.addAll(arrNum);
    }

    public void setArrNum(String arrNum) {
        if (this.arrNum == null) {
            this.arrNum = new ArrayList<>();
        } else {
            this.arrNum.clear();
        }
        this.arrNum.add(arrNum);
    }

    public void setMessageDraft(ItemMessage message){
        // A null body leaves whatever is already typed in the field.
        if (message.body!=null) {
            edt.setText(message.body);
        }

    }

    public EditText getEdt() {
        return edt;
    }

/////////////////////////////////////////////////EFFECT///////////////////////////////////////////////////////

    @Override
    public boolean onLongClick(View v) {
        // Acts only when something is composed. The method returns true in every case, which
        // consumes the long press so the click listener does not also fire. An image is stored as
        // typeMMS 1, with the bitmap converted to bytes, and takes precedence over audio (typeMMS
        // 2).
        if (!edt.getText().toString().isEmpty() || imageSend.getBitmap()!=null || imageSend.getBytes()!=null) {
            OtherUntil.closeKeyboard(context, edt);
            mediaTabResult.showEffect(true);
            ItemMessage message = new ItemMessage();
            if (!edt.getText().toString().isEmpty()) {
                message.body = edt.getText().toString();
            }
            if (imageSend.getBitmap() != null) {
                message.typeMMS = 1;
                message.dataMMS = UntilSoundAndImage.bitmapToByte(imageSend.getBitmap());
            } else if (imageSend.getBytes() != null) {
                message.typeMMS = 2;
                message.dataMMS = imageSend.getBytes();
            }
            effectClass.setMessage(message);
        }

        return true;
    }

    public PageView getPageView(){
        return effectClass.getPageEffect().getPageView();
    }

    /**
     * Assigned in the constructor. The sending thread still checks it for null before every post.
     */
    private Handler handler;
}
