/*
 * Inflates a keypad layout and turns key ids into an editable number string held in mNumber.
 * keyClick maps a button id to a digit, a delete or a point, applies the editing rules and returns
 * the new text for the caller to show. The limits come from XML attributes (maximum length,
 * whether a point is allowed, text-only mode) and from an optional maximum value set in code.
 * clear resets to the default text, and isEmpty also treats that default text as empty.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.gardazo.ksherpospay.utils.StringUtil;
import com.ksher.ksherboss.pro.R;

public class NumberPad extends FrameLayout {

    /**
     * Maximum character count used when npLength is absent.
     */
    private static final int DEFAULT_LEN = 8;

    private String mDefaultStr = "";
    private String mNumber = "";
    /**
     * Zero or below turns off the upper value check in keyClick.
     */
    private double mMaxNumber = 0;
    private int mLength;
    private boolean mShowPoint;
    private boolean mOnlyText;

    public NumberPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberPad);
        mLength = typedArray.getInteger(R.styleable.NumberPad_npLength, DEFAULT_LEN);
        if (typedArray.hasValue(R.styleable.NumberPad_npDefaultText)) {
            mDefaultStr = typedArray.getString(R.styleable.NumberPad_npDefaultText);
        }
        addView(LayoutInflater.from(getContext()).inflate(R.layout.view_number_pad, this, false));
        mShowPoint = typedArray.getBoolean(R.styleable.NumberPad_npShowPoint, true);
        mOnlyText = typedArray.getBoolean(R.styleable.NumberPad_npOnlyText, false);
        typedArray.recycle();
        // With no point allowed, the point key is disabled and blanked, so it gives no input.
        if (!mShowPoint) {
            Button button = findViewById(R.id.btn_point);
            button.setEnabled(false);
            button.setText("");
        }
    }

    /**
     * An unknown id leaves n empty, so nothing is edited, but the maximum check below still runs.
     */
    public String keyClick(int id) {
        String n = "";
        if (id == R.id.btn_num0) {
            n = "0";
        } else if (id == R.id.btn_num1) {
            n = "1";
        } else if (id == R.id.btn_num2) {
            n = "2";
        } else if (id == R.id.btn_num3) {
            n = "3";
        } else if (id == R.id.btn_num4) {
            n = "4";
        } else if (id == R.id.btn_num5) {
            n = "5";
        } else if (id == R.id.btn_num6) {
            n = "6";
        } else if (id == R.id.btn_num7) {
            n = "7";
        } else if (id == R.id.btn_num8) {
            n = "8";
        } else if (id == R.id.btn_num9) {
            n = "9";
        } else if (id == R.id.btn_del) {
            n = "del";
        } else if (id == R.id.btn_point) {
            n = ".";
        }
        if (n.equals("del")) {
            // Deleting from one character or from empty text leaves empty text.
            if (mNumber.length() > 1) {
                mNumber = mNumber.substring(0, mNumber.length() - 1);
            } else {
                mNumber = "";
            }
        } else if (n.equals(".")) {
            // A second point is ignored, and a point typed on empty text becomes "0." so the value
            // still parses.
            if (mNumber.indexOf(".") <= -1) {
                mNumber += ".";
                if (".".equals(mNumber)) {
                    mNumber = "0.";
                }
            }
        } else if (n.length() > 0) {
            if (!mOnlyText) {
                // ignore extra zeros typed after a lone leading zero
                if (!(mNumber.equals("0") && (n.equals("0") || n.equals("00")))) {
                    // At the length limit the digit becomes empty, and the steps below still run
                    // with it; the point and decimals count toward the limit.
                    if (mNumber.length() >= mLength) {
                        n = "";
                    }
                    // A lone 0 is replaced by the next nonzero digit, so typing 0 then 5 gives
                    // "5", not "05".
                    if (mNumber.equals("0")) {
                        if (!n.equals("0") && !n.equals("00")) {
                            mNumber = "";
                        }
                    }
                    // Digits are appended only while fewer than two follow the point: for "1.2",
                    // index 1 >= 3-2, so "1.25" is allowed; for "1.25", index 1 < 4-2, so a third
                    // decimal is refused.
                    int index = mNumber.indexOf(".");
                    if (index == -1 || index >= mNumber.length() - 2) {
                        mNumber += n;
                    }
                }
            } else {
                // Text-only mode skips the zero and decimal rules and only caps the length.
                n = mNumber.length() < mLength ? n : "";
                mNumber += n;
            }
        }
        if (mMaxNumber > 0) {
            // A value over the maximum loses its last character: with max 50 and text "5", typing
            // 1 gives "51", which is cut back to "5".
            if (StringUtil.getDouble(mNumber) > mMaxNumber) {
                mNumber = mNumber.substring(0, mNumber.length() - 1);
            }
        }
        return mNumber;
    }

    public String getNumber() {
        return mNumber;
    }

    /**
     * Sets the text directly, without any keypad rule.
     */
    public void setNumber(String number) {
        mNumber = number;
    }

    public void clear() {
        mNumber = mDefaultStr;
    }

    /**
     * Text equal to the default text also counts as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(mNumber) || mNumber.equals(mDefaultStr);
    }

    public void setMaxNumber(double max) {
        mMaxNumber = max;
    }
}
