package com.gardazo.ksherpospay.provider.loginhistory;

import com.gardazo.ksherpospay.provider.base.BaseModel;

import java.util.Date;

/**
 * 登录记录
 */
public interface LoginhistoryModel extends BaseModel {

    /**
     * Get the {@code _id} value.
     */
    long getId();

    /**
     * Get the {@code user_id} value.
     * Cannot be {@code null}.
     */
    String getUserId();

    /**
     * Get the {@code username} value.
     * Cannot be {@code null}.
     */
    String getUsername();

    /**
     * Get the {@code password} value.
     * Cannot be {@code null}.
     */
    String getPassword();

    /**
     * Get the {@code user_type} value.
     */
    int getUserType();

    /**
     * Get the {@code login_time} value.
     * Cannot be {@code null}.
     */
    Date getLoginTime();

    /**
     * Get the {@code create_time} value.
     * Cannot be {@code null}.
     */
    Date getCreateTime();
}
