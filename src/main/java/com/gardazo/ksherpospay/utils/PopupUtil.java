/*
 * Makes a PopupMenu show its item icons: on Android 10 and later through the public setter, on
 * older systems by reflection into the menu's private "mPopup" helper.
 */
package com.gardazo.ksherpospay.utils;

import android.os.Build;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 强制显示PopupMenu图标
 */
public class PopupUtil {
    /**
     * 设置强制显示PopupMenu图标
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 以上通过以下方法
            popupMenu.setForceShowIcon(true);
        } else {
            // Android 10 以下通过反射
            setForceShowIconInternal(popupMenu);
        }
    }

    /**
     * Any reflection failure, such as a missing field or method, is printed and swallowed, and the
     * menu is left unchanged.
     */
    private static void setForceShowIconInternal(PopupMenu popupMenu) {

        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    // The method is looked up on the helper's runtime class, because its type is
                    // not known at compile time.
                    Class<?> clazz = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = clazz.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
