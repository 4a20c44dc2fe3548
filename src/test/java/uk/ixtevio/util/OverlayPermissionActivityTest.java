package uk.ixtevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import uk.ixtevio.modmenu.FloatingModMenuService;
import uk.ixtevio.modmenu.Preferences;

/** The overlay permission activity, the floating menu service it starts and the menu's settings. */
@RunWith(RobolectricTestRunner.class)
public class OverlayPermissionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String nextStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void withoutThePermissionItAsksAndStartsTheMenuOnceAllowed() {
        ActivityController<OverlayPermissionActivity> controller =
                Robolectric.buildActivity(OverlayPermissionActivity.class).setup();
        OverlayPermissionActivity activity = controller.get();

        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.pending);
        assertNull(nextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().stop().restart();

        assertEquals(FloatingModMenuService.class.getName(), nextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedOnTheSettingsScreenItReturnsWithoutTheMenu() {
        ActivityController<OverlayPermissionActivity> controller =
                Robolectric.buildActivity(OverlayPermissionActivity.class).setup();

        controller.pause().stop().restart();

        assertNull(nextStartedService());
        assertFalse(controller.get().pending);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withThePermissionTheMenuStartsAndItsSettingsPersist() {
        ShadowSettings.setCanDrawOverlays(true);
        OverlayPermissionActivity activity = Robolectric.buildActivity(OverlayPermissionActivity.class).setup().get();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatingModMenuService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(FloatingModMenuService.class, service).create();
        ContextHelper.storeIntPreference("first", 3, 7);
        ContextHelper.storeBooleanPreference("second", 4, true);
        ContextHelper.storeEncodedPreference(app, 0, "third", 5, true, "value");

        Preferences stored = ContextHelper.getPreferences(app.getApplicationContext());
        assertEquals(7, ContextHelper.lookupPreference(stored, 3));
        assertTrue(UiBridge.readPrefFlag("second", 4, false));
        assertEquals("value", ViewHelper.getPrefStringById(stored, 5));
        assertEquals("value", app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getString("5", null));
    }
}
