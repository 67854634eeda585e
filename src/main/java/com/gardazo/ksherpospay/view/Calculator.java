/*
 * Keypad view whose buttons are bound by ButterKnife to the click handlers below. Digits build
 * currentNumber. Each operator key moves that number and the operator into expList and folds it
 * into result strictly left to right, with no precedence, so 2+3x4 gives 20. Percent divides the
 * operand by 100 and applies it with the operator before it. Every key ends in dispatch, which
 * reports the expression text and the value to the listener.
 */
package com.gardazo.ksherpospay.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gardazo.ksherpospay.utils.StringUtil;
import com.ksher.ksherboss.pro.R;

import java.util.ArrayList;
import java.util.List;

public class Calculator extends FrameLayout {

    private OnCalculatorListener onCalculatorListener;
    /**
     * Tokens in pairs, operand then operator, e.g. ["2", "+", "3", "x"]; replacing the last
     * operator keeps the pairing.
     */
    private List<String> expList = new ArrayList<>();
    // a + b => |lastNumber|  + lastOp + |currentNumber|
    private String currentNumber = "";
    private String lastNumber = "";

    // result = lastResult + lastOp + currentNumber
    private String result = "";
    /**
     * Result from before the percent key applied the current operand; doCalc(true) leaves it
     * untouched.
     */
    private String lastResult = "";
    /**
     * View id of the pending operator: 0 after equals or clear, R.id.percent right after a
     * percent.
     */
    private int lastOp = 0;

    public Calculator(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_calulator, this, false);
        ButterKnife.bind(this, view);
        addView(view);
    }


    @OnClick(R.id.op_calc)
    public void onCalcClick(View view) {
        // After a percent the result already includes the operand, so equals does not apply it
        // again; it only falls back to currentNumber when there is no result or no operator yet.
        if (lastOp == R.id.percent) {//last op is % ,then is equal,to show result
            if (TextUtils.isEmpty(result) || expList.size() <= 0) {
                result = currentNumber;
            }
        } else {
            // Applies the pending operator: a result of "5.0" with multiply and "4" gives "20.0".
            // Once lastOp is 0, a repeated equals leaves the result unchanged.
            doCalc(false);
            lastOp = 0; // equal
        }
        dispatch();
    }

    @OnClick({R.id.op_mul, R.id.op_div, R.id.op_add, R.id.op_sub, R.id.percent})
    public void onOpClick(View view) {
        String op = "";
        switch (view.getId()) {
            case R.id.op_add:
                op = "+";
                break;
            case R.id.op_sub:
                op = "-";
                break;
            case R.id.op_mul:
                op = "x";
                break;
            case R.id.op_div:
                op = "÷";
                break;
            case R.id.percent:
                op = "%";

                break;
        }

        if (op.equals("%")) {// if have % op, we don't want repeat click .
            if (lastOp == R.id.percent) return;
            // Example: 200 + 50 % turns currentNumber into "0.5", resets result to lastResult
            // "200" and applies the pending add, giving "200.5", while the expression reads
            // "200+0.5".
            if (!TextUtils.isEmpty(currentNumber)) {
                double cur = StringUtil.getDouble(getRealNumber(currentNumber));
                cur = cur / 100;
                currentNumber = Double.toString(cur);

                if (!TextUtils.isEmpty(result)) {
                    result = lastResult;
                }
                doCalc(true);
                lastOp = view.getId();
            }
        } else {
            if (expList.size() > 0) {
                String lastSuffix = expList.get(expList.size() - 1);
                if (TextUtils.isEmpty(currentNumber) && ("+".equals(lastSuffix) || "-".equals(lastSuffix) || "x".equals(lastSuffix) || "÷".equals(lastSuffix))) {
                    // repeat click op ,change op x,-,+,÷
                    expList.remove(expList.size() - 1);
                    expList.add(op);
                    lastOp = view.getId();
                    dispatch();
                    return;
                }
            }
            // The pending operator is applied first. After a percent, lastOp is R.id.percent,
            // which exp treats as no operation, so the percented operand is not added twice.
            doCalc(false);

            // With no digits typed, an empty operand is stored, so pressing + first gives the
            // expression "+".
            expList.add(currentNumber);
            expList.add(op);
            lastNumber = currentNumber;

            lastOp = view.getId();
            currentNumber = "";
        }


        dispatch();
    }

    private String exp(String a, String b, int opId) {
        // lastOp 0 (after equals or clear) returns the current result and ignores a and b.
        if (opId <= 0) {
            return result;
        }
        double dA = StringUtil.getDouble(a);
        double dB = StringUtil.getDouble(b);

        double result = dA;
        switch (opId) {
            case R.id.op_add:
                result = dA + dB;
                break;
            case R.id.op_sub:
                result = dA - dB;
                break;
            case R.id.op_mul:
                result = dA * dB;
                break;
            case R.id.op_div:
                // Double division: a zero divisor gives "Infinity", "-Infinity" or "NaN" as the
                // result text.
                result = dA / dB;
                break;
            default:
                // Any other id, such as R.id.percent, leaves the result unchanged; the local
                // result shadows the field, hence this.result.
                return this.result;
        }
        return Double.toString(result);
    }

    private void doCalc(boolean keepLast) {

        // Parentheses from a negated operand are stripped and a lone "-" counts as "0", e.g.
        // "(-3)" is used as "-3".
        String cur = getRealNumber(currentNumber);
        String last = getRealNumber(lastNumber);

        // The first operand becomes the result as typed; each later one is folded in with lastOp.
        if (!TextUtils.isEmpty(cur)) {
            if (!TextUtils.isEmpty(result)) {
                result = exp(result, cur, lastOp);
            } else {
                result = cur;
            }
        } else {
            if (!TextUtils.isEmpty(last) && !TextUtils.isEmpty(cur)) {
                result = exp(last, cur, lastOp);
            }
        }

        // keepLast is true only from the percent key, so lastResult keeps the value from before
        // the percent was applied.
        if (!keepLast) {
            lastResult = result;
        }
    }

    @OnClick({R.id.clear})
    public void onActionClick(View view) {
        switch (view.getId()) {
            case R.id.clear:
                clear();
                break;
        }
        dispatch();
    }

    @OnClick({R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.dot, R.id.sign_change})
    public void onNumClick(View view) {
        String num = "";
        switch (view.getId()) {
            case R.id.num_0:
                num = "0";
                break;
            case R.id.num_1:
                num = "1";
                break;
            case R.id.num_2:
                num = "2";
                break;
            case R.id.num_3:
                num = "3";
                break;
            case R.id.num_4:
                num = "4";
                break;
            case R.id.num_5:
                num = "5";
                break;
            case R.id.num_6:
                num = "6";
                break;
            case R.id.num_7:
                num = "7";
                break;
            case R.id.num_8:
                num = "8";
                break;
            case R.id.num_9:
                num = "9";
                break;
            case R.id.dot:
                num = ".";
                break;
            case R.id.sign_change:
                num = "-";
                break;
        }

        // A second "0" is ignored only when the operand is exactly "0", and a second dot anywhere
        // in it; other digits append, so "0" then "5" gives "05".
        if (currentNumber.equals("0") && num.equals("0")) ;
        else if (currentNumber.contains(".") && num.equals(".")) ;
        else if (num.equals("-")) {
            // Before any operator the sign is a plain prefix ("5" to "-5"). After one it is
            // wrapped, so the expression reads "3+(-5)". Pressing the key again strips the sign
            // and parentheses.
            if (!currentNumber.contains("-")) {
                currentNumber = expList.size() <= 1 ? "-" + currentNumber : "(-" + currentNumber + ")";
            } else {
                currentNumber = expList.size() <= 1 ? currentNumber.replace("-", "") : currentNumber.replace("(-", "").replace(")", "");
            }
        } else {
            currentNumber = currentNumber + num;
        }
        dispatch();
    }


    public String getExp() {
        String exp = "";
        for (int i = 0; i < expList.size(); i++) {
            exp += expList.get(i);
        }
        return exp + currentNumber;
    }

    /**
     * A bare "-" comes from pressing the sign key before any digit, and is read as "0".
     */
    public String getRealNumber(String number) {
        String real = number.replace("(", "");
        real = real.replace(")", "");
        return "-".equals(real) ? "0" : real;
    }

    /**
     * An empty or lone "." result is shown as "0"; otherwise the result text is returned as is,
     * e.g. "20.0".
     */
    public String getValue() {
        if (TextUtils.isEmpty(result) || ".".equals(result))
            return "0";
        else
            return result;
    }

    private void dispatch() {
        if (onCalculatorListener != null)
            onCalculatorListener.onCalc(getExp(), getValue());
    }

    /**
     * Resets every field, including lastOp to 0, then notifies the listener with an empty
     * expression and "0".
     */
    public void clear() {
        expList.clear();
        currentNumber = "";
        lastNumber = "";
        result = "";
        lastResult = "";
        lastOp = 0;

        dispatch();
    }

    public void setOnCalculatorListener(OnCalculatorListener onCalculatorListener) {
        this.onCalculatorListener = onCalculatorListener;
    }

    public interface OnCalculatorListener {
        void onCalc(String exp, String result);
    }

}
