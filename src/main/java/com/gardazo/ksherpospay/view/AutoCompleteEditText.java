/*
 * EditText that offers a pick list. When setList supplies items, it shows a dropdown icon at its
 * right edge, and a tap on that icon opens a modal ListPopupWindow backed by a StringAdapter.
 * Choosing a row closes the popup, writes the row's text and tag into the field and reports the
 * item to the listener.
 */
package com.gardazo.ksherpospay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.adapter.StringAdapter;
import com.ksher.ksherboss.pro.R;

import java.util.List;

public class AutoCompleteEditText extends EditText {

    private ListPopupWindow listPopupWindow;
    private StringAdapter stringAdapter;
    /**
     * Message toasted instead of opening an empty popup; when null or empty, the empty popup is
     * shown instead.
     */
    private String emptyTip;
    private boolean inputable = true;

    private AutoCompleteEditTextListener autoCompleteEditTextListener;

    public AutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The field is updated before the listener runs, so onTextSelected can already read the new
     * text and tag.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listPopupWindow.dismiss();
            StringAdapter.StringItem stringItem = (StringAdapter.StringItem) stringAdapter.getItem(position);
            setItem(stringItem);
            if (autoCompleteEditTextListener != null) {
                autoCompleteEditTextListener.onTextSelected(stringItem);
            }
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. It is present only
                // after showDropdown(true), so with no list every touch falls through to normal
                // editing.
                if (getCompoundDrawables()[2] != null) {
                    // A touch counts as hitting the right-hand dropdown icon when its x passes the
                    // view's width minus the icon width, with 20 px of slack.
                    boolean touchable = event.getX() >= (getWidth() - getCompoundDrawables()[2].getBounds().width()) - 20;
                    // For a 600 px wide view with a 48 px icon, touches at x >= 532 count as
                    // hitting the icon.
                    if (touchable) {
                        if (stringAdapter.getCount() <= 0 && !TextUtils.isEmpty(emptyTip)) {
                            Toast.makeText(Application.getInstance(), emptyTip, Toast.LENGTH_SHORT).show();
                        } else {
                            listPopupWindow.show();
                        }
                        // Returning true consumes the ACTION_UP, so the EditText's own touch
                        // handling does not also run when the icon is hit.
                        return true;
                    }
                }
            }
            return false;
        }
    };

    private void init() {
        setOnTouchListener(onTouchListener);

        listPopupWindow = new ListPopupWindow(getContext());
        listPopupWindow.setAnchorView(this);
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(onItemClickListener);
        stringAdapter = new StringAdapter(getContext());
        listPopupWindow.setAdapter(stringAdapter);
        // The offset is read from the padding once, at construction, so later padding changes do
        // not move the popup.
        listPopupWindow.setVerticalOffset(getPaddingBottom());
    }

    public void setAutoCompleteEditTextListener(AutoCompleteEditTextListener autoCompleteEditTextListener) {
        this.autoCompleteEditTextListener = autoCompleteEditTextListener;
    }

    /**
     * A null or empty list clears the adapter and removes the icon, which also turns off the icon
     * hit test; notifyDataSetChanged refreshes the popup in both cases.
     */
    public void setList(List<StringAdapter.StringItem> list) {
        if (list != null && list.size() > 0) {
            stringAdapter.setList(list);
            showDropdown(true);
        } else {
            stringAdapter.setList(null);
            showDropdown(false);
        }
        stringAdapter.notifyDataSetChanged();
    }

    public void showDropdown(boolean show) {
        if (show) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_input_box_dropdown, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setEmptyTip(String emptyTip) {
        this.emptyTip = emptyTip;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Keeps the cursor at the end after every text change made through setText, including
        // setItem.
        setSelection(getText().length());
    }

    public void setItem(StringAdapter.StringItem stringItem) {
        setText(stringItem.text);
        setTag(stringItem.tag);
    }

    /**
     * Compares the current text exactly against each adapter row and returns the first equal one.
     * An empty field or any differing character gives null, whatever tag is set.
     */
    public StringAdapter.StringItem getSelectedItem() {
        String text = getText().toString();
        if (!TextUtils.isEmpty(text)) {
            for (int i = 0; i < stringAdapter.getCount(); i++) {
                StringAdapter.StringItem sItem = (StringAdapter.StringItem) stringAdapter.getItem(i);
                if (sItem != null) {
                    if (text.equals(sItem.text)) {
                        return sItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Passing false removes the key listener, so typing can no longer edit the text. Passing true
     * later only stores the flag and does not bring a key listener back.
     */
    public void setInputable(boolean inputable) {
        this.inputable = inputable;
        if (!inputable) { // 如果不可输入
            setKeyListener(null);// 设置不可输入
        }
    }

    public interface AutoCompleteEditTextListener {

        void onTextSelected(StringAdapter.StringItem stringItem);

    }

}
