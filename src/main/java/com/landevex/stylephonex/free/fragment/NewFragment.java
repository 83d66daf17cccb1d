/*
 * Composes a new message: the user picks a recipient from a contact list loaded off the main
 * thread, and if a stored conversation matches that number, it is shown above a media tab used to
 * type and send. The loader thread fills arrContact and posts message 1 to the handler, which
 * builds the contact adapter on the main thread and applies any number given earlier through
 * setNumber. Touch callbacks from the message list act on the item recorded in pos and idView by
 * the adapter's click callback. Captured images, picked images and picked contacts come back
 * through onActivityResult under request codes 2, 1 and 3.
 */
package com.landevex.stylephonex.free.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevex.stylephonex.free.ContactActivity;
import com.landevex.stylephonex.free.ImageActivity;
import com.landevex.stylephonex.free.MainActivity;
import com.landevex.stylephonex.free.R;
import com.landevex.stylephonex.free.adapter.ContactAdapter;
import com.landevex.stylephonex.free.adapter.MessageAdapter;
import com.landevex.stylephonex.free.custom.EdtContact;
import com.landevex.stylephonex.free.custom.list.MyRecyclerView;
import com.landevex.stylephonex.free.dialog.CopyDialog;
import com.landevex.stylephonex.free.item.ItemContact;
import com.landevex.stylephonex.free.item.ItemMessage;
import com.landevex.stylephonex.free.item.ItemThreadMessage;
import com.landevex.stylephonex.free.item.MessageHelper;
import com.landevex.stylephonex.free.media_tab.MediaTab;
import com.landevex.stylephonex.free.until.GetSMSInPhone;
import com.landevex.stylephonex.free.until.OtherUntil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class NewFragment extends Fragment implements View.OnClickListener, EdtContact.EdtContactResult, MyRecyclerView.RecyclerTouchCallBack {
    private EdtContact edtContact;
    private ContactAdapter contactAdapter;
    private RealmResults<ItemMessage> arrMessage;
    private MediaTab mediaTab;
    private MyRecyclerView rvMessage;
    private View vTitle, vContact;
    private MessageAdapter messageAdapter;
    private ArrayList<ItemContact> arrContact;
    private Handler handler;
    private String number;
    private Realm realm;
    private Unregistrar unregistrar;
    private RecyclerView rvContact;
    /**
     * pos and idView are set by the message adapter's click callback and read by onAction, which
     * resets idView to 0; with idView at 0 no case matches, so a touch without a prior item click
     * does nothing.
     */
    private int pos, idView;
    private RealmResults<ItemThreadMessage> threadMessages;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // realm comes from the host activity and is never closed here; it stays null when the
            // fragment has no activity yet.
            realm = mainActivity.getRealm();
        }
        arrContact = new ArrayList<>();
        // The Handler is created on the thread running onCreate, the main thread, so message 1
        // sent by the loader thread runs its adapter and view setup on the UI thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    contactAdapter = new ContactAdapter(arrContact, new ContactAdapter.ContactResult() {
                        @Override
                        public void onItemContactClick(int pos) {
                            edtContact.setTextContact(arrContact.get(pos));
                        }
                    });
                    rvContact.setAdapter(contactAdapter);
                    // A number given through setNumber is matched against contacts with
                    // PhoneNumberUtils.compare, which tolerates formatting such as spaces or
                    // dashes; the first match is set as the recipient, otherwise the bare number
                    // is used.
                    if (number != null && !number.isEmpty()) {
                        for (ItemContact item : arrContact) {
                            if (PhoneNumberUtils.compare(item.getNumber(), number)) {
                                edtContact.setTextContact(item);
                                mediaTab.getEdt().requestFocus();
                                // Returning here skips the fallback below that would set the raw
                                // number instead of the matched contact.
                                return true;
                            }
                        }
                        edtContact.setTextContact(number);
                        mediaTab.getEdt().requestFocus();
                    }

                }
                return true;
            }
        });
        // The listener is bound to the host activity and removed in onDestroy; on keyboard open it
        // notifies the media tab and keeps a visible conversation scrolled to its last row so it
        // is not hidden.
        unregistrar = KeyboardVisibilityEvent.registerEventListener(Objects.requireNonNull(getActivity()), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    mediaTab.tabEdt();
                    if (rvMessage != null && arrMessage != null) {
                        if (rvMessage.getVisibility() == View.VISIBLE) {
                            rvMessage.scrollToPosition(arrMessage.size() - 1);
                        }
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vTitle = view.findViewById(R.id.rl_title);
        vContact = view.findViewById(R.id.ll_contact);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        View vAdd = view.findViewById(R.id.im_add_contact);
        vAdd.setOnClickListener(this);
        rvMessage = view.findViewById(R.id.rv_message);
        // The message list starts hidden; the scroll paths in this class act only while it is
        // visible.
        rvMessage.setVisibility(View.GONE);
        rvMessage.setRecyclerTouchCallBack(this);
        rvMessage.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvContact = view.findViewById(R.id.rv_contact);
        rvContact.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Contacts are read off the main thread; arrContact is fully filled before message 1 is
        // sent, so the handler always sees the complete list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                arrContact.addAll(OtherUntil.getAllContact(getContext()));
                handler.sendEmptyMessage(1);
            }
        }).start();
        edtContact = view.findViewById(R.id.edt_contact);
        edtContact.requestFocus();
        // edtContact gets both lists and the add button, and reports back through textFilter,
        // onShowMessage and onDone.
        edtContact.setRv(rvMessage, rvContact, vAdd);
        edtContact.setEdtContactResult(this);
        mediaTab = new MediaTab(this, view, new MediaTab.MediaTabResult() {
            @Override
            public void pickImage(int pos) {
                if (pos == 0) {
                    OtherUntil.takePic(NewFragment.this);
                } else {
                    OtherUntil.getPic(NewFragment.this);
                }
            }

            @Override
            public void onSentClick() {
                // After sending, an open conversation scrolls to its last row; with no
                // conversation shown, the screen is left through a back press.
                if (rvMessage != null && arrMessage != null && rvMessage.getVisibility() == View.VISIBLE) {
                    rvMessage.scrollToPosition(arrMessage.size() - 1);
                } else {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }

            @Override
            public void showEffect(boolean status) {
                // INVISIBLE rather than GONE keeps the header and contact bar's space, so the
                // layout below does not shift while the effect plays.
                if (status) {
                    vContact.setVisibility(View.INVISIBLE);
                    vTitle.setVisibility(View.INVISIBLE);
                } else {
                    vContact.setVisibility(View.VISIBLE);
                    vTitle.setVisibility(View.VISIBLE);
                }
            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_add_contact:
                // Request code 3 is the one onActivityResult decodes as a JSON contact.
                startActivityForResult(new Intent(getContext(), ContactActivity.class), 3);
                break;
            case R.id.tv_cancel:
                Activity activity = getActivity();
                if (activity != null) {
                    // The keyboard is closed before leaving so it does not stay open over the
                    // previous screen.
                    OtherUntil.closeKeyboard(activity, edtContact);
                    activity.onBackPressed();
                }
                break;
        }
    }

    @Override
    public void textFilter(String text) {
        contactAdapter.filter(text);
    }

    @Override
    public void onShowMessage(String number) {
        // Any current adapter is dropped first, so a number with no stored conversation leaves the
        // list empty.
        if (messageAdapter != null) {
            messageAdapter = null;
            rvMessage.setAdapter(null);
        }
        // The thread query runs once and is reused; RealmResults are live, so later threads still
        // appear in it.
        if (threadMessages == null) {
            threadMessages = realm.where(ItemThreadMessage.class).findAll();
        }

        for (ItemThreadMessage item : threadMessages) {
            // Only the first thread whose number compares equal is used; the return below stops
            // the search even when that thread has no messages.
            if (PhoneNumberUtils.compare(item.number, number)) {
                arrMessage = MessageHelper.getAllMessageWithThreadId(realm, item.threadId);
                if (arrMessage != null && arrMessage.size() > 0) {
                    // Combined height of the title and contact bars, passed to the adapter.
                    int height = vTitle.getHeight() + vContact.getHeight();
                    messageAdapter = new MessageAdapter(arrMessage, true, height, new MessageAdapter.MessageClickResult() {
                        @Override
                        public void onItemMessageClick(int pos, int idView) {
                            NewFragment.this.pos = pos;
                            NewFragment.this.idView = idView;
                        }

                        @Override
                        public void onEffectAction(int type, int x, int y) {
                            mediaTab.getPageView().action(type, x, y);
                        }
                    });
                    rvMessage.setAdapter(messageAdapter);
                    rvMessage.scrollToPosition(arrMessage.size() - 1);
                }
                return;
            }
        }
    }

    @Override
    public void onDone(ArrayList<String> arrNum) {
        // Hands the chosen recipient numbers to the media tab.
        mediaTab.setArrNum(arrNum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Code 2 expects a Bitmap in the extras under "data"; if extras are missing a short
            // error toast is shown.
            if (requestCode == 2) {
                if (data != null && data.getExtras() != null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    mediaTab.setImageResult(bitmap);
                } else {
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1) {
                if (data != null) {
                    // Glide decodes the returned URI asynchronously, so the media tab gets the
                    // image only when onResourceReady fires.
                    Glide.with(getContext()).load(data.getData()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mediaTab.setImageResult(resource);
                        }
                    });
                }
            } else if (requestCode == 3) {
                if (data != null) {
                    // The contact arrives as a JSON string under "data" and is rebuilt into an
                    // ItemContact with Gson; an empty string is ignored.
                    String str = data.getStringExtra("data");
                    if (!str.isEmpty()) {
                        Type type = new TypeToken<ItemContact>() {
                        }.getType();
                        ItemContact itemContact = new Gson().fromJson(str, type);
                        edtContact.setTextContact(itemContact);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the keyboard listener registered in onCreate so it is not left attached to the
        // activity.
        unregistrar.unregister();
        super.onDestroy();
    }

    @Override
    public void onMove(float x) {
        // Swipe offsets from the list are forwarded to the adapter; onUp ends the swipe. Both do
        // nothing before a conversation is shown.
        if (messageAdapter != null) {
            messageAdapter.setSwipe(x);
        }
    }

    @Override
    public void onUp() {
        if (messageAdapter != null) {
            messageAdapter.onEnd();
        }
    }

    @Override
    public void onAction(boolean click, boolean longClick) {
        // The bounds check covers a list that shrank since the click, for example after a
        // deletion.
        if (arrMessage != null && arrMessage.size() > pos) {
            ItemMessage itemMessage = arrMessage.get(pos);
            if (itemMessage != null) {
                switch (idView) {
                    // idView 1: a click opens ImageActivity with the message id and thread id, a
                    // long click opens the copy dialog with the message's typeMMS.
                    case 1:
                        if (click) {
                            Intent intent = new Intent(getContext(), ImageActivity.class);
                            intent.putExtra("data", itemMessage.id);
                            intent.putExtra("data1", itemMessage.threadId);
                            startActivity(intent);
                        }
                        if (longClick) {
                            showDialogCopy(itemMessage.typeMMS, itemMessage);
                        }
                        break;
                    // idView 2 only reacts to a long click, opening the copy dialog with type 0.
                    case 2:
                        if (longClick) {
                            showDialogCopy(0, itemMessage);
                        }
                        break;
                }
            }
        }
        idView = 0;
    }

    @Override
    public void onActionEnd() {
        // Ends a touch without acting, clearing the recorded target so a later touch cannot reuse
        // it.
        idView = 0;
    }

    private void showDialogCopy(int type, ItemMessage item) {
        if (getContext() != null) {
            CopyDialog dialog = new CopyDialog(getContext(), R.style.AppTheme, type, item, new CopyDialog.CopyResult() {
                @Override
                public void delMessage(ItemMessage item) {
                    // Deletion happens only when OtherUntil.checkDefaultApp returns true; the
                    // message is removed through GetSMSInPhone by id, then from Realm.
                    if (OtherUntil.checkDefaultApp(getContext())) {
                        GetSMSInPhone.delContentMessage(getContext(), item.id);
                        MessageHelper.delMessage(realm, item);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Takes effect only if called before the contact load posts message 1, since the handler reads
     * number just once.
     */
    public void setNumber(String number) {
        this.number = number;
    }
}
