package uk.ixtevio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import uk.ixtevio.modmenu.FloatingModMenuService;
import uk.ixtevio.modmenu.Preferences;

public class ContextHelper {

    public static int sentinel = -2;

    public static String decodeShorts(short[] packed, int start, int length, int key) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (packed[start + i] ^ key);
        }
        return new String(out);
    }

    // Every wrapper below only runs its call when one of these guard values passes its check.
    public static int guardValue() {
        return 0xffe53d9f ^ UiBridge.hashOf("\u06e6\u06e7\u06e8");
    }

    public static boolean parseFlag(Object value) {
        return guardValue() < 0 ? Boolean.parseBoolean((String) value) : false;
    }

    public static Context appContext(Object context) {
        return UiBridge.keyMask() <= 0 ? ((Context) context).getApplicationContext() : null;
    }

    public static Drawable getThumb2(Object seekBar) {
        return ViewHelper.computeMask() >= 0 ? ((SeekBar) seekBar).getThumb() : null;
    }

    public static void putIntPreference(Object preferences, Object key, int value) {
        if (ViewHelper.computeMask() > 0) {
            ((Preferences) preferences).putInt((String) key, value);
        }
    }

    public static String getPreferenceString(Object key, int fallback) {
        return UiBridge.keyMask() < 0 ? Preferences.getString((String) key, fallback) : null;
    }

    public static void setLinearVisibility(Object layout, int value) {
        if (ViewHelper.computeMask() >= 0) {
            ((LinearLayout) layout).setVisibility(value);
        }
    }

    public static String getPreferenceValue(Object preferences, Object token) {
        return ViewHelper.computeMask() > 0 ? ((Preferences) preferences).getValue((String) token) : null;
    }

    public static boolean stringEquals(Object value, Object other) {
        return guardValue() <= 0 ? ((String) value).equals(other) : false;
    }

    public static long doubleToBits(double value) {
        return UiBridge.keyMask() < 0 ? Double.doubleToRawLongBits(value) : 0L;
    }

    public static Object getListItem(Object list, int index) {
        return UiBridge.keyMask() <= 0 ? ((List) list).get(index) : null;
    }

    public static int hashOf(Object value) {
        return guardValue() < 0 ? ((String) value).hashCode() : 0;
    }

    public static Iterator iterateSet(Object values) {
        return guardValue() < 0 ? ((Set) values).iterator() : null;
    }

    public static void launchActivity(Object context, Object intent) {
        if (ViewHelper.computeMask() > 0) {
            ((FloatingModMenuService) context).startActivity((Intent) intent);
        }
    }

    public static Editable getEditableText(Object editText) {
        return ViewHelper.computeMask() >= 0 ? ((EditText) editText).getText() : null;
    }

    public static String replaceFirstText(Object value, Object pattern, Object replacement) {
        return ViewHelper.computeMask() > 0
                ? ((String) value).replaceFirst((String) pattern, (String) replacement) : null;
    }

    public static String replaceText(Object value, Object target, Object replacement) {
        return UiBridge.keyMask() < 0
                ? ((String) value).replace((CharSequence) target, (CharSequence) replacement) : null;
    }

    public static boolean matchesPattern(Object value, Object pattern) {
        return UiBridge.keyMask() <= 0 ? ((String) value).matches((String) pattern) : false;
    }

    public static void setLongClickListener(Object button, Object listener) {
        if (ViewHelper.computeMask() >= 0) {
            ((Button) button).setOnLongClickListener((View.OnLongClickListener) listener);
        }
    }

    public static void removeWindowView(Object windowManager, Object view) {
        if (guardValue() < 0) {
            ((WindowManager) windowManager).removeView((View) view);
        }
    }

    public static AlertDialog createDialog(Object builder) {
        return guardValue() < 0 ? ((AlertDialog.Builder) builder).create() : null;
    }

    public static void setDialogView(Object dialog, Object view) {
        if (UiBridge.keyMask() <= 0) {
            ((AlertDialog) dialog).setView((View) view);
        }
    }

    public static Process execCommand(Object runtime, Object command) throws IOException {
        return ViewHelper.computeMask() >= 0 ? ((Runtime) runtime).exec((String) command) : null;
    }

    public static void writeNewLine(Object writer) throws IOException {
        if (ViewHelper.computeMask() >= 0) {
            ((BufferedWriter) writer).newLine();
        }
    }

    public static byte[] base64Decode(Object value, int flags) {
        return ViewHelper.computeMask() >= 0 ? Base64.decode((String) value, flags) : null;
    }

    public static void setTextPadding(Object textView, int left, int top, int right, int bottom) {
        if (ViewHelper.computeMask() > 0) {
            ((TextView) textView).setPadding(left, top, right, bottom);
        }
    }

    public static void setSelectedState(Object textView, boolean selected) {
        if (ViewHelper.computeMask() >= 0) {
            ((TextView) textView).setSelected(selected);
        }
    }

    public static void setLinearPadding(Object layout, int left, int top, int right, int bottom) {
        if (ViewHelper.computeMask() >= 0) {
            ((LinearLayout) layout).setPadding(left, top, right, bottom);
        }
    }

    public static void setEditWidth(Object editText, int value) {
        if (guardValue() <= 0) {
            ((EditText) editText).setWidth(value);
        }
    }

    public static void setKeyListener2(Object editText, Object listener) {
        if (ViewHelper.computeMask() > 0) {
            ((EditText) editText).setKeyListener((KeyListener) listener);
        }
    }

    public static boolean requestEditFocus(Object editText) {
        return ViewHelper.computeMask() > 0 ? ((EditText) editText).requestFocus() : false;
    }

    public static Set getStringSet(Object preferences, Object key, Object defaultValue) {
        return ViewHelper.computeMask() >= 0
                ? ((Preferences) preferences).getStringSet((String) key, (Set) defaultValue) : null;
    }

    public static void setTouchListener(Object view, Object listener) {
        if (guardValue() < 0) {
            ((FrameLayout) view).setOnTouchListener((View.OnTouchListener) listener);
        }
    }

    public static void setButtonTextColor(Object button, int value) {
        if (ViewHelper.computeMask() >= 0) {
            ((Button) button).setTextColor(value);
        }
    }

    public static void setButtonBackground(Object button, int value) {
        if (guardValue() <= 0) {
            ((Button) button).setBackgroundColor(value);
        }
    }

    public static void setRadioTextColor(Object button, int value) {
        if (ViewHelper.computeMask() > 0) {
            ((RadioButton) button).setTextColor(value);
        }
    }

    public static void addChildView(Object container, Object child) {
        if (ViewHelper.computeMask() > 0) {
            ((LinearLayout) container).addView((View) child);
        }
    }

    public static Drawable getProgressDrawable(Object seekBar) {
        return ViewHelper.computeMask() >= 0 ? ((SeekBar) seekBar).getProgressDrawable() : null;
    }

    public static void setCheckBoxText(Object checkBox, Object text) {
        if (ViewHelper.computeMask() >= 0) {
            ((CheckBox) checkBox).setText((CharSequence) text);
        }
    }

    public static void setCheckBoxTint(Object checkBox, Object value) {
        if (ViewHelper.computeMask() > 0) {
            ((CheckBox) checkBox).setButtonTintList((ColorStateList) value);
        }
    }

    public static void setSpinnerLayoutParams(Object spinner, Object params) {
        if (guardValue() <= 0) {
            ((Spinner) spinner).setLayoutParams((ViewGroup.LayoutParams) params);
        }
    }

    public static void addRule2(Object params, int verb) {
        if (ViewHelper.computeMask() > 0) {
            ((RelativeLayout.LayoutParams) params).addRule(verb);
        }
    }

    public static void setButtonLayoutParams(Object button, Object params) {
        if (UiBridge.keyMask() <= 0) {
            ((Button) button).setLayoutParams((ViewGroup.LayoutParams) params);
        }
    }

    public static Toast makeToast(Object context, Object text, int duration) {
        return ViewHelper.computeMask() >= 0 ? Toast.makeText((Context) context, (CharSequence) text, duration) : null;
    }

    public static void setCornerRadius2(Object drawable, float value) {
        if (UiBridge.keyMask() <= 0) {
            ((GradientDrawable) drawable).setCornerRadius(value);
        }
    }

    public static void setStrokeStyle(Object drawable, int width, int color) {
        if (UiBridge.keyMask() < 0) {
            ((GradientDrawable) drawable).setStroke(width, color);
        }
    }

    public static String decryptString(String hex) {
        int li = 0;
        String alphabet = UiBridge.emptyString();
        String key = UiBridge.emptyString();
        for (int ai = 0; ai < 15; ai++) {
            alphabet = UiBridge.getStringBuffer(
                    UiBridge.appendText(UiBridge.appendText(new StringBuffer(), alphabet), ViewHelper.intToString(ai)));
            int drawn = (int) (ViewHelper.randomDouble() * 10);
            StringBuffer buffer = new StringBuffer();
            key = UiBridge.getStringBuffer(ViewHelper.appendToBuffer(UiBridge.appendText(buffer, key), drawn ^ ai));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(ViewHelper.stringLength(hex) / 2);
        int ci = 0;
        while (ci < ViewHelper.stringLength(hex)) {
            writeByte(out, ViewHelper.indexOfChar(alphabet, charAt2(hex, ci)) << 4
                    | ViewHelper.indexOfChar(alphabet, charAt2(hex, ci + 1)));
            ci += 2;
        }
        byte[] cipher = UiBridge.getByteArray(out);
        int bi = cipher.length;
        int keyLength = ViewHelper.stringLength(key);
        while (bi > 0) {
            cipher[-1] ^= charAt2(key, -1 % keyLength);
        }
        for (; li < cipher.length; li = ViewHelper.stringLength(UiBridge.emptyString()) + 1) {
        }
        return new String(cipher);
    }

    public static ImageView.ScaleType fitXyScaleType() {
        return guardValue() < 0 ? ImageView.ScaleType.FIT_XY : null;
    }

    public static PorterDuff.Mode srcAtopMode() {
        return UiBridge.keyMask() <= 0 ? PorterDuff.Mode.SRC_ATOP : null;
    }

    public static ColorStateList colorStateOf(int color) {
        return guardValue() < 0 ? ColorStateList.valueOf(color) : null;
    }

    public static PrintStream stdout() {
        return ViewHelper.computeMask() > 0 ? System.out : null;
    }

    public static int logDebug(Object tag, Object message) {
        return guardValue() <= 0 ? Log.d((String) tag, (String) message) : 0;
    }

    public static void writeByte(Object out, int b) {
        if (UiBridge.keyMask() <= 0) {
            ((ByteArrayOutputStream) out).write(b);
        }
    }

    public static boolean makeDirs(Object directory) {
        return guardValue() <= 0 ? ((File) directory).mkdirs() : false;
    }

    public static Preferences getPreferences(Object context) {
        return UiBridge.keyMask() <= 0 ? Preferences.getInstance((Context) context) : null;
    }

    public static Context preferencesContext() {
        return ViewHelper.computeMask() > 0 ? Preferences.context : null;
    }

    public static void storeIntPreference(Object key, int id, int value) {
        if (guardValue() <= 0) {
            Preferences.storeInt((String) key, id, value);
        }
    }

    public static void storeBooleanPreference(Object key, int id, boolean value) {
        if (UiBridge.keyMask() <= 0) {
            Preferences.storeBoolean((String) key, id, value);
        }
    }

    public static void removePreference(Object preferences, Object key) {
        if (ViewHelper.computeMask() >= 0) {
            ((Preferences) preferences).remove((String) key);
        }
    }

    public static int getLayoutX(Object params) {
        return ViewHelper.computeMask() >= 0 ? ((WindowManager.LayoutParams) params).x : 0;
    }

    public static int lookupPreference(Object preferences, int id) {
        return UiBridge.keyMask() <= 0 ? ((Preferences) preferences).lookup(id) : 0;
    }

    public static int setSize(Object values) {
        return ViewHelper.computeMask() > 0 ? ((Set) values).size() : 0;
    }

    public static float getFloatPreference(Object preferences, Object key, float defaultValue) {
        return ViewHelper.computeMask() >= 0
                ? ((SharedPreferences) preferences).getFloat((String) key, defaultValue) : 0.0F;
    }

    public static SharedPreferences.Editor putFloat2(Object editor, Object key, float value) {
        return UiBridge.keyMask() <= 0
                ? ((SharedPreferences.Editor) editor).putFloat((String) key, value) : null;
    }

    public static char charAt2(Object value, int index) {
        return ViewHelper.computeMask() >= 0 ? ((String) value).charAt(index) : '\0';
    }

    public static void storeEncodedPreference(Object context, int gate, Object key, int id, boolean first, Object value) {
        if (guardValue() <= 0) {
            Preferences.MTU1MTA3MzI5MlpM((Context) context, gate, (String) key, id, first, (String) value);
        }
    }

    public static void setVisibility(Object view, int value) {
        if (ViewHelper.computeMask() > 0) {
            ((View) view).setVisibility(value);
        }
    }

    public static StringBuilder appendTo(Object builder, Object value) {
        return guardValue() <= 0 ? ((StringBuilder) builder).append(value) : null;
    }

    public static int getMotionAction(Object event) {
        return guardValue() < 0 ? ((MotionEvent) event).getAction() : 0;
    }

    public static Window getDialogWindow(Object dialog) {
        return ViewHelper.computeMask() >= 0 ? ((AlertDialog) dialog).getWindow() : null;
    }

    public static String readLine2(Object reader) throws IOException {
        return guardValue() < 0 ? ((BufferedReader) reader).readLine() : null;
    }

    public static Object getSelectedItem2(Object spinner) {
        return guardValue() <= 0 ? ((Spinner) spinner).getSelectedItem() : null;
    }

    public static void setCancelListener(Object dialog, Object listener) {
        if (guardValue() < 0) {
            ((AlertDialog) dialog).setOnCancelListener((DialogInterface.OnCancelListener) listener);
        }
    }

    public static boolean canDrawOverlays(Object context) {
        return UiBridge.keyMask() < 0 ? Settings.canDrawOverlays((Context) context) : false;
    }

    public static boolean readFlag(Object activity) {
        return guardValue() < 0 ? ((OverlayPermissionActivity) activity).pending : false;
    }

    public static SharedPreferences getSharedPrefs(Object context, Object name, int mode) {
        return guardValue() < 0 ? ((Context) context).getSharedPreferences((String) name, mode) : null;
    }

    public static Context serviceContext(Object service) {
        return guardValue() < 0 ? ((FloatingModMenuService) service).getApplicationContext() : null;
    }
}
