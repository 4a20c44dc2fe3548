// The host start under Robolectric: there is no device here, so Robolectric plays the Android host. main()
// runs Launch (a Robolectric run) once: it starts the launcher the manifest names on the Unity stand-in and
// prints what it did, one method per step. Run it with: mvn -q -B test-compile exec:exec@start
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        boolean panelShown = openPanel();
        System.exit(result.wasSuccessful() && panelShown ? 0 : 1);
    }

    /**
     * After the launcher steps, the game's step (start.sdk.PanelStart): the server stand-in, the SDK set up
     * and its panel opened as the game does, the panel saved as a PNG, then the device helpers and the store.
     */
    static boolean openPanel() {
        Class<?> step;
        try {
            step = Class.forName("start.sdk.PanelStart");
        } catch (ClassNotFoundException e) {
            System.out.println("the SDK is not in this build: no panel");
            return true;
        }
        Result result = JUnitCore.runClasses(step);
        for (Failure failure : result.getFailures()) {
            System.out.println("panel failed: " + failure.getTrace());
        }
        return result.wasSuccessful();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        private final Application app = RuntimeEnvironment.getApplication();

        @Test
        public void start() throws Exception {
            Intent overlayPermission = startLauncher();
            startMenuOnceAllowed(askForOverlayPermission(overlayPermission));
        }

        /** Starts the MAIN/LAUNCHER activity of the manifest as a home screen would; returns what it started. */
        private Intent startLauncher() throws Exception {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, launcher.activityInfo.name);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            System.out.println("launcher: " + activity.getClass().getName() + " (API " + Build.VERSION.SDK_INT
                    + ", manufacturer " + Build.MANUFACTURER + ")");
            System.out.println("engine command line (from the intent's \"unity\" extra, none from a home screen): "
                    + ReflectionHelpers.getField(activity, "commandLine"));
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println("launcher started: " + started.getComponent().getClassName());
            return started;
        }

        /** Opens the overlay permission activity without the permission; returns its controller. */
        private ActivityController<? extends Activity> askForOverlayPermission(Intent intent) throws Exception {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            System.out.println("without the overlay permission it opens: "
                    + shadowOf(controller.get()).getNextStartedActivity().getAction());
            return controller;
        }

        /** The user allows the overlay and comes back: the floating menu service is started. */
        private void startMenuOnceAllowed(ActivityController<? extends Activity> controller) throws Exception {
            ShadowSettings.setCanDrawOverlays(true);
            controller.pause().stop().restart();
            Intent service = shadowOf(app).getNextStartedService();
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                    service).create().startCommand(0, 1);
            System.out.println("overlay allowed, service started and running: " + service.getComponent().getClassName());
            System.out.println("back to the game: " + controller.get().isFinishing());
        }
    }
}
