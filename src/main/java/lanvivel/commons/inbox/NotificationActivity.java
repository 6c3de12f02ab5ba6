/*
 * Shows a pushed notification as a dialog and, on Continue, opens the screen carried in the
 * launching intent. onCreate reads the title, message and target intent from extras, fills a
 * custom dialog view and shows it at once. However the dialog closes, its dismiss listener
 * finishes this activity.
 */
package lanvivel.commons.inbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.commonsplash.SplashActivity;

import unnamed.AppResources;

public class NotificationActivity extends CloveBaseActivity {
    @Override
    public String getScreenName() {
        return NotificationActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.notification_show);

        String title = getIntent().getStringExtra("notification_title");
        String message = getIntent().getStringExtra("notification_message");
        final Intent navigationIntent = getIntent().getParcelableExtra("navigation_intent");
        navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Missing extras become empty strings, so the uppercase, comparison and setText calls
        // below get a non-null value.
        if (title == null) {
            title = "";
        }
        if (message == null) {
            message = "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflate the dialog layout
        View dialogView = LayoutInflater.from(this).inflate(AppResources.Layouts.notification_dialog_view, null);
        TextView titleTv = (TextView) dialogView.findViewById(AppResources.Ids.title);
        titleTv.setText(title.toUpperCase());
        // A title of "cove" in any case, such as "Cove", hides the title view instead of showing
        // "COVE".
        if (title.equalsIgnoreCase("cove")) {
            titleTv.setVisibility(View.GONE);
        }
        ImageView coveLogo = (ImageView) dialogView.findViewById(AppResources.Ids.notification_logo);
        // Only the APPLICATION_TYPE_CLOVE build swaps in another logo; other types keep the
        // layout's image.
        if (SplashActivity.getApplicationType(getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE) {
            coveLogo.setImageResource(AppResources.drawable.we_notification_logo);
        }
        TextView messageTv = (TextView) dialogView.findViewById(AppResources.Ids.message);
        messageTv.setText(message);
        builder.setView(dialogView);
        builder.setPositiveButton(getString(AppResources.Strings.continue_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(navigationIntent);
            }
        });
        // Close has no action of its own; the dialog dismisses itself and the dismiss listener
        // then finishes the activity.
        builder.setNegativeButton(getString(AppResources.Strings.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // Runs after Continue, Close or a cancel such as back, so the activity does not stay open
        // once the dialog is gone.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                NotificationActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
