package uk.ixtevio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import uk.ixtevio.modmenu.FloatingModMenuService;

// Asks for the overlay permission when it is missing and starts the floating menu once it is allowed.
public class OverlayPermissionActivity extends Activity {

    // True while the overlay permission screen is open and its answer is awaited.
    public boolean pending;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, OverlayPermissionActivity.class));
    }

    public static void launch(Context context) {
        context.startService(new Intent(context, FloatingModMenuService.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before Android 6.0 the permission is granted at install.
        if (ViewHelper.getSdkVersion() < Build.VERSION_CODES.M || ContextHelper.canDrawOverlays(this)) {
            ViewHelper.invokeWithContext(this);
            finish();
            return;
        }
        pending = true;
        ViewHelper.startActivityIntent(this, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the permission screen: start the menu if it was allowed, and return to the game either way.
        if (ContextHelper.readFlag(this)) {
            pending = false;
            if (ContextHelper.canDrawOverlays(this)) {
                ViewHelper.invokeWithContext(this);
            }
            finish();
        }
    }
}
