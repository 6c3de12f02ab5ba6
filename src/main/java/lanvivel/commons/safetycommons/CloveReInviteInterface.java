/*
 * Callback with separate methods for picking a direct nominee or a second-level invitee, each with
 * its own model type.
 */
package lanvivel.commons.safetycommons;

import lanvivel.commons.model.server.MyNomineeModel;
import lanvivel.commons.model.server.MySecondLevelInviteesModel;

public interface CloveReInviteInterface {


    public void onNomineeSelected(MyNomineeModel cloveContactEntry);

    public void onSecondLevelInviteeSelected(MySecondLevelInviteesModel contactEntry);
}
