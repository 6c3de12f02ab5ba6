/*
 * Hosts the buddy-invite flow: onCreate puts a FitnessInvitesCloversFragment into the container,
 * and as the InviteListener the activity answers showInviteOnWhatsApp by putting a
 * WhatsAppInviteFragment in the same container. Back presses are handled normally and then logged
 * to analytics.
 */
package lanvivel.commons.fitnesscommons;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.fragments.FitnessInvitesCloversFragment;
import lanvivel.commons.model.entities.WhatsAppOverlayType;

import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.InviteListener;
import unnamed.WhatsAppInviteFragment;

public class FitnessNewCloversInvitesActivity extends CloveBaseActivity implements InviteListener
{
    private FragmentManager mFragmentManager;
    private FitnessInvitesCloversFragment mFitnessInvitesCloversFragment;
    private FrameLayout mToolbar;
    private WhatsAppInviteFragment mInviteOnWhatsAppFragment;

    @Override
    public String getScreenName() {
        return Screen.fit_social_buddy_invite.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_fitness_invitebuddies);
        mFragmentManager = getSupportFragmentManager();
        setupToolbar(AppResources.Strings.fitness_clovers_tab,
                    AppResources.color.fitness_primary_color, AppResources.color.fitness_primarydark_color);
        mToolbar = (FrameLayout) findViewById(AppResources.Ids.fitness_toolbar);

        mFitnessInvitesCloversFragment = FitnessInvitesCloversFragment.newInstance();

        mFragmentManager.beginTransaction()
                .replace(AppResources.Ids.container_layout, mFitnessInvitesCloversFragment).commit();

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the analytics event is logged after it.
        super.onBackPressed();

        CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                CloveAnalyticsModel.create()
                        .setScreenName(Screen.fit_social_buddy_invite.toString())
                        .setUiElementName(UiElement.back_button.toString())
                        .setDescription(Description.open_fit_social_manage_buddy.toString()));
    }

    @Override
    public void showInviteOnWhatsApp() {
        // The WhatsApp fragment gets the FITNESS_BUDDIES overlay type under the "inviteFromScreen"
        // argument key.
        mInviteOnWhatsAppFragment = WhatsAppInviteFragment.newInstance();
        Bundle argument = new Bundle();
        // The activity's own toolbar is hidden while the WhatsApp overlay fills the container.
        mToolbar.setVisibility(View.GONE);
        argument.putSerializable("inviteFromScreen", WhatsAppOverlayType.FITNESS_BUDDIES);
        mInviteOnWhatsAppFragment.setArguments(argument);

        // The replace is not added to the back stack, so pressing back handles the activity itself
        // and does not return to the invite fragment.
        mFragmentManager.beginTransaction().replace(AppResources.Ids.container_layout, mInviteOnWhatsAppFragment).commit();
    }
}
