/*
 * Static helpers over one private SharedPreferences file, APP_PREFS. It stores the capture image
 * format, the one-time device-info flag, the main button colour and the bubble icon type. Each
 * setter uses apply(), which queues the disk write while readers in the same process see the new
 * value at once.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
    }

    public enum FormatSaveType {JPG, PNG, WEBP}

    public static void saveImageSaveType(Context context, FormatSaveType type) {
        getPref(context).edit().putString("img_type", type.toString()).apply();
    }

    public static FormatSaveType getImageType(Context context) {
        // The enum is stored by toString as "JPG", "PNG" or "WEBP" and lowercased here before
        // matching. For example, "WEBP" becomes "webp" and maps to WEBP. A missing key reads as
        // "png", and any unknown value falls back to PNG.
        String type = getPref(context).getString("img_type", "png").toLowerCase();
        switch (type) {
            case "jpg":
                return FormatSaveType.JPG;
            case "png":
                return FormatSaveType.PNG;
            case "webp":
                return FormatSaveType.WEBP;
        }
        return FormatSaveType.PNG;
    }

    public static void savePutInfo(Context context, boolean isPut) {
        getPref(context).edit().putBoolean("PUT_INFO", isPut).apply();
    }

    public static boolean getPutInfo(Context context) {
        return getPref(context).getBoolean("PUT_INFO", false);
    }

    /**
     * 0 is the value when nothing was saved. MainActivity's colour switch acts only on 1 to 5.
     */
    public static int getButtonColor(Context context) {
        return getPref(context).getInt("button_color", 0);
    }

    public static void saveButtonColor(Context context, int type) {
        getPref(context).edit().putInt("button_color", type).apply();
    }

    public static int getButtonType(Context context) {
        return getPref(context).getInt("button_type", 0);
    }

    public static void saveButtonType(Context context, int type) {
        getPref(context).edit().putInt("button_type", type).apply();
    }

    /**
     * Removes the two keys with two separate editors, each applied on its own.
     */
    public static void removeAds(Context context){
        getPref(context).edit().remove("bannerId").apply();
        getPref(context).edit().remove("interId").apply();
    }

}
