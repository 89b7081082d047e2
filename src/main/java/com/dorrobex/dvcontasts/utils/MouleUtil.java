package com.dorrobex.dvcontasts.utils;

import android.graphics.Bitmap;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MouleUtil {

    /**
     * Answers the call's error: status false, and the message under "msg".
     */
    public static void error(UZModuleContext moduleContext, String msg) {
        try {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            ret.put("status", false);
            err.put("msg", msg);
            moduleContext.error(ret, err, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the image as a PNG file under the engine's external storage path; returns its path,
     * or null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        try {
            File dir = new File(UZUtility.getExternaStoragePath(), "contacts");
            dir.mkdirs();
            File file = File.createTempFile("photo", ".png", dir);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
