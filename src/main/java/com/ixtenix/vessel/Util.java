package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.MyHttpResponse;
import com.ixtenix.o7vessel.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

@SuppressWarnings("WeakerAccess")
public class Util {
    private static final String TAG = Util.class.getSimpleName();

    /**
     * Returns null for a null or empty path. Otherwise Typeface.createFromAsset loads the file
     * from the app assets and throws if it is missing.
     */
    private static Typeface getFont(String fontPath, AssetManager assets) {
        if (fontPath != null && !fontPath.equals("")) {
            return Typeface.createFromAsset(assets, fontPath);
        }
        return null;
    }

    public static Typeface getDefaultFont(Context context) {
        // An empty DefaultUIFont string gives null, which TextView.setTypeface treats as the
        // default typeface.
        if (context.getString(R.string.DefaultUIFont).isEmpty()) {
            return null;
        }
        return Util.getFont(context.getString(R.string.DefaultUIFont), context.getAssets());
    }

    public static void setWindowToFullScreen(Dialog dialog) {
        if (dialog.getWindow() == null) {
            return;
        }
        // requestWindowFeature throws AndroidRuntimeException once content has been set. That case
        // is only logged, and the rest of the setup still runs.
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (AndroidRuntimeException e) {
            Logger.debug("Vessel", "RequestWindowFeature called with content already added.");
        }

        // FLAG_FULLSCREEN hides the status bar, and a transparent drawable replaces the theme's
        // window background.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void resizeWindowOnStart(Window window) {
        if (window == null) {
            return;
        }
        // Applied from onStart so the dialog window fills the screen in both directions whatever
        // size the theme gave it.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * Same as setWindowToFullScreen but without FLAG_FULLSCREEN, so the status bar stays visible.
     */
    static void fixPopupWindowBackground(Dialog dialog) {
        if (dialog.getWindow() == null) {
            return;
        }
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (AndroidRuntimeException e) {
            Logger.debug("Vessel", "RequestWindowFeature called with content already added.");
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    static void setCopyrightTextWithLinksToTextView(final Context context, TextView textView) {
        // LinkMovementMethod is what routes taps to ClickableSpan.onClick. Without it the spans
        // would render but not respond.
        MovementMethod linkMovementMethod = LinkMovementMethod.getInstance();
        textView.setMovementMethod(linkMovementMethod);
        textView.setLinksClickable(true);

        final String versionInfo = context.getResources().getString(R.string.settings_copyright_text_1);
        final String websiteO7 = context.getResources().getString(R.string.settings_copyright_text_2);
        final String websiteO7Credits = context.getResources().getString(R.string.settings_copyright_text_3);
        final String websiteO7CreditsPage= context.getResources().getString(R.string.settings_copyright_text_4);

        // The text is versionInfo, a space, websiteO7, " & ", websiteO7Credits and
        // websiteO7CreditsPage. The span offsets below depend on exactly these separators.
        SpannableString spannableString = new SpannableString(versionInfo + " " + websiteO7 + " & " + websiteO7Credits + websiteO7CreditsPage);
        ClickableSpan clickableSpanO7 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Util.navigateToUrl(context, "https://company.example");
            }
        };

        ClickableSpan clickableSpanO7Credits = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Util.navigateToUrl(context, "http://company.example/eula/en/#third-party");
            }
        };

        // Worked example: if the first three strings have lengths 10, 7 and 5, the first span
        // covers 11 to 18 (websiteO7). The second covers 21 to 26 (websiteO7Credits, after the
        // three characters of " & "), and websiteO7CreditsPage after it stays plain text.
        int websiteO7Start = versionInfo.length() + 1;
        int websiteO7End = versionInfo.length() + websiteO7.length() + 1;
        int websiteO7CreditsStart = versionInfo.length() + websiteO7.length() + 4;
        int websiteO7CreditsEnd = (versionInfo + " " + websiteO7 + " & " + websiteO7Credits).length();

        spannableString.setSpan(clickableSpanO7, websiteO7Start, websiteO7End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpanO7Credits, websiteO7CreditsStart, websiteO7CreditsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }


    public static void playButtonClickSoundEffect(Context context) {
        // Honors the sound effects setting from SettingsViewDialog before any player is created.
        if (!SettingsViewDialog.getSfxEnabled()) {
            return;
        }

        try {
            // MediaPlayer.create returns null when it fails. The resulting exception, like any
            // other, lands in the catch below, so the click is simply silent.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.btn_down);
            // when the sound has finished playing, release the MediaPlayer
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Each click gets its own player, and it is released here when playback ends.
                    mp.reset();
                    mp.release();
                }
            });
            // start playing the sound
            mediaPlayer.start();
        } catch (Exception e) {
            Logger.error("VesselSDK", "Could not init MediaPlayer because of device specific issues. Skipping button sound.");
        }
    }

    public static void navigateToUrl(Context context, String url) {

        // The checks run in order. A disabled-links flag drops the request silently. An offline
        // device then shows the no-connection dialog on the current activity instead of opening
        // anything.
        if (context.getResources().getBoolean(R.bool.vessel_disable_hyperlinks)) {
            return;
        }

        if (!com.ixtenix.funnetworks.util.Util.isOnline(context)) {
            O7Vessel.showNoInternetConnectionDialog(ActivityTracker.getInstance().getCurrentRunningActivity());
            return;
        }

        String address = url;
        // When vessel_use_hyperdot_links is true, both known host names in the URL are rewritten
        // to a single link host before it is opened.
        if(context.getResources().getBoolean(R.bool.vessel_use_hyperdot_links)){
            address = url.replace("company.example", "links.example").replace("short.example","links.example");
        }

        // handles case when no browser is installed on device
        try {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
            context.startActivity(browser);
        } catch (ActivityNotFoundException | Error error) {
            Logger.debug(TAG, "Could not find any browser intent, therefore not opening the link: " + error.getMessage());
        }
    }

    public static void handleNotch(RelativeLayout headerLayout, TextView titleTextView) {
        // A positive top margin pads the header so it clears the cutout. Exactly zero centers the
        // title in the header instead, and a negative value changes neither.
        int topMarginValue = O7VesselActivity.getTopMargin();
        if (topMarginValue > 0) {
            headerLayout.setPadding(0, topMarginValue, 0, 0);
        }

        if (topMarginValue == 0) {
            RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
            // Changes the title's existing layout params in place. Called from onCreate, before
            // the first layout, so the rule applies on that first pass.
            lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    //  <method - getCommonQueryParams>
    private static Map<String, String> getCommonQueryParams(Context ctx, String session, long time, String fom) {
        // Collects the shared request parameters. fOM is added only when fom is non-null.
        Map<String, String> params = new HashMap<String, String>();

        params.put("aId", ctx.getPackageName());

        params.put("u", com.ixtenix.funnetworks.util.Util.getUDID(ctx, true));
        params.put("s", session);
        params.put("t", Long.toString(time));
        // Raw offset in seconds, ignoring daylight saving: UTC+1 is 3600000 ms and is sent as
        // "3600".
        params.put("tZO", Integer.toString((TimeZone.getDefault().getRawOffset() / 1000)));
        params.put("lC", com.ixtenix.funnetworks.util.Util.getO7LanguageCodeParam());

        try {
            PackageManager pkgManager = ctx.getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageInfo(ctx.getPackageName(), 0);
            params.put("aV", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // "000" is sent when the package manager cannot find this package.
            params.put("aV", "000");
        }

        params.put("lV", FunNetworks.LIBRARY_VERSION);
        params.put("p", "Android");
        // Spaces in the model name are pre-escaped, so a model "A B" is sent as "A%20B".
        params.put("dM", Build.MODEL.replace(" ", "%20"));
        params.put("oV", Build.VERSION.RELEASE);

        if (fom!=null) {
            params.put("fOM", fom);
        }

        return params;
    }
    //  </method>

    //  <method - getStringFromResponse>
    private static String getStringFromResponse(MyHttpResponse response) throws Exception {
        // Reads the whole response body into memory in 4 KB chunks and gunzips it when
        // Content-Encoding is gzip, in any letter case. The bytes are then decoded as UTF-8.
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        try {
            byte[] byteBuf = new byte[4096];
            InputStream stream = response.getResponse();

            String encoding = response.getHeaderContentEncoding();
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                stream = new GZIPInputStream(stream);
            }

            BufferedInputStream in = new BufferedInputStream(stream, byteBuf.length);
            int count = 0;
            // The inner finally closes the buffered stream, and with it the response stream, even
            // if a read throws. The outer finally closes the byte buffer, and exceptions still
            // reach the caller.
            try {
                while ((count = in.read(byteBuf)) != -1) {
                    out.write(byteBuf, 0, count);
                }
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }

        return out.toString("UTF-8");
    }
    //  </method>


    //  <method - readTextFile>

    public static String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        // Read errors are swallowed: the method returns whatever was read before the failure,
        // possibly an empty string. It always attempts to close inputStream.
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
        } catch (IOException e) {
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        // ByteArrayOutputStream.toString() decodes with the platform default charset.
        return outputStream.toString();
    }
    //  </method>


    //  <convertToGrayscale>
    public static Drawable convertToGrayscale(Drawable drawable) {
        // Saturation 0 maps every color to gray. The filter is set on the drawable that was passed
        // in, which is also the one returned, so that instance stays gray wherever it is drawn.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorFilter filter = new ColorMatrixColorFilter(matrix);
        drawable.setColorFilter(filter);

        return drawable;
    }
    //  </convertToGrayscale>


    //  <reminderShouldBeSilent>
    public static boolean reminderShouldBeSilent(long alarmMillis) {
        // Uses the hour of day in the default time zone. 23:00 through 08:59 counts as silent, so
        // 22:59 gives false, 23:00 true, 08:59 true and 09:00 false.
        Calendar alarm = Calendar.getInstance();
        Date dateAlarm = new Date(alarmMillis);
        alarm.setTime(dateAlarm);
        long hours = alarm.get(Calendar.HOUR_OF_DAY);
        return hours >= 23 || hours < 9;
    }
    //  </reminderShouldBeSilent>
}
