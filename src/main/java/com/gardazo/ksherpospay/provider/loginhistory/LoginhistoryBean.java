/*
 * Holds one login record in memory as a plain LoginhistoryModel. It can be filled three ways:
 * newInstance takes all seven values at once, copy reads them from any other model, and the nested
 * Builder sets them one by one. The setters, newInstance and the Builder reject null for the
 * string and date fields; copy and the no-argument constructor do not check them. The id and user
 * type are primitives with no check at all. Equality and hashing depend on the id alone.
 */
package com.gardazo.ksherpospay.provider.loginhistory;

import java.util.Date;

/**
 * 登录记录
 */
public class LoginhistoryBean implements LoginhistoryModel {

    /**
     * Row id. It stays 0 until set and is the only field that equals and hashCode read.
     */
    private long mId;

    private String mUserId;

    private String mUsername;

    private String mPassword;

    private Date mLoginTime;

    /**
     * Stored as a plain int with no range check; 0 until set.
     */
    private int mUserType;

    private Date mCreateTime;

    @Override
    public long getId() {
        return mId;
    }

    /**
     * 设置 _ID
     * @param _id
     */
    public void setId(long _id) {
        this.mId = _id;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    /**
     * 设置 user_id
     * @param user_id
     */
    public void setUserId(String user_id) {
        // Nulls are refused here, so a setter can never replace a valid value with null.
        if (user_id == null) {
            throw new IllegalArgumentException("userId must not be null");
        }
        this.mUserId = user_id;
    }

    @Override
    public String getUsername() {
        return mUsername;
    }

    /**
     * 设置 username
     * @param username
     */
    public void setUsername(String username) {
        if (username == null) {
            throw new IllegalArgumentException("username must not be null");
        }
        this.mUsername = username;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    /**
     * 设置 password
     * @param password
     */
    public void setPassword(String password) {
        if (password == null) {
            throw new IllegalArgumentException("password must not be null");
        }
        this.mPassword = password;
    }

    @Override
    public int getUserType() {
        return mUserType;
    }

    /**
     * 设置 user_type
     * @param user_type
     */
    public void setUserType(int user_type) {
        this.mUserType = user_type;
    }

    @Override
    public Date getLoginTime() {
        return mLoginTime;
    }

    /**
     * 设置 login_time
     * @param login_time
     */
    public void setLoginTime(Date login_time) {
        if (login_time == null) {
            throw new IllegalArgumentException("loginTime must not be null");
        }
        this.mLoginTime = login_time;
    }

    @Override
    public Date getCreateTime() {
        return mCreateTime;
    }

    /**
     * 设置 create_time
     * @param create_time
     */
    public void setCreateTime(Date create_time) {
        if (create_time == null) {
            throw new IllegalArgumentException("createTime must not be null");
        }
        this.mCreateTime = create_time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain bean
        // even with the same id. Two beans with the same id but different usernames or times are
        // equal.
        if (o == null || getClass() != o.getClass()) return false;
        LoginhistoryBean that = (LoginhistoryBean) o;
        return mId == that.mId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves. Id 5 gives 5; id 1L
        // << 32 gives 1 (high half 1, low half 0). This agrees with equals because both read only
        // mId.
        return (int) (mId ^ (mId >>> 32));
    }

    /**
     * All five object arguments are checked before the bean is allocated, so a null throws
     * IllegalArgumentException and no partly filled object escapes. The id and user type are taken
     * as given.
     */
    public static LoginhistoryBean newInstance(long _id, String user_id, String username, String password, int user_type, Date login_time, Date create_time) {
        if (user_id == null) {
            throw new IllegalArgumentException("userId must not be null");
        }
        if (username == null) {
            throw new IllegalArgumentException("username must not be null");
        }
        if (password == null) {
            throw new IllegalArgumentException("password must not be null");
        }
        if (login_time == null) {
            throw new IllegalArgumentException("loginTime must not be null");
        }
        if (create_time == null) {
            throw new IllegalArgumentException("createTime must not be null");
        }
        LoginhistoryBean res = new LoginhistoryBean();
        res.mId = _id;
        res.mUserId = user_id;
        res.mUsername = username;
        res.mPassword = password;
        res.mUserType = user_type;
        res.mLoginTime = login_time;
        res.mCreateTime = create_time;
        return res;
    }

    /**
     * Copies field by field through the getters with no null checks, so it keeps whatever the
     * source returns. When the source is a LoginhistoryCursor, a null column surfaces instead as
     * that cursor's NullPointerException.
     */
    public static LoginhistoryBean copy(LoginhistoryModel other) {
        LoginhistoryBean res = new LoginhistoryBean();
        res.mId = other.getId();
        res.mUserId = other.getUserId();
        res.mUsername = other.getUsername();
        res.mPassword = other.getPassword();
        res.mUserType = other.getUserType();
        res.mLoginTime = other.getLoginTime();
        res.mCreateTime = other.getCreateTime();
        return res;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The single bean being filled. build returns this same object, so setters called after
         * build change the bean already handed out, and a second build returns it again.
         */
        private LoginhistoryBean mRes;

        public Builder() {
            mRes = new LoginhistoryBean();
        }

        public Builder id(long id) {
            mRes.mId = id;
            return this;
        }

        public Builder userId(String userId) {
            if (userId == null) {
                throw new IllegalArgumentException("userId must not be null");
            }
            mRes.mUserId = userId;
            return this;
        }

        public Builder username(String username) {
            if (username == null) {
                throw new IllegalArgumentException("username must not be null");
            }
            mRes.mUsername = username;
            return this;
        }

        public Builder password(String password) {
            if (password == null) {
                throw new IllegalArgumentException("password must not be null");
            }
            mRes.mPassword = password;
            return this;
        }

        public Builder userType(int userType) {
            mRes.mUserType = userType;
            return this;
        }

        public Builder loginTime(Date loginTime) {
            if (loginTime == null) {
                throw new IllegalArgumentException("loginTime must not be null");
            }
            mRes.mLoginTime = loginTime;
            return this;
        }

        public Builder createTime(Date createTime) {
            if (createTime == null) {
                throw new IllegalArgumentException("createTime must not be null");
            }
            mRes.mCreateTime = createTime;
            return this;
        }

        /**
         * Re-checks only the object fields. Each setter already refuses null, so this catches
         * fields that were never set; id and user type fall back to 0 if their setters were
         * skipped.
         */
        public LoginhistoryBean build() {
            if (mRes.mUserId == null) {
                throw new IllegalArgumentException("userId must not be null");
            }
            if (mRes.mUsername == null) {
                throw new IllegalArgumentException("username must not be null");
            }
            if (mRes.mPassword == null) {
                throw new IllegalArgumentException("password must not be null");
            }
            if (mRes.mLoginTime == null) {
                throw new IllegalArgumentException("loginTime must not be null");
            }
            if (mRes.mCreateTime == null) {
                throw new IllegalArgumentException("createTime must not be null");
            }
            return mRes;
        }
    }

}
