package com.landevex.stylephonex.free.custom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.landevex.stylephonex.free.item.ItemContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Recipient field: recipients separated by commas, e.g. "Anna, 0912345678, Bob". A chosen contact
 * shows by name (by number where the field shows that name for another number) and sends to its
 * number; any other part that looks like a phone number is sent to as typed. Each number is sent
 * to once. The part after the last comma is being typed and filters the contact list.
 */
public class EdtContact extends EditText implements TextWatcher {
    private final HashMap<String, String> contacts = new HashMap<>();
    private RecyclerView rvMessage, rvContact;
    private View vAdd;
    private EdtContactResult edtContactResult;

    public EdtContact(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public void setRv(RecyclerView rvMessage, RecyclerView rvContact, View vAdd) {
        this.rvMessage = rvMessage;
        this.rvContact = rvContact;
        this.vAdd = vAdd;
    }

    public void setEdtContactResult(EdtContactResult edtContactResult) {
        this.edtContactResult = edtContactResult;
    }

    public void setTextContact(ItemContact item) {
        String name = TextUtils.isEmpty(item.getName()) ? item.getNumber() : item.getName();
        String s = getText().toString();
        // A name the field already shows for another number: this pick shows its number instead.
        if (!item.getNumber().equals(contacts.get(name))
                && Arrays.asList(s.substring(0, s.lastIndexOf(',') + 1).split("\\s*,\\s*")).contains(name)) {
            name = item.getNumber();
        }
        contacts.put(name, item.getNumber());
        setTextContact(name);
    }

    /**
     * Puts a recipient in place of the part being typed.
     */
    public void setTextContact(String text) {
        String s = getText().toString();
        String head = s.substring(0, s.lastIndexOf(',') + 1);
        setText(head + (head.isEmpty() ? "" : " ") + text + ", ");
        setSelection(length());
    }

    private String tail() {
        String s = getText().toString();
        return s.substring(s.lastIndexOf(',') + 1).trim();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (vAdd != null) vAdd.setVisibility(focused ? VISIBLE : INVISIBLE);
        // Leaving the field makes what was typed a recipient.
        if (!focused && !tail().isEmpty()) setTextContact(tail());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ArrayList<String> numbers = new ArrayList<>();
        for (String part : s.toString().split(",")) {
            part = part.trim();
            if (contacts.containsKey(part)) numbers.add(contacts.get(part));
            else if (PhoneNumberUtils.isGlobalPhoneNumber(part.replaceAll("[ ()]", ""))) numbers.add(part);
        }
        numbers = new ArrayList<>(new LinkedHashSet<>(numbers)); // each number once
        String tail = tail();
        rvContact.setVisibility(tail.isEmpty() ? GONE : VISIBLE);
        // The contact list is set once contacts have loaded.
        if (!tail.isEmpty() && rvContact.getAdapter() != null) edtContactResult.textFilter(tail);
        boolean one = tail.isEmpty() && numbers.size() == 1;
        rvMessage.setVisibility(one ? VISIBLE : GONE);
        edtContactResult.onDone(numbers);
        if (one) edtContactResult.onShowMessage(numbers.get(0));
    }

    public interface EdtContactResult {
        void textFilter(String text);

        void onShowMessage(String number);

        void onDone(ArrayList<String> arrNum);
    }
}
