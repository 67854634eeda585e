package com.gardazo.ksherpospay.provider.loginhistory;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.gardazo.ksherpospay.provider.base.AbstractContentValues;

import java.util.Date;

/**
 * Content values wrapper for the {@code loginhistory} table.
 */
public class LoginhistoryContentValues extends AbstractContentValues {
    @Override
    public Uri uri() {
        return LoginhistoryColumns.CONTENT_URI;
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where The selection to use (can be {@code null}).
     */
    public int update(ContentResolver contentResolver, LoginhistorySelection where) {
        // A null selection sends neither a clause nor arguments, so the provider gets no filter at
        // all. The return value is the row count reported by the resolver.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param context The context whose content resolver is used.
     * @param where The selection to use (can be {@code null}).
     */
    public int update(Context context, LoginhistorySelection where) {
        // Same as the resolver overload, with the resolver taken from the context.
        return context.getContentResolver().update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Each put returns this, so calls can be chained before update or insert.
     */
    public LoginhistoryContentValues putUserId(String value) {
        if (value == null) {
            throw new IllegalArgumentException("userId must not be null");
        }
        mContentValues.put(LoginhistoryColumns.USER_ID, value);
        return this;
    }


    public LoginhistoryContentValues putUsername(String value) {
        if (value == null) {
            throw new IllegalArgumentException("username must not be null");
        }
        mContentValues.put(LoginhistoryColumns.USERNAME, value);
        return this;
    }


    public LoginhistoryContentValues putPassword(String value) {
        if (value == null) {
            throw new IllegalArgumentException("password must not be null");
        }
        mContentValues.put(LoginhistoryColumns.PASSWORD, value);
        return this;
    }


    /**
     * This is a primitive int, so there is no null check.
     */
    public LoginhistoryContentValues putUserType(int value) {
        mContentValues.put(LoginhistoryColumns.USER_TYPE, value);
        return this;
    }


    public LoginhistoryContentValues putLoginTime(Date value) {
        if (value == null) {
            throw new IllegalArgumentException("loginTime must not be null");
        }
        // Dates are stored as epoch milliseconds; for example, one second after the epoch stores
        // 1000. The long overload below must be given the same unit.
        mContentValues.put(LoginhistoryColumns.LOGIN_TIME, value.getTime());
        return this;
    }

    public LoginhistoryContentValues putLoginTime(long value) {
        mContentValues.put(LoginhistoryColumns.LOGIN_TIME, value);
        return this;
    }


    public LoginhistoryContentValues putCreateTime(Date value) {
        if (value == null) {
            throw new IllegalArgumentException("createTime must not be null");
        }
        mContentValues.put(LoginhistoryColumns.CREATE_TIME, value.getTime());
        return this;
    }

    public LoginhistoryContentValues putCreateTime(long value) {
        mContentValues.put(LoginhistoryColumns.CREATE_TIME, value);
        return this;
    }

}
