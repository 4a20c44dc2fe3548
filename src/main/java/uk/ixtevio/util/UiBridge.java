/*
 * Wraps Android view, window, preference, I/O and collection calls in static methods that take
 * plain Object arguments, cast them to the expected type and make the call only when a guard value
 * passes a sign test; a failed guard returns null, false or zero, or skips the call. The three
 * guards are ViewHelper.computeMask(), ContextHelper.guardValue() and keyMask(), and each method
 * tests one of them with its own comparison. decodeShorts XORs a slice of a short array with a key
 * to build a string, and decryptHex uses it along with the StringBuffer and stream wrappers.
 * writeAppend passes checked exceptions on through sneakyThrow.
 */
package uk.ixtevio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.Objects;

import uk.ixtevio.modmenu.Preferences;
import uk.ixtevio.util.ModMenuHelper;

public class UiBridge {

    /**
     * Read by decryptHex through getShortArray, one element at a time, each as a one-character
     * slice with its own XOR key. getShortArray returns this array itself, so a caller that writes
     * into it changes later decodes.
     */
    private static final short[] encodedShorts = {886, 1708};
    public static int baseValue = 0x8;

    /**
     * Plain Class.forName, so the class is initialised and looked up through this class's loader;
     * an unknown name throws ClassNotFoundException.
     */
    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    /**
     * Each output char is arr[offset + i] XOR key, cut to 16 bits. offset + len must not pass
     * arr.length, or an ArrayIndexOutOfBoundsException is thrown; len 0 gives an empty string.
     */
    public static String decodeShorts(short[] arr, int offset, int len, int key) {
        char[] buf = new char[len];
        for (int i = 0; i < len; i++) {
            buf[i] = (char) (arr[offset + i] ^ key);
        }
        return new String(buf);
    }

    /**
     * Runs the same loop as decodeShorts, so both return the same string for the same arguments.
     */
    public static String decodeShortsAlt(short[] arr, int offset, int len, int key) {
        char[] buf = new char[len];
        for (int i = 0; i < len; i++) {
            buf[i] = (char) (arr[offset + i] ^ key);
        }
        return new String(buf);
    }

    public static Context switchContext(Object obj) {
        // Most wrappers below follow this shape: cast each Object and call through only when the
        // guard passes. Here computeMask() must be strictly positive, and a non-Switch argument
        // throws ClassCastException.
        return ViewHelper.computeMask() > 0 ? ((Switch) obj).getContext() : null;
    }

    public static void setImageTouchListener(Object obj, Object listener) {
        if (ViewHelper.computeMask() >= 0) ((ImageView) obj).setOnTouchListener((View.OnTouchListener) listener);
    }

    // Derived from the hash code of a constant string
    public static int keyMask() {
        // String.hashCode depends only on the characters, so the result is the same on every call;
        // callers test its sign with < 0 or <= 0.
        return 0xffe5506d ^ hashOf((Object) "\u06e1\u06e8\u06e2");
    }

    public static void setEditFocusListener(Object obj, Object listener) {
        // Registers the listener only when keyMask() is negative; a zero mask skips it, unlike the
        // <= 0 tests in getRadioChild or setButtonClick.
        if (keyMask() < 0) ((EditText) obj).setOnFocusChangeListener((View.OnFocusChangeListener) listener);
    }

    public static boolean isPrefEnabled() {
        // Reads the static Preferences.enabled field, not a stored preference.
        return ViewHelper.computeMask() >= 0 ? Preferences.enabled : false;
    }

    public static SharedPreferences.Editor putBooleanEditor(Object editor, Object key, boolean value) {
        // Returns the editor from putBoolean so calls can chain; nothing is saved until the caller
        // applies or commits it.
        return ViewHelper.computeMask() >= 0 ? ((SharedPreferences.Editor) editor).putBoolean((String) key, value) : null;
    }

    public static void toggleInput(Object mgr, int field, int flags) {
        // Guarded by ContextHelper.guardValue(), which must be zero or negative, instead of the
        // ViewHelper mask.
        if (ContextHelper.guardValue() <= 0) ((InputMethodManager) mgr).toggleSoftInput(field, flags);
    }

    public static void setRadioClick(Object obj, Object listener) {
        if (ViewHelper.computeMask() > 0) ((RadioButton) obj).setOnClickListener((View.OnClickListener) listener);
    }

    public static boolean getPrefBoolean(Object obj, Object key) {
        return ViewHelper.computeMask() >= 0 ? ((Preferences) obj).readBoolean((String) key) : false;
    }

    public static void setRelativeVisibility(Object obj, int visibility) {
        if (ViewHelper.computeMask() > 0) ((RelativeLayout) obj).setVisibility(visibility);
    }

    public static void addWindowView(Object wm, Object view, Object params) {
        if (ViewHelper.computeMask() >= 0) ((WindowManager) wm).addView((View) view, (ViewGroup.LayoutParams) params);
    }

    public static View getRadioChild(Object group, int index) {
        // ViewGroup.getChildAt returns null for an index outside the children, so a null result
        // can mean either that or a failed guard.
        return keyMask() <= 0 ? ((RadioGroup) group).getChildAt(index) : null;
    }

    public static float getRawX(Object ev) {
        // A failed guard gives 0.0F, which is also a valid coordinate, so callers cannot tell it
        // apart from a real touch at the edge.
        return ViewHelper.computeMask() >= 0 ? ((MotionEvent) ev).getRawX() : 0.0F;
    }

    public static void setSwitchPadding(Object obj, int l, int t, int r, int b) {
        if (ViewHelper.computeMask() > 0) ((Switch) obj).setPadding(l, t, r, b);
    }

    public static Context getViewContext(Object view) {
        return ContextHelper.guardValue() <= 0 ? ((View) view).getContext() : null;
    }

    public static void setButtonText(Object obj, Object text) {
        if (ContextHelper.guardValue() < 0) ((Button) obj).setText((CharSequence) text);
    }

    public static void setWebLayoutParams(Object obj, Object lp) {
        if (ContextHelper.guardValue() < 0) ((WebView) obj).setLayoutParams((ViewGroup.LayoutParams) lp);
    }

    public static void setSwitchChecked(Object obj, boolean checked) {
        if (ViewHelper.computeMask() >= 0) ((Switch) obj).setChecked(checked);
    }

    public static String getPathString(Object file) {
        return ViewHelper.computeMask() >= 0 ? ((File) file).toString() : null;
    }

    public static boolean isCheckedState(Object obj) {
        return ContextHelper.guardValue() <= 0 ? ((CheckBox) obj).isChecked() : false;
    }

    public static void setButtonAllCaps(Object obj, boolean state) {
        if (keyMask() <= 0) ((Button) obj).setAllCaps(state);
    }

    public static byte[] getByteArray(Object stream) {
        return ViewHelper.computeMask() >= 0 ? ((ByteArrayOutputStream) stream).toByteArray() : null;
    }

    public static void setWebAlpha(Object obj, float alpha) {
        if (ViewHelper.computeMask() >= 0) ((WebView) obj).setAlpha(alpha);
    }

    public static SharedPreferences.Editor putStringEditor(Object editor, Object key, Object value) {
        // Needs guardValue() strictly negative; zero returns null, a different test from the one
        // in putBooleanEditor.
        return ContextHelper.guardValue() < 0 ? ((SharedPreferences.Editor) editor).putString((String) key, (String) value) : null;
    }

    public static void setButtonClick(Object obj, Object listener) {
        if (keyMask() <= 0) ((Button) obj).setOnClickListener((View.OnClickListener) listener);
    }

    public static void setupModMenu(Object ctx) {
        if (ViewHelper.computeMask() > 0) ModMenuHelper.init((Context) ctx);
    }

    public static void setScrollLayoutParams(Object obj, Object lp) {
        if (ViewHelper.computeMask() > 0) ((ScrollView) obj).setLayoutParams((ViewGroup.LayoutParams) lp);
    }

    public static String getPackageName(Object ctx) {
        return ViewHelper.computeMask() > 0 ? ((Context) ctx).getPackageName() : null;
    }

    public static String builderToString(Object builder) {
        return keyMask() < 0 ? ((StringBuilder) builder).toString() : null;
    }

    public static void setSpinnerSelection(Object obj, int position) {
        if (ViewHelper.computeMask() > 0) ((Spinner) obj).setSelection(position);
    }

    public static boolean getBooleanPref(Object prefs, Object key, boolean defaultVal) {
        // defaultVal is used only when the guard passes; a failed guard returns false even if
        // defaultVal is true.
        return keyMask() <= 0 ? ((SharedPreferences) prefs).getBoolean((String) key, defaultVal) : false;
    }

    public static String getTagString() {
        // Returns a fixed three-character constant when keyMask() is negative, otherwise null.
        return keyMask() < 0 ? "\u06e3\u06df\u06e5" : null;
    }

    public static Object nextItem(Object iterator) {
        // An exhausted iterator throws NoSuchElementException, so a null result means either a
        // failed guard or a null element.
        return ViewHelper.computeMask() >= 0 ? ((Iterator) iterator).next() : null;
    }

    public static void setEditText(Object obj, Object text) {
        if (ViewHelper.computeMask() > 0) ((EditText) obj).setText((CharSequence) text);
    }

    public static Writer writeAppend(Object writer, Object data) {
        // BufferedWriter.append can throw IOException; the catch hands it to sneakyThrow, which
        // rethrows it unchanged without a throws clause here.
        try {
            return ContextHelper.guardValue() < 0 ? ((BufferedWriter) writer).append((CharSequence) data) : null;
        } catch (Throwable t) {
            // sneakyThrow always throws, so this throw is never reached; it only lets the method
            // compile without a return.
            throw sneakyThrow(t);
        }
    }

    public static void showDialog(Object dialog) {
        if (keyMask() < 0) ((AlertDialog) dialog).show();
    }

    public static int hashOf(Object obj) {
        // Throws NullPointerException when obj is null.
        return obj.hashCode();
    }

    public static void setRelativePadding(Object obj, int l, int t, int r, int b) {
        if (ViewHelper.computeMask() >= 0) ((RelativeLayout) obj).setPadding(l, t, r, b);
    }

    public static void setEditTextColor(Object obj, int color) {
        if (ContextHelper.guardValue() <= 0) ((EditText) obj).setTextColor(color);
    }

    public static String getStringBuffer(Object buffer) {
        return ContextHelper.guardValue() <= 0 ? ((StringBuffer) buffer).toString() : null;
    }

    public static short[] getShortArray() {
        return ContextHelper.guardValue() <= 0 ? encodedShorts : null;
    }

    public static void setPrefBool(Object prefs, int key, boolean value) {
        if (ContextHelper.guardValue() < 0) ((Preferences) prefs).writeBoolean(key, value);
    }

    public static void setWebBackground(Object obj, int color) {
        if (ViewHelper.computeMask() > 0) ((WebView) obj).setBackgroundColor(color);
    }

    public static String getStackTrace(Object throwable) {
        return ViewHelper.computeMask() >= 0 ? Log.getStackTraceString((Throwable) throwable) : null;
    }

    // Decodes a hex string through a generated digit table, then XORs the leading bytes with a generated key
    public static String decryptHex(String hexInput) {
        // Both keys start from emptyString(), which is "" only while guardValue() is negative.
        // Otherwise it is null, and StringBuffer.append of a null String adds the four characters
        // null.
        String key1 = emptyString();
        String key2 = emptyString();

        // Fifteen passes. key1 grows by ViewHelper.intToString(i) for i = 0..14 and becomes the
        // digit table searched below. key2 grows by (int)(randomDouble() * 10) ^ i, so a draw of
        // 0.52 at i = 3 appends 5 ^ 3 = 6, while 5 ^ 10 = 15 adds two characters.
        for (int i = 0; i < 15; i++) {
            key1 = getStringBuffer(appendText(appendText(new StringBuffer(), key1), ViewHelper.intToString(i)));
            key2 = getStringBuffer(ViewHelper.appendToBuffer(appendText(new StringBuffer(), key2), (int) (ViewHelper.randomDouble() * 10) ^ i));
        }

        // Sized at half the input length because each pair of characters yields one byte.
        ByteArrayOutputStream output = new ByteArrayOutputStream(ViewHelper.stringLength(hexInput) / 2);
        // The input needs an even length, because each step also reads index i + 1.
        for (int i = 0; i < ViewHelper.stringLength(hexInput); i += 2) {
            // A character's digit value is its position in key1, and the byte is (hi << 4) | lo;
            // positions 10 and 3 give 160 | 3 = 163.
            int hi = ViewHelper.indexOfChar(key1, ContextHelper.charAt2(hexInput, i));
            int lo = ViewHelper.indexOfChar(key1, ContextHelper.charAt2(hexInput, i + 1));
            ContextHelper.writeByte(output, (hi << 4) | lo);
        }

        byte[] data = getByteArray(output);
        // key3 is used only for its length, which sets how many leading bytes are XORed below.
        String key3 = decodeShorts(getShortArray(), 0, 1, 791);

        while (ViewHelper.stringLength(key3) > 0) {
            key3 = emptyString();
            if (ViewHelper.stringLength(key3) == 0) {
                key3 = decodeShorts(getShortArray(), 1, 1, 1741);
            }
        }

        int keyALen = ViewHelper.stringLength(key3);
        int len = ViewHelper.stringLength(key2);

        // key2 is cycled with k % len, so with a 17-character key2, byte 17 reuses its first
        // character. data must hold at least keyALen bytes, and an empty key2 would make k % len
        // divide by zero.
        for (int k = 0; k < keyALen; k++) {
            data[k] ^= ContextHelper.charAt2(key2, k % len);
        }

        for (int k = 0; k < data.length; k = ViewHelper.stringLength(emptyString()) + 1) {
        }

        // Decoded with the platform default charset, which is UTF-8 on Android.
        return new String(data);
    }

    public static void startServiceWith(Object ctx, Object intent) {
        // Calls startActivity with the intent. From a non-Activity context the intent also needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (keyMask() <= 0) ((Context) ctx).startActivity((Intent) intent);
    }

    public static boolean postRunnable(Object handler, Object runnable) {
        // Handler.post returns false when its looper is quitting, and a failed guard returns false
        // as well.
        return ViewHelper.computeMask() >= 0 ? ((Handler) handler).post((Runnable) runnable) : false;
    }

    public static float getRawY(Object ev) {
        return ViewHelper.computeMask() > 0 ? ((MotionEvent) ev).getRawY() : 0.0F;
    }

    public static Object requireNonNull(Object obj) {
        // Checks for null and throws only when the guard passes; otherwise it returns null without
        // checking.
        return ViewHelper.computeMask() > 0 ? Objects.requireNonNull(obj) : null;
    }

    public static void printStackTrace(Object throwable) {
        // The cast accepts only ClassNotFoundException; any other Throwable throws
        // ClassCastException.
        if (keyMask() < 0) ((ClassNotFoundException) throwable).printStackTrace();
    }

    public static void setLinearOrientation(Object obj, int orientation) {
        if (ContextHelper.guardValue() <= 0) ((LinearLayout) obj).setOrientation(orientation);
    }

    public static void setMaxLines(Object obj, int count) {
        if (keyMask() <= 0) ((EditText) obj).setMaxLines(count);
    }

    public static void setSeekListener(Object obj, Object listener) {
        if (ViewHelper.computeMask() > 0) ((SeekBar) obj).setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) listener);
    }

    public static StringBuffer appendText(Object buffer, Object text) {
        // Casting text to String selects StringBuffer.append(String), which appends "null" when
        // text is null.
        return ViewHelper.computeMask() >= 0 ? ((StringBuffer) buffer).append((String) text) : null;
    }

    public static boolean readPrefFlag(Object prefs, int key, boolean defaultVal) {
        // prefs goes to Preferences.loadBoolean as a String, not as a SharedPreferences.
        return ViewHelper.computeMask() > 0 ? Preferences.loadBoolean((String) prefs, key, defaultVal) : false;
    }

    public static void setDrawableFilter(Object drawable, int color, Object mode) {
        if (keyMask() < 0) ((Drawable) drawable).setColorFilter(color, (PorterDuff.Mode) mode);
    }

    public static void removeAllViews(Object obj) {
        if (keyMask() <= 0) ((LinearLayout) obj).removeAllViews();
    }

    public static void setAppCache(Object settings, boolean enabled) {
        // WebSettings.setAppCacheEnabled is gone from API 33 on (so from this build's android-all): called where it still exists
        if (keyMask() < 0) try { WebSettings.class.getMethod("setAppCacheEnabled", boolean.class).invoke(settings, enabled); } catch (ReflectiveOperationException gone) { }
    }

    public static void setSwitchTextColor(Object obj, int color) {
        if (keyMask() < 0) ((Switch) obj).setTextColor(color);
    }

    public static WebSettings getWebSettings(Object webView) {
        return keyMask() < 0 ? ((WebView) webView).getSettings() : null;
    }

    public static void setImageClick(Object obj, Object listener) {
        if (ViewHelper.computeMask() > 0) ((ImageView) obj).setOnClickListener((View.OnClickListener) listener);
    }

    public static void setVerticalGravity(Object obj, int gravity) {
        if (ViewHelper.computeMask() >= 0) ((RelativeLayout) obj).setVerticalGravity(gravity);
    }

    public static void setLinearGravity(Object obj, int gravity) {
        if (ViewHelper.computeMask() > 0) ((LinearLayout) obj).setGravity(gravity);
    }

    public static void setSeekProgress(Object obj, int progress) {
        if (ViewHelper.computeMask() >= 0) ((SeekBar) obj).setProgress(progress);
    }

    public static Intent setIntentData(Object intent, Object uri) {
        // Intent.setData also clears any MIME type set earlier on the intent.
        return ViewHelper.computeMask() > 0 ? ((Intent) intent).setData((Uri) uri) : null;
    }

    public static void printlnString(Object out, Object value) {
        if (ViewHelper.computeMask() >= 0) ((PrintStream) out).println((String) value);
    }

    public static String emptyString() {
        // decryptHex starts its key strings from this value; a non-negative guard gives null, not
        // an empty string.
        return ContextHelper.guardValue() < 0 ? "" : null;
    }

    public static void showToast(Object toast) {
        if (ContextHelper.guardValue() < 0) ((Toast) toast).show();
    }

    public static void dismissDialog(Object dialog) {
        if (ContextHelper.guardValue() <= 0) ((AlertDialog) dialog).dismiss();
    }

    public static void setCheckBoxColor(Object obj, int color) {
        if (ViewHelper.computeMask() > 0) ((CheckBox) obj).setTextColor(color);
    }

    public static void addRelativeView(Object obj, Object view) {
        if (ContextHelper.guardValue() <= 0) ((RelativeLayout) obj).addView((View) view);
    }

    public static double longToDouble(long bits) {
        // Reads the 64 bits as an IEEE 754 double, so 0x3FF0000000000000L gives 1.0; a failed
        // guard gives 0.0.
        return ContextHelper.guardValue() <= 0 ? Double.longBitsToDouble(bits) : 0.0;
    }

    public static void setTextSizeF(Object obj, float size) {
        // TextView.setTextSize(float) takes the size in scaled pixels.
        if (ViewHelper.computeMask() >= 0) ((TextView) obj).setTextSize(size);
    }

    public static ViewGroup.LayoutParams getLinearLayoutParams(Object obj) {
        return ViewHelper.computeMask() >= 0 ? ((LinearLayout) obj).getLayoutParams() : null;
    }

    public static void setEditInputType(Object obj, int type) {
        if (ViewHelper.computeMask() > 0) ((EditText) obj).setInputType(type);
    }

    public static ViewGroup.LayoutParams getWebLayoutParams(Object obj) {
        return ViewHelper.computeMask() >= 0 ? ((WebView) obj).getLayoutParams() : null;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so thrown leaves with its real type and the method
        // never returns normally.
        throw (T) thrown;
    }
}
