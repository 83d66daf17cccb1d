/*
 * Shows one message thread: a header with the contact's name, photo and an optional banner ad, a
 * list of the thread's messages from Realm, and the MediaTab input bar. setThreadMessage must run
 * before onCreate, because onCreate and onViewCreated read threadMessage right away. onViewCreated
 * builds the header and MediaTab. A delayed runnable then calls createRv, which moves any saved
 * draft into the input, loads the messages and marks the thread read. Row clicks from the adapter
 * record pos and idView, and the list's touch callback later reads them in onAction; onDestroy
 * saves unsent text as a draft and removes listeners and the pending runnable.
 */
package com.landevex.stylephonex.free.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.landevex.stylephonex.free.ImageActivity;
import com.landevex.stylephonex.free.MainActivity;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.adapter.MessageAdapter;
import com.landevex.stylephonex.free.custom.ImageName;
import com.landevex.stylephonex.free.custom.list.MyRecyclerView;
import com.landevex.stylephonex.free.dialog.CopyDialog;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.landevex.stylephonex.free.item.MessageHelper;
import com.landevex.stylephonex.free.item.ThreadHelper;
import com.landevex.stylephonex.free.media_tab.MediaTab;
import com.landevex.stylephonex.free.until.GetSMSInPhone;
import com.landevex.stylephonex.free.until.OtherUntil;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class MessageFragment extends BaseFragment implements View.OnClickListener, MyRecyclerView.RecyclerTouchCallBack {
    /**
     * Thread shown by this screen; it must be set through setThreadMessage before the fragment is
     * created, since onCreate dereferences it.
     */
    private ItemThreadMessage threadMessage;
    /**
     * Input bar created in onViewCreated, so the keyboard, adapter-effect and activity-result
     * callbacks that use it rely on the view having been built.
     */
    private MediaTab mediaTab;
    private MyRecyclerView lv;
    /**
     * Taken from MainActivity in onViewCreated; stays null if no activity is attached at that
     * moment.
     */
    private Realm realm;
    private RelativeLayout rlTop;
    /**
     * Live query of the thread's messages, filled by createRv; it is null until the delayed
     * runnable has run, which is why several callbacks check it.
     */
    private RealmResults<ItemMessage> arr;
    private MessageAdapter messageAdapter;
    /**
     * Adapter position of the last clicked row, recorded by onItemMessageClick and read in
     * onAction.
     */
    private int pos;
    /**
     * Kind of view in the last clicked row as reported by the adapter; onAction acts on 1 and 2,
     * and 0 means nothing is pending.
     */
    private int idView;
    private Unregistrar unregistrar;
    /**
     * Holds only the delayed createRv runnable, which onDestroy clears.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unregistrar = KeyboardVisibilityEvent.registerEventListener(Objects.requireNonNull(getActivity()), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // Only the keyboard opening is handled: MediaTab is told through tabEdt, and the
                // list jumps to the last message so the newest one stays in view.
                if (isOpen) {
                    mediaTab.tabEdt();
                    if (lv != null && arr != null)
                        lv.scrollToPosition(arr.size() - 1);
                }


            }
        });
        Context context = getContext();
        // Clears the notification for this thread, using the thread id cast to int as the
        // notification id.
        if (context != null)
            OtherUntil.removeNotification(context, (int) threadMessage.threadId);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlThread = view.findViewById(R.id.rl_thread);
        vAnim = view.findViewById(R.id.view_anim);
        // vAnim's clicks go to onClick, whose switch handles only im_back and im_info, so a tap on
        // it matches no case there.
        vAnim.setOnClickListener(this);
        rlTop = view.findViewById(R.id.rl_tab_message);
        OtherUntil.startAnim(getContext(), rlTop, R.anim.rl_message_show);

        view.findViewById(R.id.im_back).setOnClickListener(this);
        view.findViewById(R.id.im_info).setOnClickListener(this);
        TextView tvName = view.findViewById(R.id.tv_name);
        if (threadMessage.name != null && !threadMessage.name.isEmpty())
            tvName.setText(threadMessage.name);
        else tvName.setText(threadMessage.number);
        ImageName imageName = view.findViewById(R.id.im_name);
        imageName.setImage(threadMessage.uriPhoto, threadMessage.name);

        // The banner is built only when a network is available; it is added to the header below
        // the name and centred horizontally.
        if (getContext() != null && OtherUntil.isNetworkAvailable(getContext())) {

            AdView mAdView = new AdView(getContext());
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getString(R.string.bn));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_name);
            rlTop.addView(mAdView, layoutParams);
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
            realm = mainActivity.getRealm();
        lv = view.findViewById(R.id.rv_message);
        lv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // createRv passes rlTop.getHeight() to the adapter, and that height is 0 until layout has
        // happened. The 460 ms delay runs it after the first layout pass; onDestroy drops it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createRv();
                // After the list is built, the thread is marked read in Realm and through
                // GetSMSInPhone with the same thread id. Both calls run in the delayed runnable,
                // not at view creation.
                ThreadHelper.readThread(realm, threadMessage);
                GetSMSInPhone.readAllThreadMessage(getContext(), threadMessage.threadId);
            }
        }, 460);

        mediaTab = new MediaTab(this, view, new MediaTab.MediaTabResult() {
            @Override
            public void pickImage(int type) {
                if (type == 0) OtherUntil.takePic(MessageFragment.this);
                else OtherUntil.getPic(MessageFragment.this);
            }

            @Override
            public void onSentClick() {
                if (lv != null && arr != null)
                    lv.scrollToPosition(arr.size() - 1);
            }

            @Override
            public void showEffect(boolean isShow) {
                // Hides the header while MediaTab shows its effect and restores it afterwards;
                // INVISIBLE keeps the header's space in the layout.
                if (isShow) {
                    rlTop.setVisibility(View.INVISIBLE);
                } else {
                    rlTop.setVisibility(View.VISIBLE);
                }
            }
        });
        mediaTab.setThreadId(threadMessage.threadId);
        mediaTab.setArrNum(threadMessage.number);
    }

    private void createRv() {
        // A stored draft is moved into the input and deleted from Realm, so a draft only lasts
        // from closing the thread to reopening it; onDestroy writes a fresh one if text is still
        // unsent.
        ItemMessage itemMessage = MessageHelper.getMessageDraft(realm, threadMessage.threadId);
        if (itemMessage != null) {
            mediaTab.setMessageDraft(itemMessage);
            MessageHelper.delMessage(realm, itemMessage);
        }
        arr = MessageHelper.getAllMessageWithThreadId(realm, threadMessage.threadId);
        messageAdapter = new MessageAdapter(arr, true, rlTop.getHeight(), new MessageAdapter.MessageClickResult() {
            @Override
            public void onItemMessageClick(int pos, int id) {
                // Only records the row; the action itself runs later in onAction, when
                // MyRecyclerView reports the gesture.
                MessageFragment.this.pos = pos;
                idView = id;
            }

            @Override
            public void onEffectAction(int type, int x, int y) {
                // Effect requests from a row are forwarded with their coordinates to MediaTab's
                // page view.
                mediaTab.getPageView().action(type, x, y);
            }
        });

        lv.setAdapter(messageAdapter);
        // Touches reach the rows only once they exist: onMove and onUp use messageAdapter.
        lv.setRecyclerTouchCallBack(this);
        // Starts at the newest message; with 5 messages this scrolls to position 4.
        lv.scrollToPosition(arr.size() - 1);
        // Every change to the live results, such as an insert or a deletion, jumps back to the
        // last message; onDestroy removes this listener.
        arr.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<ItemMessage>>() {
            @Override
            public void onChange(@NonNull RealmResults<ItemMessage> itemMessages, @NonNull OrderedCollectionChangeSet changeSet) {
                lv.scrollToPosition(arr.size() - 1);
            }
        });
    }


    public void setThreadMessage(ItemThreadMessage threadMessage) {
        this.threadMessage = threadMessage;
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) Objects.requireNonNull(getActivity())).onBack(1);
        OtherUntil.startAnim(getContext(), rlTop, R.anim.rl_message_hide);
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Both buttons first close the keyboard, using MediaTab's edit field.
            switch (v.getId()) {
                case R.id.im_back:
                    OtherUntil.closeKeyboard(mainActivity, mediaTab.getEdt());
                    mainActivity.onBackPressed();
                    break;
                case R.id.im_info:
                    OtherUntil.closeKeyboard(mainActivity, mediaTab.getEdt());
                    InfoFragment fragment = new InfoFragment();
                    // InfoFragment gets the same thread object, so both screens show the same
                    // conversation.
                    fragment.setThreadMessage(threadMessage);
                    mainActivity.showFragment(fragment, true, 1);
                    onExit();
                    break;
            }
        }
    }

    @Override
    public void onMove(float distanceX) {
        // The horizontal drag distance from MyRecyclerView goes to the adapter, and onUp ends that
        // swipe.
        messageAdapter.setSwipe(distanceX);
    }

    @Override
    public void onUp() {
        messageAdapter.onEnd();
    }

    @Override
    public void onActionEnd() {
        // Resets the pending row kind so that a finished gesture cannot trigger an action on a
        // previously clicked row.
        idView = 0;
    }

    @Override
    public void onAction(boolean click, boolean longClick) {
        // pos can be stale after messages are removed, so it is bounds-checked before use. With
        // idView 1 a click opens the image and a long press opens the copy dialog with the MMS
        // type. With idView 2 only a long press opens the dialog, with type 0.
        if (arr != null && arr.size() > pos) {
            // Example: with 3 messages, pos 2 is used and pos 3 is ignored.
            ItemMessage item = arr.get(pos);
            if (item != null) {
                switch (idView) {
                    case 1:
                        if (click) {
                            Intent intent = new Intent(getContext(), ImageActivity.class);
                            intent.putExtra("data", item.id);
                            intent.putExtra("data1", item.threadId);
                            startActivity(intent);
                        }
                        if (longClick) {
                            showDialogCopy(item.typeMMS, item);
                        }
                        break;
                    case 2:
                        if (longClick) {
                            showDialogCopy(0, item);
                        }
                        break;
                }
            }
        }
        // Cleared in every case, so each recorded click is used at most once.
        idView = 0;
    }

    private void showDialogCopy(int type, ItemMessage item) {
        Context context = getContext();
        if (context != null) {
            CopyDialog dialog = new CopyDialog(context, R.style.AppTheme, type, item, new CopyDialog.CopyResult() {
                @Override
                public void delMessage(ItemMessage item) {
                    // Deletion happens only when checkDefaultApp passes. The message is removed by
                    // id through GetSMSInPhone first and then from Realm, after which the change
                    // listener scrolls the list.
                    if (OtherUntil.checkDefaultApp(getContext())) {
                        GetSMSInPhone.delContentMessage(getContext(), item.id);
                        MessageHelper.delMessage(realm, item);
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 2: camera thumbnail, 1: picked image
            if (requestCode == 2) {
                if (data != null && data.getExtras() != null) {
                    // The camera result carries a thumbnail Bitmap under the extras key "data"; if
                    // the extras are missing, an error toast is shown instead.
                    Bitmap thumbnailBitmap = (Bitmap) data.getExtras().get("data");
                    mediaTab.setImageResult(thumbnailBitmap);
                } else
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
            } else if (requestCode == 1) {
                if (data != null)
                    Glide.with(getContext()).load(data.getData()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mediaTab.setImageResult(resource);
                        }
                    });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Text is read before teardown, which requires mediaTab to exist, that is, onViewCreated
        // must have run.
        String edt = mediaTab.getEdt().getText().toString();
        if (!edt.isEmpty()) {
            // unsent text is kept as a draft message (type 3)
            ItemMessage itemMessage = new ItemMessage();
            itemMessage.body = edt;
            itemMessage.threadId = threadMessage.threadId;
            itemMessage.type = 3;
            MessageHelper.putMessage(realm, itemMessage);
        }
        // Unregisters the keyboard listener from onCreate, drops a createRv runnable that has not
        // yet run, and detaches the results listener, so no callback touches this fragment after
        // it is destroyed.
        unregistrar.unregister();
        handler.removeCallbacksAndMessages(null);
        if (arr != null)
            arr.removeAllChangeListeners();
        super.onDestroy();
    }
}
