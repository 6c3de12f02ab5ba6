/*
 * Asks a user alerted about a nearby panic whether they will help, and sends the answer to the
 * server. onCreate reads the panic code and distance from the intent, shows the distance in meters
 * or kilometers and starts an alarm: looping sound stopped after 10 seconds, a 3-second vibration
 * and, if the screen is off, a wake lock with lock-screen bypass. Any button tap silences the
 * sound; the answer buttons post the choice through CloveApiClient, then report the result with a
 * dialog or toast before closing. onStop cancels requests tagged with TAG, and onDestroy
 * re-enables the keyguard.
 */
package lanvivel.commons.panichandlernew;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.CloveApiClient;
import unnamed.LoggingJsonRequest;

public class WillingToHelpActivity extends CloveBaseActivity implements View.OnClickListener {
    /**
     * Serves as the screen name and as the tag on every request sent here, which onStop uses to
     * cancel them.
     */
    private static final String TAG = WillingToHelpActivity.class.getSimpleName();
    private String mPanicCode;
    private String mUserId;
    private float mDistanceToNeedyInMeters;
    private Button mYesButton;
    private Button mNoButton;
    private Button mMaybeButton;
    private Button mStopAlarmButton;
    private TextView mMessageTv;
    private ProgressBar mProgressBar;
    private String mMessageString;

    private MediaPlayer mediaPlayer;
    /**
     * Separate handlers schedule the 10-second sound stop and the 10-second wake-lock release.
     */
    private Handler stopAlarm = new Handler();
    private Handler releaseWakeLock = new Handler();
    /**
     * Both are set only when startAlarm finds the screen off; the keyguard lock is re-enabled and
     * cleared in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_willing_to_help);
        mYesButton = (Button) findViewById(AppResources.Ids.willing_to_help_yes_button);
        mNoButton = (Button) findViewById(AppResources.Ids.willing_to_help_no_button);
        mMaybeButton = (Button) findViewById(AppResources.Ids.willing_to_help_maybe_button);
        mMessageTv = (TextView) findViewById(AppResources.Ids.willing_to_help_tv);
        mProgressBar = (ProgressBar) findViewById(AppResources.Ids.willing_to_help_progress_bar);
        mStopAlarmButton = (Button) findViewById(AppResources.Ids.willing_to_help_stop_alarm_button);
        mYesButton.setOnClickListener(this);
        mNoButton.setOnClickListener(this);
        mMaybeButton.setOnClickListener(this);
        mStopAlarmButton.setOnClickListener(this);
        // The answer is sent for the user id from local storage, along with the panic code from
        // the intent.
        mUserId = AppDataStore.getUserId(getApplicationContext());
        mPanicCode = getIntent().getStringExtra("panic-code");
        // A missing distance extra defaults to 1000, which falls into the kilometer branch and
        // shows 1.
        mDistanceToNeedyInMeters = getIntent().getFloatExtra("distance-to-needy-in-meters", 1000f);
        mMessageString = getString(AppResources.Strings.willing_to_help_message);
        // Below 1000 the raw meters are shown with "meters"; otherwise the value is divided by
        // 1000, so 2500 becomes 2.5 with "kms" while 750 stays 750 with "meters".
        if(mDistanceToNeedyInMeters<1000){
            mMessageTv.setText(String.format(mMessageString, mDistanceToNeedyInMeters, "meters"));
        }else{
            mMessageTv.setText(String.format(mMessageString, mDistanceToNeedyInMeters/1000, "kms"));
        }
        startAlarm();

    }

    private void startAlarm(){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only an off screen needs waking; the lock is dropped after 10 seconds, while the window
        // flags keep the display on as long as this activity is shown.
        if (!pm.isScreenOn()) {
            acquireWakeLock();
            releaseWakeLock.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }, 1000 * 10);
        }
        playAlarmSound();

        // The sound loops, so this timer is what silences it when the user taps nothing within 10
        // seconds.
        stopAlarm.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAlarmSound();
            }
        }, 1000 * 10);

        vibrateDevice();


    }

    public void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquisition instead of only keeping an
        // already-on screen lit; the keyguard is then disabled so the prompt can be used without
        // unlocking.
        wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), TAG);
        wakeLock.acquire();

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        mKeyguardLock = keyguardManager.newKeyguardLock(TAG);
        mKeyguardLock.disableKeyguard();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Window flags are set on the UI thread; they let the activity appear over the
                // lock screen and keep the display on while visible.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public void playAlarmSound(){
        mediaPlayer = new MediaPlayer();
        try {
            // Reads the bundled alarm from assets; the descriptor can be closed once setDataSource
            // has taken its offset and length.
            AssetFileDescriptor afd = getAssets().openFd("police.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            afd.close();
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.setVolume(streamVolumeMax, streamVolumeMax);
            // Looping keeps the alarm going until stopAlarmSound runs from a tap or the 10-second
            // timer.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void vibrateDevice() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(3000);
    }

    @Override
    public void onClick(View v) {
        // Every button silences the alarm first; the stop button does nothing more, and its second
        // stopAlarmSound call does nothing because the player is already null.
        stopAlarmSound();
        if (v.getId() == AppResources.Ids.willing_to_help_yes_button) {
            acceptRequest();
        } else if (v.getId() == AppResources.Ids.willing_to_help_no_button) {
            rejectRequest();
        } else if (v.getId() == AppResources.Ids.willing_to_help_maybe_button) {
            maybeRequest();
        } else if (v.getId() == AppResources.Ids.willing_to_help_stop_alarm_button) {
            stopAlarmSound();
        }

    }

    private void stopAlarmSound() {
        // The isPlaying check and the nulled field make repeat calls, from the timer and from
        // taps, do nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void rejectRequest() {
        sendNomineeResponse(CloveCMNomineeAcceptStatus.REJECT);
    }

    private void acceptRequest() {
        sendNomineeResponse(CloveCMNomineeAcceptStatus.ACCEPT);
    }

    private void maybeRequest() {
        sendNomineeResponse(CloveCMNomineeAcceptStatus.ACCEPT);
    }


    /**
     * Posts the user id, the panic code and the status's integer value to the
     * cloveUserAcceptsToHelp endpoint; the progress bar shows until either callback runs.
     */
    private void sendNomineeResponse(final CloveCMNomineeAcceptStatus status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cloveNetUserId", mUserId);
            jsonObject.put("panicCode", mPanicCode);
            jsonObject.put("acceptStatus", status.getIntValue());
        } catch (Exception e) {
            AppLogger.debug(TAG, "Error creating JSON Object");
            makeToast(this,AppResources.Strings.unexpected_error,Toast.LENGTH_SHORT).show();
        }
        setProgressVisible(true);
        String servletUrl = "cloveUserAcceptsToHelp";
        String url = CloveApiClient.getInstance().buildApiUrl(servletUrl);

        LoggingJsonRequest jsonObjReq = new LoggingJsonRequest(Request.Method.POST,
                url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        setProgressVisible(false);
                        if (response != null) {
                            try {

                                String statusResp = response.getString("status");
                                // On OK the confirmation dialog is shown; for an accept the screen
                                // stays until that dialog closes, while any other answer also
                                // toasts and finishes at once.
                                if (statusResp.equals("OK")) {
                                    showResponseDialog(getString(AppResources.Strings.response_recorded), getString(AppResources.Strings.your_response_is_recorded_you_will_be_contacted));
                                    if(status!=CloveCMNomineeAcceptStatus.ACCEPT) {
                                        makeToast(WillingToHelpActivity.this, AppResources.Strings.your_response_is_recorded, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } else {
                                    // A non-OK status logs the server's message, shows a toast and
                                    // closes the screen.
                                    AppLogger.debug(TAG, "Error msg : " + response.getString("message"));
                                    makeToast(WillingToHelpActivity.this, AppResources.Strings.your_response_is_recorded, Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } catch (Exception e) {
                                // Reached when the response has no string status; the screen stays
                                // open so the user can answer again.
                                makeToast(WillingToHelpActivity.this, AppResources.Strings.server_udpate_error_msg, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            makeToast(WillingToHelpActivity.this, AppResources.Strings.unexpected_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors leave the activity open for another try once the
                // progress bar is hidden.
                setProgressVisible(false);
                AppLogger.debug(TAG, "volley Error : " + error.toString());
                makeToast(WillingToHelpActivity.this, AppResources.Strings.unexpected_error, Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjReq.setTag(TAG);
        CloveApiClient.getInstance().addRequest(jsonObjReq);
    }

    private void setProgressVisible(boolean visibility) {
        if (visibility) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift.
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // Cancels pending requests that carry TAG, the tag set on each answer request.
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set only when acquireWakeLock ran, so the lock screen is restored only in that case.
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }
        super.onDestroy();
    }


    /**
     * Closing the dialog in any way, by its button or, since it is cancelable, by back or an
     * outside tap, finishes the activity.
     */
    private void showResponseDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });

        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


}
