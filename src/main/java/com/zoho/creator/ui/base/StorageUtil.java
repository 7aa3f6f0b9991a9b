/*
 * Reads files and streams into bytes and bitmaps, and builds the storage path for a media field's
 * offline copy. downloadBitmapFromFile reads the whole file through readAll, then decodeBitmap
 * either decodes the bytes directly or first decodes only the bounds. In the second case
 * setSampleSize picks a power-of-two sample size and the bytes are decoded again with it.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StorageUtil {

    /** The longest side, in pixels, of a bitmap decoded scaled down. */
    public static final int SCALED_DOWN_SIDE = 1024;

    private StorageUtil() {
    }

    /** The image in the file, or null when there is none; scaleDown keeps at most SCALED_DOWN_SIDE pixels a side. */
    public static Bitmap downloadBitmapFromFile(File file, boolean scaleDown) {
        try {
            // A missing path or a directory gives null without opening anything. A read failure
            // also gives null, as does data BitmapFactory cannot decode.
            return file.isFile() ? decodeBitmap(readAll(new FileInputStream(file)), scaleDown, new BitmapFactory.Options()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Closes the stream it is given, even on failure, and holds the whole content in memory.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return out.toByteArray();
        }
    }

    /** Copies what is left of in to out; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * One options object serves both passes, so the bounds from the first decode feed
     * setSampleSize. The caller's options object is changed.
     */
    static Bitmap decodeBitmap(byte[] bytes, boolean scaleDown, BitmapFactory.Options options) {
        if (scaleDown) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            setSampleSize(options);
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static void setSampleSize(BitmapFactory.Options options) {
        // inJustDecodeBounds has to be cleared, or the second decode would again return only the
        // sizes and no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles until the longest side divided by the sample is at most 1024. A 3000x2000 image
        // tries 2 (1500), then 4 (750), and decodes at about 750x500; 1024 or less keeps 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > SCALED_DOWN_SIDE) {
            options.inSampleSize *= 2;
        }
    }

    /**
     * Where the device keeps the offline copy of a media field's file:
     * files/offline/{owner}/{app}/{report}/{field}/{file name}, the file name being the last part of urlString.
     */
    public static String getFilePathForMediaField(Context context, ZCField field, String urlString) {
        ZCReport report = ZOHOCreator.getBaseReportFromCurrentField(field);
        // With no '/', lastIndexOf gives -1 and the whole urlString is the file name; a trailing
        // '/' gives an empty name.
        String fileName = urlString.substring(urlString.lastIndexOf('/') + 1);
        return new File(context.getFilesDir(), "offline/" + report.getAppOwner() + "/" + report.getAppLinkName() + "/"
                + report.getComponentLinkName() + "/" + field.getFieldName() + "/" + fileName).getPath();
    }
}
