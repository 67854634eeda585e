/*
 * Wraps an Android Cursor so its loginhistory rows can be read through LoginhistoryModel, for
 * example by LoginhistoryBean.copy. Each getter fetches its column by name through an inherited
 * helper that may return null. It then throws a NullPointerException naming the column when the
 * value is null, so callers never receive null from this type. LoginhistorySelection.query creates
 * one around each non-null result.
 */
package com.gardazo.ksherpospay.provider.loginhistory;

import android.database.Cursor;

import com.gardazo.ksherpospay.provider.base.AbstractCursor;

import java.util.Date;

/**
 * Cursor wrapper for the {@code loginhistory} table.
 */
public class LoginhistoryCursor extends AbstractCursor implements LoginhistoryModel {
    public LoginhistoryCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getId() {
        // Read as a boxed Long so a null column can be caught here. Returning it unchecked would
        // unbox null and fail without saying which column was empty.
        Long res = getLongOrNull(LoginhistoryColumns._ID);
        if (res == null) {
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        }
        return res;
    }


    @Override
    public String getUserId() {
        String res = getStringOrNull(LoginhistoryColumns.USER_ID);
        if (res == null) {
            throw new NullPointerException("The value of 'user_id' in the database was null, which is not allowed according to the model definition");
        }
        return res;
    }


    @Override
    public String getUsername() {
        String res = getStringOrNull(LoginhistoryColumns.USERNAME);
        if (res == null) {
            throw new NullPointerException("The value of 'username' in the database was null, which is not allowed according to the model definition");
        }
        return res;
    }


    @Override
    public String getPassword() {
        String res = getStringOrNull(LoginhistoryColumns.PASSWORD);
        if (res == null) {
            throw new NullPointerException("The value of 'password' in the database was null, which is not allowed according to the model definition");
        }
        return res;
    }


    @Override
    public int getUserType() {
        // Same pattern for the int column: the null check comes before the automatic unboxing in
        // the return.
        Integer res = getIntegerOrNull(LoginhistoryColumns.USER_TYPE);
        if (res == null) {
            throw new NullPointerException("The value of 'user_type' in the database was null, which is not allowed according to the model definition");
        }
        return res;
    }


    @Override
    public Date getLoginTime() {
        // A null login_time is reported here rather than returned, which keeps the non-null Date
        // promised by the model.
        Date res = getDateOrNull(LoginhistoryColumns.LOGIN_TIME);
        if (res == null) {
            throw new NullPointerException("The value of 'login_time' in the database was null, which is not allowed according to the model definition");
        }
        return res;
    }


    @Override
    public Date getCreateTime() {
        Date res = getDateOrNull(LoginhistoryColumns.CREATE_TIME);
        if (res == null) {
            throw new NullPointerException("The value of 'create_time' in the database was null, which is not allowed according to the model definition");
        }
        return res;
    }

}
