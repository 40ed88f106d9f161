package com.king.explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

public class Utils {

    // Intent extras
    public static final String EXTRA_PACKAGE_NAME = "com.king.explorer.EXTRA_PACKAGE_NAME";
    public static final String EXTRA_PREFERENCE_NAME = "com.king.explorer.EXTRA_PREFERENCE_NAME";
    public static final String EXTRA_DATABASE_NAME = "com.king.explorer.EXTRA_DATABASE_NAME";
    public static final String EXTRA_DATABASE_TABLE = "com.king.explorer.EXTRA_DATABASE_TABLE";
    public static final String EXTRA_FILE_PATH = "com.king.explorer.EXTRA_FILE_PATH";

    // Folders of an app's data dir
    public static final String SHARED_PREFS = "shared_prefs";
    public static final String DATABASES = "databases";
    public static final String FILES = "files";

    private static final int ACTION_BAR_ICON_DP = 32;

    /**
     * The app's icon, scaled down to the size of an action bar icon.
     */
    public static Drawable appLogoResize(Context context, Drawable logo) {
        int size = (int) (ACTION_BAR_ICON_DP * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        logo.setBounds(0, 0, size, size);
        logo.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * True when an su executable is on the PATH, where Runtime.exec("su") looks for it.
     */
    public static boolean isRooted() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "su").canExecute()) {
                return true;
            }
        }
        return false;
    }
}
