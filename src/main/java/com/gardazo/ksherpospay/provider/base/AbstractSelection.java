/*
 * Base for typed selection builders that produce the selection string, argument array and sort
 * order a ContentResolver query takes. Subclasses call the protected add methods. Each call
 * appends one condition, joined to earlier ones by startCondition, and pushes its values in the
 * same order as their "?" placeholders. sel, args and order give null when nothing was added, so a
 * query without filters covers the whole table.
 */
package com.gardazo.ksherpospay.provider.base;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds a WHERE clause with "?" arguments and an ORDER BY; conditions added one after another are
 * joined with AND. Dates are compared as epoch milliseconds.
 */
public abstract class AbstractSelection<T extends AbstractSelection<?>> {
    /**
     * These builders grow with each call and are never cleared, so one instance keeps every
     * condition added to it.
     */
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();
    private final StringBuilder mOrderBy = new StringBuilder();

    protected abstract Uri baseUri();

    public Uri uri() {
        return baseUri();
    }

    public String sel() {
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    public String[] args() {
        return mSelectionArgs.isEmpty() ? null : mSelectionArgs.toArray(new String[0]);
    }

    public String order() {
        return mOrderBy.length() > 0 ? mOrderBy.toString() : null;
    }

    /**
     * One value gives "=", several give "IN (...)", a null value gives "IS NULL".
     */
    protected void addEquals(String column, Object[] value) {
        addIn(column, value, "=", " IN (", " IS NULL");
    }

    protected void addNotEquals(String column, Object[] value) {
        addIn(column, value, "<>", " NOT IN (", " IS NOT NULL");
    }

    private void addIn(String column, Object[] value, String op, String in, String nullOp) {
        startCondition();
        mSelection.append(column);
        // A null array and an array holding one null element both produce the null test.
        if (value == null || value.length == 1 && value[0] == null) {
            mSelection.append(nullOp);
        } else if (value.length == 1) {
            mSelection.append(op).append('?');
            mSelectionArgs.add(valueOf(value[0]));
        } else {
            mSelection.append(in);
            for (int i = 0; i < value.length; i++) {
                mSelection.append(i > 0 ? ",?" : "?");
                mSelectionArgs.add(valueOf(value[i]));
            }
            mSelection.append(')');
        }
    }

    protected void addLike(String column, String[] values) {
        addLikes(column, values, "", "");
    }

    protected void addContains(String column, String[] values) {
        addLikes(column, values, "%", "%");
    }

    protected void addStartsWith(String column, String[] values) {
        addLikes(column, values, "", "%");
    }

    protected void addEndsWith(String column, String[] values) {
        addLikes(column, values, "%", "");
    }

    /**
     * Any of the values may match: "(col LIKE ? OR col LIKE ?)".
     */
    private void addLikes(String column, String[] values, String before, String after) {
        startCondition();
        mSelection.append('(');
        // e.g. addStartsWith("name", {"ab","cd"}) appends (name LIKE ? OR name LIKE ?) with args
        // "ab%","cd%"; the parentheses keep the ORs from mixing with the surrounding ANDs.
        for (int i = 0; i < values.length; i++) {
            mSelection.append(i > 0 ? " OR " : "").append(column).append(" LIKE ?");
            mSelectionArgs.add(before + values[i] + after);
        }
        mSelection.append(')');
    }

    protected void addGreaterThan(String column, Object value) {
        addCompare(column, ">", value);
    }

    protected void addGreaterThanOrEquals(String column, Object value) {
        addCompare(column, ">=", value);
    }

    protected void addLessThan(String column, Object value) {
        addCompare(column, "<", value);
    }

    protected void addLessThanOrEquals(String column, Object value) {
        addCompare(column, "<=", value);
    }

    private void addCompare(String column, String op, Object value) {
        startCondition();
        // No spaces are put around the operator: addGreaterThan("amount", 5) appends amount>? with
        // arg "5".
        mSelection.append(column).append(op).append('?');
        mSelectionArgs.add(valueOf(value));
    }

    private void startCondition() {
        // Only the first condition skips the AND, so every later condition narrows the result
        // further.
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
    }

    private static String valueOf(Object value) {
        // Dates become their epoch milliseconds so they compare with the stored longs; every other
        // value goes through String.valueOf, which turns a null into "null".
        return value instanceof Date ? String.valueOf(((Date) value).getTime()) : String.valueOf(value);
    }

    /**
     * Boxes primitive arrays so that subclasses can pass varargs ids to addEquals or addNotEquals.
     */
    protected Object[] toObjectArray(long... array) {
        Object[] res = new Object[array.length];
        for (int i = 0; i < array.length; i++) {
            res[i] = array[i];
        }
        return res;
    }

    protected Object[] toObjectArray(int... array) {
        Object[] res = new Object[array.length];
        for (int i = 0; i < array.length; i++) {
            res[i] = array[i];
        }
        return res;
    }

    @SuppressWarnings("unchecked")
    public T orderBy(String order, boolean desc) {
        // Each call adds another sort key after a comma, e.g. orderBy("date", true) then
        // orderBy("id", false) gives "date DESC, id".
        if (mOrderBy.length() > 0) {
            mOrderBy.append(", ");
        }
        mOrderBy.append(order);
        if (desc) {
            mOrderBy.append(" DESC");
        }
        // The unchecked cast returns the subclass type so that calls can be chained; it holds as
        // long as each subclass names itself as T.
        return (T) this;
    }
}
