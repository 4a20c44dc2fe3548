package uk.ixtevio.util;

import android.content.Context;

import uk.ixtevio.modmenu.Preferences;

public class ModMenuHelper {

    // Hands the context to the settings store that the menu's wrappers read and write.
    public static void init(Context context) {
        Preferences.getInstance(context);
    }
}
