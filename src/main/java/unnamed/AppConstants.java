/*
 * Holds the preference names and the broadcast action that MainActivity reads and listens for, and
 * the helper that a screen calls after saving a new picture.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class AppConstants {

    /** The preferences that hold the saved picture. */
    public static final String PREFS_NAME = "frame_prefs";
    /** The saved picture, a Base64 PNG. */
    public static final String IMAGE_KEY = "wallpaper_image";
    /** The banner's placement id. */
    public static final String AD_BANNER_ID = "frame_editor_banner";

    public static final String ACTION_WALLPAPER_CHANGED = "jsn.musicplayer.action.WALLPAPER_CHANGED";

    /** Tells the app's open screens that the saved picture changed. */
    public static void notifyWallpaperChanged(Context context) {
        // setPackage limits delivery to this app, matching the unexported registration in
        // MainActivity.
        context.sendBroadcast(new Intent(ACTION_WALLPAPER_CHANGED).setPackage(context.getPackageName()));
    }
}
