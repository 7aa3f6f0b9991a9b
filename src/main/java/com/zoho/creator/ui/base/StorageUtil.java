package com.zoho.creator.ui.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.zoho.creator.framework.model.components.form.ZCField;

import java.io.File;

public final class StorageUtil {

    private StorageUtil() {
    }

    public static Bitmap downloadBitmapFromFile(File file, boolean scaleDown) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }

    public static String getFilePathForMediaField(Context context, ZCField field, String urlString) {
        throw new UnsupportedOperationException("NOT_YET_WRITTEN: issue 7");
    }
}
