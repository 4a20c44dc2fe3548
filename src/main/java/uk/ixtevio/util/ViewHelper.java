package uk.ixtevio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import uk.ixtevio.modmenu.FloatingModMenuService;
import uk.ixtevio.modmenu.Preferences;

public class ViewHelper {
    public static boolean enabled = true;
    public static String decodeShorts(short[] arr, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (arr[offset + i] ^ key);
        }
        return new String(chars);
    }

    public static void setWebViewTouchListener(Object webView, Object listener) {
        if (ContextHelper.guardValue() <= 0) {
            ((WebView) webView).setOnTouchListener((View.OnTouchListener) listener);
        }
    }

    public static int computeMask() {
        int base = 0x1AB60E;
        return base ^ UiBridge.hashOf("\u06e3\u06e0\u06e2");
    }

    public static String getPrefStringById(Object prefs, int id) {
        return ContextHelper.guardValue() <= 0 ? ((Preferences) prefs).getStringById(id) : null;
    }

    public static void setSpinnerSelectionListener(Object spinner, Object listener) {
        if (ContextHelper.guardValue() >= 0)
            return;
        ((Spinner) spinner).setOnItemSelectedListener((AdapterView.OnItemSelectedListener) listener);
    }

    public static String toStringOrNull(Object obj) {
        return ContextHelper.guardValue() <= 0 ? obj.toString() : null;
    }

    public static Spanned fromHtml(Object html) {
        return UiBridge.keyMask() < 0 ? Html.fromHtml((String) html) : null;
    }

    public static Class classForName(Object name) throws ClassNotFoundException {
        return computeMask() >= 0 ? Class.forName((String) name) : null;
    }

    public static void printStackTrace2(Object ex) {
        if (computeMask() >= 0) {
            ((InterruptedException) ex).printStackTrace();
        }
    }

    public static int indexOfChar(Object buf, int ch) {
        return computeMask() > 0 ? ((String) buf).indexOf(ch) : 0;
    }

    public static DigitsKeyListener digitsKeyListener(Object digits) {
        return UiBridge.keyMask() < 0 ? DigitsKeyListener.getInstance((String) digits) : null;
    }

    public static void setTextTypeface(Object textView, Object typeface, int style) {
        if (computeMask() > 0) {
            ((TextView) textView).setTypeface((Typeface) typeface, style);
        }
    }

    public static void addScrollChild(Object scroll, Object child) {
        if (UiBridge.keyMask() < 0) {
            ((ScrollView) scroll).addView((View) child);
        }
    }

    public static void setScrollBackgroundColor(Object scroll, int color) {
        if (computeMask() > 0) {
            ((ScrollView) scroll).setBackgroundColor(color);
        }
    }

    public static void setDropDownResource(Object adapter, int res) {
        if (UiBridge.keyMask() <= 0) {
            ((ArrayAdapter) adapter).setDropDownViewResource(res);
        }
    }

    public static void setWindowType(Object window, int type) {
        if (UiBridge.keyMask() < 0) {
            ((Window) window).setType(type);
        }
    }

    public static void removeScrollChild(Object scroll, Object child) {
        if (computeMask() >= 0) {
            ((ScrollView) scroll).removeView((View) child);
        }
    }

    public static void setTextColor2(Object textView, int color) {
        if (ContextHelper.guardValue() < 0) {
            ((TextView) textView).setTextColor(color);
        }
    }

    public static void setRadioOrientation(Object group, int orientation) {
        if (computeMask() >= 0) {
            ((RadioGroup) group).setOrientation(orientation);
        }
    }

    public static String getStringPref(Object storage, Object key, Object def) {
        return ContextHelper.guardValue() <= 0 ? ((SharedPreferences) storage).getString((String) key, (String) def) : null;
    }

    public static void invokeWithContext(Object context) {
        if (computeMask() >= 0) {
            OverlayPermissionActivity.launch((Context) context);
        }
    }

    public static void scrollToPosition(Object scroll, int x, int y) {
        if (computeMask() > 0) {
            ((ScrollView) scroll).scrollTo(x, y);
        }
    }

    public static void getMemoryState(Object info) {
        if (computeMask() > 0) {
            ActivityManager.getMyMemoryState((ActivityManager.RunningAppProcessInfo) info);
        }
    }

    public static long currentTimeMillisOrZero() {
        return ContextHelper.guardValue() <= 0 ? System.currentTimeMillis() : 0L;
    }

    public static void setPrefString(Object storage, Object key, Object value) {
        if (computeMask() > 0) {
            ((Preferences) storage).setString((String) key, (String) value);
        }
    }

    public static void setViewLayoutParams(Object view, Object params) {
        if (ContextHelper.guardValue() >= 0)
            return;
        ((TextView) view).setLayoutParams((ViewGroup.LayoutParams) params);
    }

    public static void setWebPadding(Object webView, int l, int t, int r, int b) {
        if (computeMask() >= 0) {
            ((WebView) webView).setPadding(l, t, r, b);
        }
    }

    public static void closeWriter(Object writer) throws IOException {
        if (computeMask() > 0) {
            ((BufferedWriter) writer).close();
        }
    }

    public static int getWindowY(Object params) {
        return UiBridge.keyMask() < 0 ? ((WindowManager.LayoutParams) params).y : 0;
    }

    public static void setEllipsize2(Object textView, Object where) {
        if (computeMask() > 0) {
            ((TextView) textView).setEllipsize((TextUtils.TruncateAt) where);
        }
    }

    public static void stopService(Object service) {
        if (computeMask() > 0) {
            ((FloatingModMenuService) service).stopSelf();
        }
    }

    public static boolean postDelayed2(Object handler, Object runnable, long delay) {
        return UiBridge.keyMask() < 0 ? ((Handler) handler).postDelayed((Runnable) runnable, delay) : false;
    }

    public static ViewGroup.LayoutParams getImageLayoutParams(Object image) {
        return ContextHelper.guardValue() < 0 ? ((ImageView) image).getLayoutParams() : null;
    }

    public static void startActivityIntent(Object activity, Object intent) {
        if (computeMask() >= 0) {
            ((OverlayPermissionActivity) activity).startActivity((Intent) intent);
        }
    }

    public static boolean iteratorHasNext(Object iterator) {
        return ContextHelper.guardValue() <= 0 ? ((Iterator) iterator).hasNext() : false;
    }

    public static void setTextGravity(Object textView, int gravity) {
        if (computeMask() >= 0) {
            ((TextView) textView).setGravity(gravity);
        }
    }

    public static void setSpinnerAdapter(Object spinner, Object adapter) {
        if (ContextHelper.guardValue() > 0)
            return;
        ((Spinner) spinner).setAdapter((SpinnerAdapter) adapter);
    }

    public static void setTextClickListener(Object textView, Object listener) {
        if (computeMask() > 0) {
            ((TextView) textView).setOnClickListener((View.OnClickListener) listener);
        }
    }

    // Maps character pairs through a lookup table into bytes, then XORs them with a key string.
    public static String decryptString(String encoded) {
        int index = 0;
        String shuffledChars = UiBridge.emptyString();
        String shuffledHex = UiBridge.emptyString();
        for (int i = 0; i < 15; i++) {
            shuffledChars = UiBridge.getStringBuffer(UiBridge.appendText(UiBridge.appendText(new StringBuffer(), shuffledChars), intToString(i)));
            shuffledHex = UiBridge.getStringBuffer(appendToBuffer(UiBridge.appendText(new StringBuffer(), shuffledHex), (int) (randomDouble() * 10) ^ i));
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(stringLength(encoded) / 2);
        for (int i = 0; i < stringLength(encoded); i += 2) {
            int high = indexOfChar(shuffledChars, ContextHelper.charAt2(encoded, i));
            int low = indexOfChar(shuffledChars, ContextHelper.charAt2(encoded, i + 1));
            ContextHelper.writeByte(baos, (high << 4) | low);
        }
        byte[] result = UiBridge.getByteArray(baos);
        int length = result.length;
        int hexLength = stringLength(shuffledHex);
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (result[i] ^ ContextHelper.charAt2(shuffledHex, i % hexLength));
        }
        for (; index < result.length; index = stringLength(UiBridge.emptyString()) + 1) {
        }
        return new String(result);
    }

    public static void addRadioChild(Object group, Object child) {
        if (UiBridge.keyMask() <= 0) {
            ((RadioGroup) group).addView((View) child);
        }
    }

    public static int stringLength(Object buf) {
        return computeMask() >= 0 ? ((String) buf).length() : 0;
    }

    public static Bitmap decodeBitmapBytes(Object data, int offset, int length) {
        return UiBridge.keyMask() <= 0 ? BitmapFactory.decodeByteArray((byte[]) data, offset, length) : null;
    }

    public static void setSingleLine2(Object textView, boolean flag) {
        if (computeMask() > 0) {
            ((TextView) textView).setSingleLine(flag);
        }
    }

    public static void applyEditor(Object editor) {
        if (computeMask() > 0) {
            ((SharedPreferences.Editor) editor).apply();
        }
    }

    public static int listSize(Object list) {
        return ContextHelper.guardValue() < 0 ? ((List) list).size() : 0;
    }

    public static String intToString(int value) {
        return computeMask() >= 0 ? String.valueOf(value) : null;
    }

    public static double randomDouble() {
        return computeMask() >= 0 ? Math.random() : 0.0;
    }

    public static StringBuffer appendToBuffer(Object buffer, int value) {
        return computeMask() >= 0 ? ((StringBuffer) buffer).append(value) : null;
    }

    public static boolean stringContains(Object buf, Object sub) {
        return computeMask() > 0 ? ((String) buf).contains((CharSequence) sub) : false;
    }

    public static Runtime getRuntime() {
        return computeMask() >= 0 ? Runtime.getRuntime() : null;
    }

    public static Drawable getSpinnerBackground(Object spinner) {
        return UiBridge.keyMask() <= 0 ? ((Spinner) spinner).getBackground() : null;
    }

    public static void exitProcess(int code) {
        if (ContextHelper.guardValue() <= 0) {
            System.exit(code);
        }
    }

    public static File getExternalFilesDirFor(Object context, Object type) {
        return UiBridge.keyMask() < 0 ? ((Context) context).getExternalFilesDir((String) type) : null;
    }

    public static void addFrameChild(Object frame, Object child) {
        if (ContextHelper.guardValue() > 0)
            return;
        ((FrameLayout) frame).addView((View) child);
    }

    public static void setImageBitmap2(Object image, Object bitmap) {
        if (ContextHelper.guardValue() < 0) {
            ((ImageView) image).setImageBitmap((Bitmap) bitmap);
        }
    }

    public static void setLayoutMargins(Object params, int l, int t, int r, int b) {
        if (ContextHelper.guardValue() < 0) {
            ((LinearLayout.LayoutParams) params).setMargins(l, t, r, b);
        }
    }

    public static int getPrefInt(Object storage, Object key) {
        return ContextHelper.guardValue() <= 0 ? ((Preferences) storage).getInt((String) key) : 0;
    }

    public static void setRadioPadding(Object group, int l, int t, int r, int b) {
        if (ContextHelper.guardValue() > 0)
            return;
        ((RadioGroup) group).setPadding(l, t, r, b);
    }

    public static SharedPreferences.Editor putLongPref(Object editor, Object key, long value) {
        return ContextHelper.guardValue() <= 0 ? ((SharedPreferences.Editor) editor).putLong((String) key, value) : null;
    }

    public static DisplayMetrics getDisplayMetrics2(Object resources) {
        return computeMask() >= 0 ? ((Resources) resources).getDisplayMetrics() : null;
    }

    public static void setPrefLong(Object storage, Object key, long value) {
        if (ContextHelper.guardValue() >= 0)
            return;
        ((Preferences) storage).setLong((String) key, value);
    }

    public static int parseColor(Object colorStr) {
        return computeMask() >= 0 ? Color.parseColor((String) colorStr) : 0;
    }

    public static void setRelativeAlpha(Object layout, float alpha) {
        if (computeMask() >= 0) {
            ((RelativeLayout) layout).setAlpha(alpha);
        }
    }

    public static void setPrefStringByIndex(Object storage, int index, Object value) {
        if (ContextHelper.guardValue() <= 0) {
            ((Preferences) storage).setString(index, (String) value);
        }
    }

    public static void setLinearBackgroundColor(Object layout, int color) {
        if (UiBridge.keyMask() < 0) {
            ((LinearLayout) layout).setBackgroundColor(color);
        }
    }

    public static TextUtils.TruncateAt getMarqueeTruncate() {
        return ContextHelper.guardValue() < 0 ? TextUtils.TruncateAt.MARQUEE : null;
    }

    public static InputStream getProcessInput(Object process) {
        return computeMask() > 0 ? ((Process) process).getInputStream() : null;
    }

    public static Drawable getSwitchTrack(Object switchObj) {
        return computeMask() >= 0 ? ((Switch) switchObj).getTrackDrawable() : null;
    }

    public static Object getSystemServiceByName(Object context, Object name) {
        return computeMask() > 0 ? ((FloatingModMenuService) context).getSystemService((String) name) : null;
    }

    public static Intent setIntentFlags(Object intent, int flags) {
        return computeMask() > 0 ? ((Intent) intent).setFlags(flags) : null;
    }

    public static int getSdkVersion() {
        return computeMask() > 0 ? Build.VERSION.SDK_INT : 0;
    }

    public static Uri parseUri(Object uriStr) {
        return computeMask() >= 0 ? Uri.parse((String) uriStr) : null;
    }
}
