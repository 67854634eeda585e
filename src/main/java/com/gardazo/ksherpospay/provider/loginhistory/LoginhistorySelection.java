/*
 * Builds a filter and sort order over the loginhistory table through chained calls, then runs it
 * as a content resolver query. Each filter or order method passes a column name and values to an
 * inherited helper and returns this, so calls chain. query passes uri(), sel(), args() and order()
 * to ContentResolver.query and wraps a non-null result in LoginhistoryCursor. Filters and ordering
 * must be added before query is called, since query reads the state built up to that point.
 */
package com.gardazo.ksherpospay.provider.loginhistory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.gardazo.ksherpospay.provider.base.AbstractSelection;

import java.util.Date;

/**
 * Selection for the {@code loginhistory} table.
 */
public class LoginhistorySelection extends AbstractSelection<LoginhistorySelection> {
    @Override
    protected Uri baseUri() {
        // Base URI behind the inherited uri() that every query uses; LoginhistoryContentValues
        // writes to the same constant.
        return LoginhistoryColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code LoginhistoryCursor} object, which is positioned before the first entry, or null.
     */
    public LoginhistoryCursor query(ContentResolver contentResolver, String[] projection) {
        // The projection may be null to request all columns. A null result from the resolver,
        // which ContentResolver.query allows, is returned as null rather than wrapped, so callers
        // must check it before reading rows.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), order());
        if (cursor == null) {
            return null;
        }
        return new LoginhistoryCursor(cursor);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @return A {@code LoginhistoryCursor} object, which is positioned before the first entry, or null.
     */
    public LoginhistoryCursor query(ContentResolver contentResolver) {
        // Passing a null projection asks for every column.
        return query(contentResolver, null);
    }

    public LoginhistoryCursor query(Context context, String[] projection) {
        // Same as the ContentResolver overload, but takes the resolver from the context.
        Cursor cursor = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        if (cursor == null) {
            return null;
        }
        return new LoginhistoryCursor(cursor);
    }

    public LoginhistoryCursor query(Context context) {
        return query(context, null);
    }

    public LoginhistorySelection id(long... value) {
        // The id column is written table-qualified as loginhistory._id, while the other filters
        // use bare names. The primitive longs are boxed by toObjectArray because the helper takes
        // objects. Several ids may be given in one call, e.g. id(3, 7).
        addEquals("loginhistory._id", toObjectArray(value));
        return this;
    }

    public LoginhistorySelection idNot(long... value) {
        // Excludes each listed id, using the same qualified column name.
        addNotEquals("loginhistory._id", toObjectArray(value));
        return this;
    }

    public LoginhistorySelection orderById(boolean desc) {
        // The sort key is table-qualified too, matching the id filters.
        orderBy("loginhistory._id", desc);
        return this;
    }

    public LoginhistorySelection orderById() {
        // Ascending when no direction is given.
        return orderById(false);
    }

    public LoginhistorySelection userId(String... value) {
        // String varargs go straight to the helper without boxing.
        addEquals("user_id", value);
        return this;
    }

    public LoginhistorySelection userIdNot(String... value) {
        addNotEquals("user_id", value);
        return this;
    }

    public LoginhistorySelection userIdLike(String... value) {
        // The Like, Contains, StartsWith and EndsWith variants differ only in which inherited
        // helper receives the column and values.
        addLike("user_id", value);
        return this;
    }

    public LoginhistorySelection userIdContains(String... value) {
        addContains("user_id", value);
        return this;
    }

    public LoginhistorySelection userIdStartsWith(String... value) {
        addStartsWith("user_id", value);
        return this;
    }

    public LoginhistorySelection userIdEndsWith(String... value) {
        addEndsWith("user_id", value);
        return this;
    }

    public LoginhistorySelection orderByUserId(boolean desc) {
        orderBy("user_id", desc);
        return this;
    }

    public LoginhistorySelection orderByUserId() {
        // Calls orderBy directly with false instead of delegating as orderById() does; the
        // resulting ascending order is the same.
        orderBy("user_id", false);
        return this;
    }

    public LoginhistorySelection username(String... value) {
        // Same set of string filters as user_id, applied to the username column.
        addEquals("username", value);
        return this;
    }

    public LoginhistorySelection usernameNot(String... value) {
        addNotEquals("username", value);
        return this;
    }

    public LoginhistorySelection usernameLike(String... value) {
        addLike("username", value);
        return this;
    }

    public LoginhistorySelection usernameContains(String... value) {
        addContains("username", value);
        return this;
    }

    public LoginhistorySelection usernameStartsWith(String... value) {
        addStartsWith("username", value);
        return this;
    }

    public LoginhistorySelection usernameEndsWith(String... value) {
        addEndsWith("username", value);
        return this;
    }

    public LoginhistorySelection orderByUsername(boolean desc) {
        orderBy("username", desc);
        return this;
    }

    public LoginhistorySelection orderByUsername() {
        orderBy("username", false);
        return this;
    }

    public LoginhistorySelection password(String... value) {
        // The password column gets the same string filters and ordering as the other text columns.
        addEquals("password", value);
        return this;
    }

    public LoginhistorySelection passwordNot(String... value) {
        addNotEquals("password", value);
        return this;
    }

    public LoginhistorySelection passwordLike(String... value) {
        addLike("password", value);
        return this;
    }

    public LoginhistorySelection passwordContains(String... value) {
        addContains("password", value);
        return this;
    }

    public LoginhistorySelection passwordStartsWith(String... value) {
        addStartsWith("password", value);
        return this;
    }

    public LoginhistorySelection passwordEndsWith(String... value) {
        addEndsWith("password", value);
        return this;
    }

    public LoginhistorySelection orderByPassword(boolean desc) {
        orderBy("password", desc);
        return this;
    }

    public LoginhistorySelection orderByPassword() {
        orderBy("password", false);
        return this;
    }

    public LoginhistorySelection userType(int... value) {
        // The int values are boxed into an object array before reaching the helper, so userType(1,
        // 2) passes two boxed values.
        addEquals("user_type", toObjectArray(value));
        return this;
    }

    public LoginhistorySelection userTypeNot(int... value) {
        addNotEquals("user_type", toObjectArray(value));
        return this;
    }

    public LoginhistorySelection userTypeGt(int value) {
        // The range filters take a single value each, unlike the varargs equality filters.
        addGreaterThan("user_type", value);
        return this;
    }

    public LoginhistorySelection userTypeGtEq(int value) {
        addGreaterThanOrEquals("user_type", value);
        return this;
    }

    public LoginhistorySelection userTypeLt(int value) {
        addLessThan("user_type", value);
        return this;
    }

    public LoginhistorySelection userTypeLtEq(int value) {
        addLessThanOrEquals("user_type", value);
        return this;
    }

    public LoginhistorySelection orderByUserType(boolean desc) {
        orderBy("user_type", desc);
        return this;
    }

    public LoginhistorySelection orderByUserType() {
        orderBy("user_type", false);
        return this;
    }

    public LoginhistorySelection loginTime(Date... value) {
        // Two equality overloads exist. This one takes Date objects; the long overload below takes
        // raw values such as the epoch milliseconds that LoginhistoryContentValues stores through
        // getTime().
        addEquals("login_time", value);
        return this;
    }

    public LoginhistorySelection loginTimeNot(Date... value) {
        addNotEquals("login_time", value);
        return this;
    }

    /**
     * Only equality has a raw long form; loginTimeNot and the range filters accept Date only.
     */
    public LoginhistorySelection loginTime(long... value) {
        addEquals("login_time", toObjectArray(value));
        return this;
    }

    public LoginhistorySelection loginTimeAfter(Date value) {
        // After and Before go to the strict greater-than and less-than helpers; the Eq variants
        // include the bound.
        addGreaterThan("login_time", value);
        return this;
    }

    public LoginhistorySelection loginTimeAfterEq(Date value) {
        addGreaterThanOrEquals("login_time", value);
        return this;
    }

    public LoginhistorySelection loginTimeBefore(Date value) {
        addLessThan("login_time", value);
        return this;
    }

    public LoginhistorySelection loginTimeBeforeEq(Date value) {
        addLessThanOrEquals("login_time", value);
        return this;
    }

    public LoginhistorySelection orderByLoginTime(boolean desc) {
        // Descending when desc is true, otherwise ascending.
        orderBy("login_time", desc);
        return this;
    }

    public LoginhistorySelection orderByLoginTime() {
        orderBy("login_time", false);
        return this;
    }

    public LoginhistorySelection createTime(Date... value) {
        // The create_time filters mirror the login_time ones method for method.
        addEquals("create_time", value);
        return this;
    }

    public LoginhistorySelection createTimeNot(Date... value) {
        addNotEquals("create_time", value);
        return this;
    }

    public LoginhistorySelection createTime(long... value) {
        // Raw long form, for equality only.
        addEquals("create_time", toObjectArray(value));
        return this;
    }

    public LoginhistorySelection createTimeAfter(Date value) {
        // Strict bound; createTimeAfterEq includes the given time.
        addGreaterThan("create_time", value);
        return this;
    }

    public LoginhistorySelection createTimeAfterEq(Date value) {
        addGreaterThanOrEquals("create_time", value);
        return this;
    }

    public LoginhistorySelection createTimeBefore(Date value) {
        addLessThan("create_time", value);
        return this;
    }

    public LoginhistorySelection createTimeBeforeEq(Date value) {
        addLessThanOrEquals("create_time", value);
        return this;
    }

    public LoginhistorySelection orderByCreateTime(boolean desc) {
        // Descending when desc is true.
        orderBy("create_time", desc);
        return this;
    }

    public LoginhistorySelection orderByCreateTime() {
        // Ascending shortcut for the same column.
        orderBy("create_time", false);
        return this;
    }
}
