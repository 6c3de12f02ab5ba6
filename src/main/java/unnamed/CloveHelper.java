/*
 * Static helpers shared across the app's screens: parsing with fallbacks, date and time strings,
 * dialogs and toasts, contact and photo loading, fitness estimates, analytics logging, validation
 * and sharing through a messaging app. Most methods are independent and hold no state. Two static
 * fields are shared by every caller: a Gson instance that stores and reads the saved overlay type,
 * and the one pending-panic dialog that updatePanicDialog replaces on each call. The fitness
 * estimates read the user's weight and height from PreferenceUtil, falling back first to stored
 * fitness defaults and then to fixed numbers. Analytics calls send to Firebase Analytics, and some
 * also send to Crashlytics Answers; any failure is only logged.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.ShareOverlayService;
import lanvivel.commons.analytics.CloveAnalyticsApiEvenModel;
import lanvivel.commons.analytics.CloveAnalyticsClient;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsEventModel;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.commonsplash.CloveContactLoaderIntentService;
import lanvivel.commons.model.entities.WhatsAppOverlayType;
import lanvivel.commons.panichandlernew.ClovePanicPersistanceManager;
import lanvivel.commons.smsmodule.PanicMessage;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CloveHelper {

    /**
     * Shared by saveWhatsAppOverlayType and loadWhatsAppOverlayType, so the stored JSON and the
     * reader always use the same Gson settings.
     */
    private static Gson gson = new Gson();

    /**
     * The one pending-panic dialog currently shown, kept across activities so that
     * updatePanicDialog can dismiss it before showing a fresh one; it may still point to a dialog
     * that was already dismissed.
     */
    public static PendingPanicDialog panicDialog;

    /**
     * Whitespace-only text counts as non-empty here.
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isListNullOrEmpty(List list) {
        return (list == null || list.size() == 0);
    }

    /**
     * A null string or one that Integer.parseInt rejects gives defaultVal, so "12" gives 12 while
     * "abc" or "1.5" gives the default.
     */
    public static int parseIntOr(String string, int defaultVal) {
        int val = defaultVal;
        try {
            if (string != null) {
                val = Integer.parseInt(string);
            }
        } catch (NumberFormatException e) {
        }
        return val;
    }

    public static long parseLongOr(String string, long defaultVal) {
        long val = defaultVal;
        try {
            if (string != null) {
                val = Long.parseLong(string);
            }
        } catch (NumberFormatException e) {
        }
        return val;
    }

    /**
     * Boolean.parseBoolean never throws, so any non-null string other than "true" in any case
     * gives false rather than defaultVal; only null gives the default.
     */
    public static Boolean parseBooleanOr(String string, Boolean defaultVal) {
        Boolean val = defaultVal;
        try {
            if (string != null) {
                val = Boolean.parseBoolean(string);
            }
        } catch (NumberFormatException e) {
        }
        return val;
    }

    public static void setHtmlText(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
    }

    /**
     * Builds a square output whose side is the shorter edge of the input, paints a filled circle
     * on it, and then draws the source through that circle, so only pixels inside it stay opaque.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap outputBitmap;
        if(bitmap.getWidth() > bitmap.getHeight()){
            outputBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }else{
            outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(),
                    Bitmap.Config.ARGB_8888);
        }


        Canvas canvas = new Canvas(outputBitmap);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        float r = 0;

        // The radius uses integer division before it becomes a float, so an odd side such as 101
        // gives r = 50 and a circle centred at (50, 50).
        if(bitmap.getWidth() > bitmap.getHeight()){
            r = bitmap.getHeight() / 2;
        }else{
            r = bitmap.getWidth() / 2;
        }
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawCircle(r, r, r, paint);
        // SRC_IN keeps source pixels only where the circle was already painted, which makes the
        // corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is drawn at its own size from the top-left corner, so a 200 x 100 input fills
        // the 100 x 100 output with its left square.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return outputBitmap;
    }

    /**
     * Returns true only when Play services are available. Otherwise it shows the library's error
     * dialog and returns false at once, without waiting for the user to answer it.
     */
    public static boolean checkPlayServices(Activity activity) {
        // Request code that the error dialog uses if it starts a resolution activity; the result
        // comes back through the activity's onActivityResult.
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 2404;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        // Both the resolvable and the non-resolvable case build the same kind of dialog, and
        // cancelling or dismissing it finishes the calling activity, so the caller should stop its
        // own startup when this returns false.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                Dialog playServicesErrorDialog = googleAPI.getErrorDialog(activity, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                activity.finish();
                            }
                        });
                playServicesErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        activity.finish();
                    }
                });
                playServicesErrorDialog.show();
            } else {
                Dialog playServicesErrorDialog = googleAPI.getErrorDialog(activity, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                activity.finish();
                            }
                        });
                playServicesErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        activity.finish();
                    }
                });
                playServicesErrorDialog.show();
            }
            return false;
        }
        return true;
    }

    /**
     * Checks made when the dashboard starts: panics still waiting for this user's answer are
     * listed in the pending-panic dialog.
     */
    public static void runStartupChecks(Activity activity) {
        updatePanicDialog(activity);
    }

    /**
     * Shows a one-button dialog whose OK also finishes the context, which is cast to Activity, so
     * callers must pass an Activity.
     */
    public static void showOkDialog(final Context context, String title, String message) {
        final Dialog dialog = new Dialog(context, R.style.CloveDialogThemeTransparent);
        dialog.setContentView(R.layout.clove_ok_dialog_layout);
        // Back still cancels the dialog, and that path closes it without finishing the activity;
        // only the OK button finishes it.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.clove_background_gradient);
        TextView titleTV = (TextView) dialog.findViewById(R.id.clove_dialog_title_tv);
        TextView messageTV = (TextView) dialog.findViewById(R.id.clove_dialog_message_tv);
        Button okBtn = (Button) dialog.findViewById(R.id.clove_dialog_ok_button);
        titleTV.setText(title);
        messageTV.setText(message);
        okBtn.setText(context.getString(R.string.ok));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    ((Activity) context).finish();
                }
            }
        });
        // Stops a touch outside the dialog from closing it, so the user has to press OK or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reads every phone-number row from the contacts provider, sorted by display name, and builds
     * one Contact per row, so a person with several numbers yields several entries. A null cursor
     * gives an empty list.
     */
    public static ArrayList<Contact> loadContacts(Context context) {
        ArrayList<Contact> contactList = new ArrayList<>();
        // get the contact from ContentProvider
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (c != null) {
            long recordId = 0;
            while (c.moveToNext()) {
                String phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String contactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Contact contact = new Contact(contactId, name, phoneNumber, recordId);
                // recordId counts every row, including skipped duplicates, so the ids in the list
                // are in ascending order but can have gaps.
                recordId++;
                // Duplicates are removed through Contact.equals with a linear contains check, so
                // each row costs time in proportion to the list built so far.
                if (!contactList.contains(contact)) {
                    contactList.add(contact);
                }
            }
            c.close();
        }
        return contactList;
    }

    /**
     * The contacts of loadContacts, each as a ContactEntry.
     */
    public static ArrayList<ContactEntry> getPhoneContacts(Context context) {
        ArrayList<ContactEntry> entries = new ArrayList<>();
        for (Contact contact : loadContacts(context)) {
            entries.add(new ContactEntry(contact.getContactKey(), contact.getName(), contact.getPhoneNumber(), contact.getId()));
        }
        return entries;
    }

    /**
     * The placeholder is set first, so it stays if the query gives no row, no photo blob, or
     * throws; exceptions are swallowed.
     */
    public static void loadContactPhoto(Context context, ImageView imageView, Uri contactUri) {
        imageView.setImageResource(R.drawable.placeholder_face);
        Cursor cursor = context.getContentResolver().query(contactUri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        imageView.setImageBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(data)));
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Unlike loadContactPhoto, a missing row or an exception shows the profile icon cropped to a
     * circle, while a row with a null blob keeps the uncropped icon set on the first line.
     */
    public static void loadProfileIcon(Context context, ImageView imageView, Uri contactUri) {
        imageView.setImageResource(R.drawable.profile_icon);
        Cursor cursor = context.getContentResolver().query(contactUri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        imageView.setImageBitmap(toCircleBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(data))));
                    }
                }else{
                    imageView.setImageBitmap(toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_icon)));

                }
            } catch (Exception e) {
                imageView.setImageBitmap(toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_icon)));

            } finally {
                cursor.close();
            }
        }
    }

    public static void shareAppInvite(final Context c) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // Falls back to a built-in invite link when no share URL has been stored; the intent is
        // sent without a chooser.
        String message = (String) PreferenceUtil.get(c, PrefKey.APP_SHARE_URL, "http://share.example/invite");
        String shareBody = "Please join COVENET Network. " + message;
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody );
        sharingIntent.setType("text/plain");
        c.startActivity(sharingIntent);
    }

    /**
     * Any failure to build or show the toast is swallowed, so callers get no signal when it fails.
     */
    public static void showToast(Context context,String message){
        try {
            CloveBaseActivity.makeToast(context,
                    message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
    }

    public static void startContactLoaderService(Context context){
        Intent intent = new Intent(context, CloveContactLoaderIntentService.class);
        context.startService(intent);
    }

    /**
     * Day, abbreviated month name in the device locale, then 24-hour time, for example a day of 05
     * in March at 14:07 gives "05-Mar, 14:07".
     */
    public static String currentTimeStamp(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM, HH:mm", Locale.getDefault());
       return sdf.format(Calendar.getInstance().getTime());
    }

    public static String todayDateString(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * month is zero-based as in Calendar, so month 0 with day 5 gives "-01-05" after the year; the
     * SimpleDateFormat is not used and the string is built by hand.
     */
    public static String formatDateString(int year,int month,int day){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String monthString;
        // Adds one to move from the zero-based month to the calendar number, then pads single
        // digits with a leading zero.
        int monthValue = month + 1;
        if(monthValue < 10){
            monthString = "0"+monthValue;
        }else{
            monthString = ""+monthValue;
        }

        String dayString;
        if(day < 10){
            dayString = "0"+day;
        }else{
            dayString = ""+day;
        }
        return year+"-"+monthString+"-"+dayString;

    }

    /**
     * Goes back a fixed 86,400,000 ms (24 x 60 x 60 x 1000, which fits in an int) from now and
     * formats the result as yyyy-MM-dd.
     */
    public static String yesterdayDateString(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date dateRef = Calendar.getInstance().getTime();

        return sdf.format(new Date(dateRef.getTime() - 24*60*60*1000));
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and rounds, so 16 dp on a 480 dpi screen
     * gives 16 x 3.0 = 48 px.
     */
    public static int dpToPx(Context context,int dp){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Reads the stored panic messages and always dismisses the shared dialog first, then shows a
     * new one only if messages remain, so calling it again after each change keeps a single dialog
     * on screen.
     */
    public static void updatePanicDialog(Activity activity) {
        ArrayList<PanicMessage> pendingPanic = ClovePanicPersistanceManager.getInstance().getPanicMessages(activity);
        if (pendingPanic.size() == 0) {
            if (panicDialog != null) {
                try {
                    panicDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        if (panicDialog != null) {
            try {
                panicDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A new instance is built each time so the dialog lists the current messages rather than
        // those from an earlier call.
        panicDialog = PendingPanicDialog.newInstance(pendingPanic, null);
        try {
            // Needs an AppCompatActivity for its support fragment manager; a failed cast or a show
            // after state is saved is caught and only printed.
            panicDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), PendingPanicDialog.class.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Estimates walking calories for a distance in meters from the user's weight (kg) and height
     * (cm). If either stored value is missing from the defaults or fails to parse, both fall back
     * to 50 kg and 165 cm together.
     */
    public static int estimateCalories(int meters, Context context) {
        String weightStr;
        String heightStr;
        int weight, height;
        try {
            weightStr = PreferenceUtil.get(AppContext.getContext(), PrefKey.USER_WEIGHT, AppDataStore.getFitnessDefaultData(context).getData().getFormattedDefaultWeight());
            heightStr = PreferenceUtil.get(AppContext.getContext(), PrefKey.USER_HEIGHT, AppDataStore.getFitnessDefaultData(context).getData().getDefaultHeight());
            weight = Integer.parseInt(weightStr);
            height = Integer.parseInt(heightStr);
        } catch (Exception ex) {
            weight = Integer.parseInt("50");
            height = Integer.parseInt("165");
        }
        int kCals = 0;
        try {
            // walking energy per mile = 0.7*W, where W is the weight in pounds;
            // stride = 0.413 * H, where H is the height, with 160934 cm to a mile
            double cal = weight * 0.7 * 2.20462 * meters / (160934.0 / (height * 0.413));
            // Converts weight to pounds, multiplies by 0.7 for energy per mile and divides by the
            // steps in a mile found from the stride. For 50 kg, 165 cm and 1000 m: stride 68.145
            // cm, 2361.6 steps per mile, 77.16 x 1000 / 2361.6 = 32.7, rounded to 33.
            String valueStr = String.format("%.0f", Double.valueOf(Math.round((float) cal)));
            kCals = Integer.parseInt(valueStr);
        } catch (NumberFormatException ex) {
            // ignore
        }
        return kCals;
    }

    public static int estimateDistance(int kCals, Context context) {
        String weightStr, heightStr;
        int weight, height;
        try {
            weightStr = PreferenceUtil.get(AppContext.getContext(), PrefKey.USER_WEIGHT, AppDataStore.getFitnessDefaultData(context).getData().getFormattedDefaultWeight());
            heightStr = PreferenceUtil.get(AppContext.getContext(), PrefKey.USER_HEIGHT, AppDataStore.getFitnessDefaultData(context).getData().getDefaultHeight());
            weight = Integer.parseInt(weightStr);
            height = Integer.parseInt(heightStr);
        } catch (NumberFormatException ex) {
            weight = Integer.parseInt("50");
            height = Integer.parseInt("165");
        }
        // Inverse of estimateCalories with the same weight and height rules; here only a
        // NumberFormatException triggers the 50 kg and 165 cm fallback. 160934 x kCals is
        // multiplied as int before the division, so kCals must stay at or below 13,343. With 33
        // kCal and the fallback values, 5,310,822 / 5258.2 gives about 1010 meters.
        int meters = 0;
        try {
            // walking energy per mile = 0.7*W, where W is the weight in pounds;
            // stride = 0.413 * H, where H is the height, with 160934 cm to a mile
            meters = Integer.parseInt(String.format("%.0f", Double.valueOf(Math.round((float) (160934 * kCals / (weight * 0.7 * 2.20462 * (height * 0.413)))))));
        } catch (NumberFormatException ex) {
            // ignore
        }
        return meters;
    }



    /**
     * Splits the gap between two dates into days, hours and minutes and shows only the largest
     * units. 90,061,000 ms gives "1 days, 1 hours, 1 min"; leftover seconds are dropped, and if
     * endDate is before startDate every part is negative and the result is "-N min".
     */
    public static String formatTimeDifference(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : "+ endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Each division takes the whole units and the modulo leaves the rest for the next smaller
        // unit.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        String lastStr = "";

        // Whole days show every unit; under a day, hours and minutes; under an hour, minutes only.
        if(elapsedDays > 0){
            lastStr = String.format("%d days, %d hours, %d min",
                            elapsedDays,
                            elapsedHours, elapsedMinutes);
        }else if(elapsedHours > 0){
            lastStr = String.format("%d hours, %d min",
                    elapsedHours, elapsedMinutes);
        }else{
            lastStr = String.format("%d min",elapsedMinutes);
        }

        return lastStr;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sends the same event name and three attributes to Firebase Analytics and to Crashlytics
     * Answers; any exception, including a null event, is caught and only logged, so logging never
     * breaks the caller.
     */
    public static void logAnalyticsEvent(CloveAnalyticsEvent event, String description, String componentName, String componentType) {
        try {
            CloveAnalyticsEventModel eventModel = new CloveAnalyticsEventModel(description, componentName, componentType);
            CloveAnalyticsClient.getInstance().getFirebaseAnalytics().logEvent(event.getEvent(), eventModel.getBundle());

            CustomEvent customEvent = new CustomEvent(event.getEvent());
            customEvent.putCustomAttribute("description", description);
            customEvent.putCustomAttribute("componentName", componentName);
            customEvent.putCustomAttribute("componentType", componentType);
            Crashlytics.getInstance().answers.logCustom(customEvent);
        } catch (Exception e) {
            AppLogger.debug("BaseActivity", "Firebase analytics failed");
        }
    }

    /**
     * Like logApiEvent but also sends an error message and reports to Crashlytics Answers as well
     * as Firebase Analytics.
     */
    public static void logApiEventWithError(CloveAnalyticsEvent event, int apiVersion, String apiPath, int httpCode, int responseTime, String type, String errorMessage) {
        try {
            String apiUrl = apiPath;
            // Removes the fixed API base prefix so only the relative path is recorded; a null
            // apiPath throws here and ends in the catch, so nothing is logged.
            if (!apiPath.isEmpty()) {
                apiUrl = apiPath.replace("https://api.example/", "");
            }


            CloveAnalyticsApiEvenModel apiEventModel = new CloveAnalyticsApiEvenModel(apiVersion, apiUrl, httpCode, responseTime, type, errorMessage);
            CloveAnalyticsClient.getInstance().getFirebaseAnalytics().logEvent(event.getEvent(), apiEventModel.getBundle());
            CustomEvent customEvent = new CustomEvent(event.getEvent());
            customEvent.putCustomAttribute("apiVersion", apiVersion);
            customEvent.putCustomAttribute("apiPath", apiUrl);
            customEvent.putCustomAttribute("httpCode", httpCode);
            customEvent.putCustomAttribute("responseTime", responseTime);
            customEvent.putCustomAttribute("httpMethod", type);
            customEvent.putCustomAttribute("errorMessage", errorMessage);
            Crashlytics.getInstance().answers.logCustom(customEvent);
            AppLogger.debug("analytics", "event " + event.getEvent() + "\n" + apiVersion + "\n" + apiUrl + "\n" + httpCode + "\n" + responseTime + "\n" + type);
        } catch (Exception e) {
            AppLogger.debug("BaseActivity", "Firebase analytics failed");
        }
    }

    /**
     * Sends only to Firebase Analytics, with no error message and no Answers event.
     */
    public static void logApiEvent(CloveAnalyticsEvent event, int apiVersion, String apiPath, int httpCode, int responseTime, String type) {
        try {
            String apiUrl = apiPath;
            if (!apiPath.isEmpty()) {
                apiUrl = apiPath.replace("https://api.example/", "");
            }
            CloveAnalyticsApiEvenModel apiEventModel = new CloveAnalyticsApiEvenModel(apiVersion, apiUrl, httpCode, responseTime, type);
            CloveAnalyticsClient.getInstance().getFirebaseAnalytics().logEvent(event.getEvent(), apiEventModel.getBundle());
            AppLogger.debug("analytics", "event " + event.getEvent() + "\n" + apiVersion + "\n" + apiUrl + "\n" + httpCode + "\n" + responseTime + "\n" + type);
        } catch (Exception e) {
            AppLogger.debug("BaseActivity", "Firebase analytics failed");
        }
    }

    /**
     * Maps request-method codes 0 to 3 to their HTTP verbs; any other code gives an empty string.
     */
    public static String httpMethodName(int requestMethod) {
        String type = "";
        if (requestMethod == 0) {
            type = "GET";
        } else if (requestMethod == 1) {
            type = "POST";
        } else if (requestMethod == 2) {
            type = "PUT";
        } else if (requestMethod == 3) {
            type = "DELETE";
        }
        return type;
    }

    /**
     * Returns the "message" field of a JSON error body; null, empty or non-JSON input, or a body
     * with no "message" key, gives an empty string.
     */
    public static String extractJsonMessage(String errorTokenResponse) {
        String message = "";
        try {
            if (errorTokenResponse != null && !errorTokenResponse.isEmpty()) {
                JSONObject jsonObject = new JSONObject(errorTokenResponse);
                message = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * False when there is no active network, or when it exists but is not both available and
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isAvailable() &&
                activeNetwork.isConnected();
    }

    //start--end--monthdate
    public static HashMap<Integer, String[]> getLastSixMonthRanges() {
        // Keys 0 to 5 count back from the current month (0 is this month). Each value holds the
        // first day, the last day, both as yyyy-MM-dd, and an English "MMM yyyy" label.
        HashMap<Integer, String[]> ranges = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);

        for (int i = 0; i < 6; i++) {
            String[] rangeArr = new String[3];
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient, so a month below zero rolls into the previous year: in February
            // (month 1), i = 3 gives month -2, which becomes November of the year before.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - i, 1);
            int endDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            String startDateStr = sdf.format(calendar.getTime());
            String monthStr = sdfMonth.format(calendar.getTime());
            rangeArr[0] = startDateStr;
            // Adding one less than the month's length moves from day 1 to the last day, 30 days on
            // for a 31-day month.
            calendar.add(Calendar.DAY_OF_MONTH,endDate-1);
            String endDateStr = sdf.format(calendar.getTime());
            rangeArr[1] = endDateStr;
            rangeArr[2] = monthStr;
            ranges.put(i, rangeArr);
        }
        return ranges;
    }

    /**
     * Stored as Gson JSON under one preference key; loadWhatsAppOverlayType reads it back.
     */
    public static void saveWhatsAppOverlayType(Context context, WhatsAppOverlayType overlayType){
        String json = gson.toJson(overlayType);
        PreferenceUtil.put(context,PrefKey.WHATS_OVERLAY_TYPE,json);
    }

    /**
     * An empty or absent preference, or JSON that Gson rejects, gives ONBOARDING.
     */
    public static WhatsAppOverlayType loadWhatsAppOverlayType(Context context){
        String json = (String) PreferenceUtil.get(context,PrefKey.WHATS_OVERLAY_TYPE,"");
        WhatsAppOverlayType overlayType;
        if(!isNullOrEmpty(json)){
            try{
                overlayType = gson.fromJson(json, new TypeToken<WhatsAppOverlayType>() {
                }.getType());
            }catch (Exception e){
                overlayType = WhatsAppOverlayType.ONBOARDING;

            }
        }else{
            overlayType = WhatsAppOverlayType.ONBOARDING;
        }

        return overlayType;
    }

    /**
     * null throws NullPointerException, which is not caught. Any character other than digits and
     * the removed ones, or more digits than a long can hold, fails the parse and gives false. For
     * example "+12 345-678" becomes "12345678" and passes, while "12-34" becomes "1234" and is too
     * short.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        // strips '+', whitespace and '-' and accepts 6 or more digits

        boolean isValid;
        try {
            String formattedNum = phoneNumber;
            if(formattedNum.contains("+")){
                formattedNum = formattedNum.replace("+","");
            }
            // \s+ removes tabs and line breaks as well, but only when the text also holds a plain
            // space.
            if(formattedNum.contains(" ")){
                formattedNum = formattedNum.replaceAll("\\s+","");
            }
            if(formattedNum.contains("-")){
                formattedNum = formattedNum.replaceAll("-","");
            }

            if(formattedNum.length() < 6){
                //phone number too short
                isValid = false;
            }else{
                // Called only to test that the digits fit a long; the parsed value is discarded.
                Long.parseLong(formattedNum);
                isValid = true;
            }
        } catch (NumberFormatException exception) {
            isValid = false;
            exception.printStackTrace();
        }

        return isValid;
    }

    /**
     * Requires a local part of letters, digits, '_' or '-' in dot-separated segments, then '@',
     * alphanumeric domain labels with no hyphens, and a final label of two or more letters; null
     * throws.
     */
    public static boolean isValidEmail(String email){
        return email.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    }

    /**
     * The model is turned into a Bundle twice, once to send and once for the debug log.
     */
    public static void logAnalyticsModel(String event,final CloveAnalyticsModel model) {
        try {
            CloveAnalyticsClient.getInstance().getFirebaseAnalytics().logEvent(event, model.toBundle());
            AppLogger.debug("NewAnalytics",model.toBundle().toString());

        } catch (Exception e) {
            AppLogger.debug("BaseActivity", "Firebase analytics failed");
        }
    }

    /**
     * Same as yesterdayDateString but a fixed 24 hours forward.
     */
    public static String tomorrowDateString(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date dateRef = Calendar.getInstance().getTime();

        return sdf.format(new Date(dateRef.getTime() + 24*60*60*1000));

    }

    /**
     * Screen coordinates from the view's visible rectangle, so a partly clipped view reports its
     * visible edge rather than its own left.
     */
    public static int getViewLeft(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.left;
    }

    public static int getViewTop(View view){
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.top;
    }

    /**
     * Grows the view from nothing to full size; the pivot is in pixels relative to the view's own
     * top-left corner.
     */
    public static void animateScaleIn(View view,long duration,float pivotX,float pivotY){
        ScaleAnimation fadeIn = new ScaleAnimation(0.0f, 1.0f,0.0f, 1.0f,pivotX,pivotY);
        fadeIn.setDuration(duration);
        view.startAnimation(fadeIn);
    }

    /**
     * Reads the framework's own boolean resource; if the platform does not define it the id is 0
     * and the result is false.
     */
    public static boolean hasNavigationBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Bolds and italicises each non-overlapping occurrence of match. Each search resumes after the
     * previous match, so "aa" in "aaa" marks only the first two characters.
     */
    public static SpannableString highlightText(String match,String fullString) {
        SpannableString spString = new SpannableString(fullString);
        int start = TextUtils.indexOf(fullString, match);
        // The length check stops an empty match, which would be found at the same index forever.
        while (start >= 0 && match.length() > 0) {
            spString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, start + match.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = TextUtils.indexOf(fullString, match, start + match.length());
        }
        return spString;
    }

    public static void createShareOverlayIntent(Context context){
        Intent shareServiceIntent = new Intent(context, ShareOverlayService.class);
        context.startService(shareServiceIntent);
    }

    /**
     * Opens the messaging app with the message if it is installed; otherwise shows a toast and
     * opens its store page.
     */
    public static void shareViaWhatsApp(Context context,String number,String message,WhatsAppOverlayType overlayType) {
        if(isPackageInstalled(context,"com.whatsapp")){
            // Spaces and '+' are removed so the number can form the chat id in the default branch;
            // a null number throws here.
            String toNumber = number.replace(" ","").replace("+","");
            switch (overlayType){
                // These two types send plain text to the app without a chat id, so the user picks
                // the recipient inside the app.
                case ONBOARDING:
                case GENERIC_SHARE_MULTIPLE:
                    Intent shareToWhatsApp = new Intent(Intent.ACTION_SEND );
                    shareToWhatsApp.setType("text/plain");
                    shareToWhatsApp.putExtra(Intent.EXTRA_TEXT, message);
                    shareToWhatsApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    shareToWhatsApp.setPackage("com.whatsapp");
                    context.startActivity(shareToWhatsApp);
                    break;
                // Every other overlay type adds a "jid" extra made from the cleaned number and a
                // fixed suffix, aiming the share at one chat.
                default:
                    Intent send =  new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, message);
                    send.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    send.putExtra("jid", toNumber +"@s.whatsapp.net");
                    send.setPackage("com.whatsapp");
                    context.startActivity(send);
                    break;
            }

        }else{
            // FLAG_ACTIVITY_NO_HISTORY, as on the send intents, keeps the opened screen out of the
            // back stack.
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(goToMarket);
        }
    }

    /**
     * Returns false only when the package manager reports NameNotFoundException.
     */
    private static boolean isPackageInstalled(Context context,String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the secure setting that lists enabled notification listener components; if it is
     * absent the null string throws, which is caught and gives false.
     */
    public static boolean isNotificationListenerEnabled(Context context){
        boolean enabled = false;
        try{
            String flat = Settings.Secure.getString(context.getContentResolver(),"enabled_notification_listeners");

            // A substring test, so any listed component whose text contains this package name
            // counts as enabled.
            enabled = flat.contains(context.getPackageName());
        }catch (Exception ex){

        }

        return enabled;
    }
}
