/*
 * Shows a full-screen first-run overlay for one dashboard feature, picked by the serializable
 * "overlayType" extra. bindViews sets the overlay image and the OK button's look for that feature.
 * It also sets that feature's first-run preference flag to false as soon as the overlay is
 * displayed. Either OK button returns RESULT_OK and finishes, and the back key is swallowed. When
 * the window gains focus on a device with a navigation bar, the system bars are hidden.
 */
package com.lanvivel.android.clovenet.ui.dashboard;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvaria.android.covenet.R;

import unnamed.CloveHelper;
import unnamed.DashboardFeature;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

public class OverlayActivity extends Activity {

    private FrameLayout frameLayout;
    private ImageView overlayImage;

    private Button otherOkButton;
    private Button brandOkButton;
    private DashboardFeature overlayType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overlay_activity);

        if (getIntent() != null) {
            // getSerializableExtra gives null when the extra is absent, and bindViews then stops
            // after the frame listener is set.
            overlayType = (DashboardFeature) getIntent().getSerializableExtra("overlayType");
        }
        // Must run after overlayType is read, because bindViews switches on it.
        bindViews();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The layout and fullscreen flags exist from API 16, so older versions skip this. Focus
        // changes re-apply the flags, which brings back hidden bars that a touch or dialog
        // revealed.
        if (Build.VERSION.SDK_INT >= 16 && hasFocus) {
            if (CloveHelper.hasNavigationBar(getResources())) {
                // IMMERSIVE_STICKY exists only from API 19. Below that, the same flags are set
                // without it, so the navigation bar reappears on the first touch.
                getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    private void bindViews() {
        frameLayout = (FrameLayout) findViewById(R.id.overlay_layout);

        overlayImage = (ImageView) findViewById(R.id.overlay_image);
        otherOkButton = (Button) findViewById(R.id.other_okButton);
        brandOkButton = (Button) findViewById(R.id.brand_okButton);

        // onBackPressed is empty in this class, so a tap on the frame does not close the overlay.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a type, the layout's default image and buttons stay, and neither OK button gets
        // a click listener.
        if (overlayType == null)
            return;
        switch (overlayType) {
            case SAFETY:
                overlayImage.setImageResource(R.drawable.safety_overlay);
                brandOkButton.setVisibility(View.GONE);
                otherOkButton.setVisibility(View.VISIBLE);
                otherOkButton.setBackgroundResource(R.color.safety_ok_color);
                // The flag is written when the overlay is shown, not when OK is pressed, so it is
                // already false however the activity later ends.
                PreferenceUtil.putBoolean(OverlayActivity.this, PrefKey.FTU_SAFETY, false);
                break;
            case FITNESS:
                brandOkButton.setVisibility(View.GONE);
                otherOkButton.setVisibility(View.VISIBLE);
                otherOkButton.setBackgroundResource(R.color.fitness_ok_color);
                overlayImage.setImageResource(R.drawable.fitness_overlay);
                PreferenceUtil.putBoolean(OverlayActivity.this, PrefKey.FTU_FITNESS, false);
                break;
            case BRAND:
                // Only BRAND uses brandOkButton, and it keeps the background from the layout. The
                // other four cases show otherOkButton tinted with their own colour.
                overlayImage.setImageResource(R.drawable.branding_overlay);
                brandOkButton.setVisibility(View.VISIBLE);
                otherOkButton.setVisibility(View.GONE);
                PreferenceUtil.putBoolean(OverlayActivity.this, PrefKey.FTU_BRAND, false);
                break;
            case TAY:
                brandOkButton.setVisibility(View.GONE);
                otherOkButton.setVisibility(View.VISIBLE);
                otherOkButton.setBackgroundResource(R.color.tau_ok_color);
                overlayImage.setImageResource(R.drawable.tau_overlay);
                PreferenceUtil.putBoolean(OverlayActivity.this, PrefKey.FTU_TAY, false);
                break;
            case TAY_TOOLBAR:
                brandOkButton.setVisibility(View.GONE);
                otherOkButton.setVisibility(View.VISIBLE);
                otherOkButton.setBackgroundResource(R.color.tau_toolbar_ok_color);
                overlayImage.setImageResource(R.drawable.tau_toolbar_overlay);
                PreferenceUtil.putBoolean(OverlayActivity.this, PrefKey.FTU_TAY_TOOLBAR, false);
                break;
        }

        // Both listeners set RESULT_OK before finish so the caller sees the same result from
        // either button.
        brandOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        otherOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Empty on purpose: back presses do nothing, so the overlay closes only through an OK button.
     */
    @Override
    public void onBackPressed() {
    }
}
