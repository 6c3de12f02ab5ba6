/*
 * Builds the pages of an invitation detail pager for one kind of relationship: guardian, angel,
 * thinking-about-you or fitness. The constructor casts the supplied data to the bean type matching
 * the relationship string and keeps it in one of four fields, leaving the others null. getCount
 * looks up a matching angel network in stored data and derives the page count from which field is
 * set and whether a network was found; getItem then reads that stored network, putting a network
 * notification first and shifting the relationship pages back by one. With no relationship data
 * and no network, getCount finishes the hosting activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lanvivel.commons.model.server.AngelNetwork;
import lanvivel.commons.model.server.AngelNetworkBelongsToModel;
import lanvivel.commons.model.server.WhoInvitedMeModel;

import com.renvaria.android.covenet.R;

import java.util.ArrayList;

public class InviteDetailPagerAdapter extends FragmentPagerAdapter {
    Context context;
    /**
     * Set on each getCount call and read by getItem, so getCount must run before pages are
     * created.
     */
    AngelNetwork angelNetwork;
    boolean hasAngelNetwork = false;
    /**
     * Passed to the fitness and thinking-about-you walkthrough fragments.
     */
    String userName;

    String relationType;
    WhoInvitedMeModel.DataBean.GuardianBean guardianData = null;
    WhoInvitedMeModel.DataBean.CloverBean angelData = null;
    WhoInvitedMeModel.DataBean.ThinkingAboutYouBean tauData = null;
    WhoInvitedMeModel.DataBean.FitnessBean fitnessData = null;

    /**
     * data must be the bean type matching relationType or the cast throws ClassCastException; an
     * unmatched relationType leaves all four data fields null.
     */
    public InviteDetailPagerAdapter(FragmentManager fm, Context context, String relationType, Object data, String userName) {
        super(fm);
        this.context = context;

        this.relationType = relationType;

        // Guardian and angel are compared with string resources, TAU and Fitness with literals;
        // every comparison ignores case, and a null relationType throws.
        if (this.relationType.equalsIgnoreCase(this.context.getString(R.string.guardian))) {
            guardianData = (WhoInvitedMeModel.DataBean.GuardianBean) data;
        } else if (this.relationType.equalsIgnoreCase(this.context.getString(R.string.angel))) {
            angelData = (WhoInvitedMeModel.DataBean.CloverBean) data;
        } else if (this.relationType.equalsIgnoreCase("TAU")) {
            tauData = (WhoInvitedMeModel.DataBean.ThinkingAboutYouBean) data;
        } else if (this.relationType.equalsIgnoreCase("Fitness")) {
            fitnessData = (WhoInvitedMeModel.DataBean.FitnessBean) data;
        }

        this.userName = userName;
    }

    /**
     * Page counts: guardian or angel give 2 pages, 3 with a network; fitness or TAU give 1, 2 with
     * a network; no data gives 1 with a network and 0 without.
     */
    @Override
    public int getCount() {
        int temp = 2;
        // The network lookup runs again on every call, so a change in stored data is picked up the
        // next time the pager asks for its count.
        angelNetwork = findAngelNetwork();
        if (guardianData != null) {
            if (angelNetwork != null) {
                temp = 3;
            } else {
                temp = 2;
            }
        } else if (angelData != null) {
            if (angelNetwork != null) {
                temp = 3;
            } else {
                temp = 2;
            }
        } else if (fitnessData != null) {
            if (angelNetwork != null) {
                temp = 2;
            } else {
                temp = 1;
            }
        } else if (tauData != null) {
            if (angelNetwork != null) {
                temp = 2;
            } else {
                temp = 1;
            }
        } else {
            if (angelNetwork != null) {
                temp = 1;
            } else {
                ((Activity) context).finish();
                temp = 0;
            }
        }

        return temp;
    }

    /**
     * Positions outside the cases handled below return null.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (guardianData != null) {
            switch (position) {
                case 0:
                    // Example: guardian data with a network gives notification, invite and
                    // walkthrough at 0, 1 and 2; without one, invite and walkthrough at 0 and 1.
                    if (angelNetwork != null) {
                        fragment = AngelNetworkNotificationFragment.newInstance(angelNetwork, null);
                    } else {
                        fragment = GuardianInviteFragment2.newInstance(guardianData, null);
                    }
                    break;
                case 1:
                    if (angelNetwork != null) {
                        fragment = GuardianInviteFragment2.newInstance(guardianData, null);
                    } else {
                        fragment = GuardianWalkthroughFragment.newInstance(guardianData, null);
                    }
                    break;
                case 2:
                    if (angelNetwork != null) {
                        fragment = GuardianWalkthroughFragment.newInstance(guardianData, null);
                    } else {
                        fragment = GuardianWalkthroughFragment.newInstance(guardianData, null);
                    }
                    break;
            }
        } else if (angelData != null) {
            switch (position) {
                case 0:
                    if (angelNetwork != null) {
                        fragment = AngelNetworkNotificationFragment.newInstance(angelNetwork, null);
                    } else {
                        fragment = CloverInviteFragment.newInstance(angelData, null);
                    }
                    break;
                case 1:
                    if (angelNetwork != null) {
                        fragment = CloverInviteFragment.newInstance(angelData, null);
                    } else {
                        // The relationship type is passed upper-cased, whatever case the caller
                        // used.
                        fragment = SafetyContactHelpFragment.newInstance(angelData, relationType.toUpperCase());
                    }
                    break;
                case 2:
                    if (angelNetwork != null) {
                        fragment = SafetyContactHelpFragment.newInstance(angelData, relationType.toUpperCase());
                    } else {
                        fragment = SafetyContactHelpFragment.newInstance(angelData, relationType.toUpperCase());
                    }
                    break;
            }
        } else if (fitnessData != null) {
            switch (position) {
                case 0:
                    if (angelNetwork != null) {
                        fragment = AngelNetworkNotificationFragment.newInstance(angelNetwork, null);
                    } else {
                        fragment = FitnessWalkthroughFragment.newInstance(fitnessData, userName);
                    }
                    break;
                case 1:
                    if (angelNetwork != null) {
                        fragment = FitnessWalkthroughFragment.newInstance(fitnessData, userName);
                    } else {
                        fragment = FitnessWalkthroughFragment.newInstance(fitnessData, userName);
                    }
                    break;
            }
        } else if (tauData != null) {
            switch (position) {
                case 0:
                    if (angelNetwork != null) {
                        fragment = AngelNetworkNotificationFragment.newInstance(angelNetwork, null);
                    } else {
                        fragment = ThinkingAboutYouWalkthroughFragment.newInstance(tauData, userName);
                    }
                    break;
                case 1:
                    if (angelNetwork != null) {
                        fragment = ThinkingAboutYouWalkthroughFragment.newInstance(tauData, userName);
                    } else {
                        fragment = ThinkingAboutYouWalkthroughFragment.newInstance(tauData, userName);
                    }
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    if (angelNetwork != null) {
                        // With no relationship data the notification is the only page and receives
                        // "go" instead of null as its second argument.
                        fragment = AngelNetworkNotificationFragment.newInstance(angelNetwork, "go");
                    }
                    break;
            }
        }

        return fragment;
    }

    /**
     * Returns the first recommended angel network whose id equals an organisation id the user
     * belongs to, searching in the user's membership order; returns null when there is no stored
     * user, no membership list, no match, or an exception.
     */
    public AngelNetwork findAngelNetwork() {
        if (AppDataStore.getUserData(context) != null) {
            try {
                ArrayList<AngelNetworkBelongsToModel> belongsToList = new ArrayList<>();
                ArrayList<AngelNetwork> myAngelList = new ArrayList<>();
                ArrayList<AngelNetwork> recommendedAngelList = new ArrayList<>();
                belongsToList = AppDataStore.getUserData(context).getOrganizationBelongsTo();
                // If this list is null the inner loop's size call fails, and the catch below makes
                // the method return null.
                recommendedAngelList = AppDataStore.getAngelNetworks(context);
                if (belongsToList != null) {
                    for (int i = 0; i < belongsToList.size(); i++) {
                        for (int j = 0; j < recommendedAngelList.size(); j++) {
                            if (belongsToList.get(i).getOrganizationId() == recommendedAngelList.get(j).getId()) {
                                return recommendedAngelList.get(j);
                            }
                        }
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return null;
    }
}
