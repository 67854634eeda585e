/*
 * Enumerates the three refund modes, uses their lower-case names as their text form, and maps each
 * mode to a localized label through Android string resources.
 */
package com.gardazo.ksherpospay.network.entity;

import android.content.Context;

import com.ksher.ksherboss.pro.R;

/**
 * Refund mode
 *
 */
public enum RefundMode
{
    NOT("not"),
    AUDIT("audit"),
    BALANCE("balance"),
    ;

    private RefundMode(String modeName)
    {
        this.name = modeName;
    }

    private String name;

    /**
     * Returns the lower-case wire name, e.g. "audit" for AUDIT, rather than the constant name, so
     * name() and toString() differ.
     */
    @Override
    public String toString()
    {
        return name;
    }


    /**
     * Picks the label by comparing this constant's name with each constant's toString; the empty
     * string is returned only when none of them matches.
     */
    public String toDisplayString(Context context)
    {
        if (NOT.toString().equals(name))
        {
            return context.getString(R.string.refund_mode_not);
        }
        if (AUDIT.toString().equals(name))
        {
            return context.getString(R.string.refund_mode_audit);
        }
        if (BALANCE.toString().equals(name))
        {
            return context.getString(R.string.refund_mode_balance);
        }
        return "";
    }
}
