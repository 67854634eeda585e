/*
 * Splits one code entry across five text boxes. A caller sets the length of each box with
 * setInputLen, which limits, hides and weights the boxes. The caller then calls clear, which
 * empties the boxes and sets the text size and the first box's keyboard by pay channel. As the
 * user types, a length watcher moves focus to the next visible box when one fills, and a key
 * listener sends backspace from an empty box back into the previous one. Both lead to
 * dispatchInput, which hands the joined text to the InputCallback once its length reaches the
 * summed lengths.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gardazo.ksherpospay.network.PayChannel;
import com.gardazo.ksherpospay.utils.KeyBoard;
import com.ksher.ksherboss.pro.R;

import java.util.regex.Pattern;

public class SplitEditText extends FrameLayout {
    @BindView(R.id.et_num1)
    EditText etNum1;
    @BindView(R.id.et_num2)
    EditText etNum2;
    @BindView(R.id.et_num3)
    EditText etNum3;
    @BindView(R.id.et_num4)
    EditText etNum4;
    @BindView(R.id.et_num5)
    EditText etNum5;

    /**
     * Maximum number of characters per box, in box order; a 0 hides that box.
     */
    private int[] inputLens = new int[]{0, 0, 0, 0, 0};
    /**
     * Sum of inputLens; dispatchInput reports only once the joined text is at least this long, and
     * it stays 0 until setInputLen is called.
     */
    private int inputLenNeed;

    private EditText[] inputItems;
    private InputCallback inputCallback;

    private PayChannel payChannel = PayChannel.WECHAT;

    public SplitEditText(Context context) {
        this(context, null);
    }

    public SplitEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.Theme);
    }

    public SplitEditText(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inputLenNeed = 0;
        // Inflated without attaching, so the layout's root params resolve against this
        // FrameLayout, then added by hand as its child.
        View parent = LayoutInflater.from(context).inflate(R.layout.view_split_edit, this, false);
        addView(parent);
        // Binding fills etNum1 to etNum5 from the inflated tree; it has to run before inputItems
        // is built, or the array would hold nulls.
        ButterKnife.bind(this, parent);
        inputItems = new EditText[]{
                etNum1, etNum2, etNum3, etNum4, etNum5
        };
        // Each box gets its own watcher and key listener holding its index, which they use to
        // reach the neighbouring boxes.
        for (int i = 0, l = inputItems.length; i < l; i++) {
            inputItems[i].addTextChangedListener(new TextLenWatcher(i));
            inputItems[i].setOnKeyListener(new EditOnKeyListener(i));
        }
    }

    public void setInputCallback(InputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    /**
     * Example: setInputLen(3, 4, 0, 0, 0) limits box one to 3 and box two to 4, hides boxes three
     * to five and sets inputLenNeed to 7.
     */
    public void setInputLen(int len1, int len2, int len3, int len4, int len5) {
        inputLens[0] = len1;
        inputLens[1] = len2;
        inputLens[2] = len3;
        inputLens[3] = len4;
        inputLens[4] = len5;
        inputLenNeed = len1 + len2 + len3 + len4 + len5;
        for (int i = 0, l = inputItems.length; i < l; i++) {
            // A new filter array replaces any filters set in the layout; the length filter runs
            // first, then letterFilter.
            inputItems[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputLens[i]), letterFilter});
            inputItems[i].setVisibility(inputLens[i] > 0 ? VISIBLE : GONE);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) etNum4.getLayoutParams();
        // Fourth box is widened when it is 6 or more long and narrowed when it is exactly 2,
        // e.g. len4 = 6 gives weight 1.5.
        params.weight = len4 >= 6 ? 1.5f : len4 == 2 ? 0.5f : 1f;
        etNum4.setLayoutParams(params);
    }

    /**
     * Keeps typed or pasted text only when it is empty, or starts with a letter or digit and is
     * not made wholly of CJK ideographs, which isLetterOrDigit would accept. Kept text is
     * upper-cased, and an empty result drops the input, so "ab" becomes "AB" and "-" is dropped.
     */
    private InputFilter letterFilter = (source, start, end, dest, dstart, dend) -> {
        String speChat = "^[\u4e00-\u9fa5]+$";
        boolean isChat = Pattern.matches(speChat, source.toString());
        return (TextUtils.isEmpty(source) || Character.isLetterOrDigit(source.charAt(start))) && !isChat ? source.toString().toUpperCase() : "";
    };

    private class TextLenWatcher implements TextWatcher {
        private int editIndex;

        public TextLenWatcher(int editIndex) {
            this.editIndex = editIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Once the box holds its full length, focus moves on if the next box exists and has a
            // length above 0. Either way dispatchInput runs, and it fires the callback only when
            // all boxes together are long enough. With lengths 3, 4, 0, 0, 0, filling box one
            // moves focus to box two; filling box two keeps focus there and reports the 7
            // characters.
            int len = s.toString().length();
            if (len >= inputLens[editIndex]) {
                boolean isFinished = !(editIndex < inputLens.length - 1 && inputLens[editIndex + 1] > 0);
                if (!isFinished) {
                    inputItems[editIndex + 1].requestFocus();
                }
                dispatchInput();
            }
        }
    }

    private class EditOnKeyListener implements OnKeyListener {
        private int editIndex;

        public EditOnKeyListener(int editIndex) {
            this.editIndex = editIndex;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter acts on key-up; backspace on key-down, before the box's own deletion, so that
            // a box emptied by this press does not also delete from the previous box.
            if (event == null) return false;
            if (event.getAction() == (keyCode == KeyEvent.KEYCODE_DEL ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP)) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    dispatchInput();
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Applies only from the second box on, and only when this box is already
                    // empty. The previous box loses its last character, so "ABC" becomes "AB" with
                    // the cursor at the end, and that box takes focus. Its shorter text is below
                    // its length, so its watcher neither moves focus forward again nor dispatches.
                    if (editIndex > 0) {
                        if (inputItems[editIndex].getText().toString().length() > 0) return false;
                        EditText preEt = inputItems[editIndex - 1];
                        String preStr = preEt.getText().toString();
                        if (!TextUtils.isEmpty(preStr)) {
                            preEt.setText(preStr.substring(0, preStr.length() - 1));
                            preEt.setSelection(preStr.length() - 1);
                        }
                        preEt.requestFocus();
                    }
                }
            }
            // Returning false lets the box still handle every key itself.
            return false;
        }
    }

    /**
     * Emptying each box also runs that box's watcher; the text size is then set to 19 sp for
     * AIRPAY and 24 sp for other channels.
     */
    public void clear(PayChannel payChannel) {
        this.payChannel = payChannel;
        for (EditText item : inputItems) {
            item.setText("");

            if (payChannel == PayChannel.AIRPAY) {
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            } else {
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
        }

        // AIRPAY gets a text keyboard with capitals in the first box; other channels get a signed
        // numeric one.
        if (payChannel == PayChannel.AIRPAY) {
            etNum1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else {
            etNum1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        // Focus returns to the first box, and the soft keyboard is shown for it 200 ms later.
        etNum1.requestFocus();
        etNum1.postDelayed(() -> KeyBoard.show(getContext(), etNum1), 200);
    }

    /**
     * With no callback set, nothing happens.
     */
    private void dispatchInput() {
        if (inputCallback != null && getText().length() >= inputLenNeed)
            inputCallback.onText(getText());
    }

    /**
     * Concatenates all five boxes in order, hidden ones included, so the result is the code
     * without separators.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, l = inputItems.length; i < l; i++) {
            sb.append(inputItems[i].getText().toString());
        }
        return sb.toString();
    }

    public interface InputCallback {
        void onText(String text);
    }
}
