/*
 * Holds one name in Chinese, English and Thai; Lang chooses among them.
 */
package com.gardazo.ksherpospay.network.entity.order;

/**
 * Name in three languages
 *
 */
public class Name3Lang
{
    public static enum Lang
    {
        CN,EN,TH,
    }

    public String cn;
    public String en;
    public String th;
}
