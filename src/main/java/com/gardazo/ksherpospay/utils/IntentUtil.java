/*
 * Builds a pick intent for one image from external media storage; the caller starts it for a
 * result and reads the chosen content URI.
 */
package com.gardazo.ksherpospay.utils;

import android.content.Intent;
import android.provider.MediaStore;

public class IntentUtil {

    /**
     * Picks one image from the gallery.
     */
    public static Intent getImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }
}
