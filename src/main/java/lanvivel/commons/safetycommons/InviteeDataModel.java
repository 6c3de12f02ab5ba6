/*
 * Holds one invite record filled by Gson from server JSON, linking an invitee and a nominee with
 * their user details and accept state. It can convert that record into a
 * MySecondLevelInviteesModel.
 */
package lanvivel.commons.safetycommons;

import lanvivel.commons.model.server.MySecondLevelInviteesModel;
import lanvivel.commons.model.server.UserDataModel;

import com.google.gson.annotations.SerializedName;

public class InviteeDataModel {

    String id;

    String inviteeId;

    String nomineeId;

    /**
     * The JSON key isAccepted is mapped onto this int.
     */
    @SerializedName("isAccepted")
    int accepted;

    String dateAccepted;

    String cloveUserId;

    UserDataModel inviteeUser;

    UserDataModel nomineeUser;

    Integer isNominee;

    public String getInviteeId() {
        return inviteeId;
    }

    public String getNomineeId() {
        return nomineeId;
    }

    public int getAccepted() {
        return accepted;
    }

    public UserDataModel getInviteeUser() {
        return inviteeUser;
    }

    public UserDataModel getNomineeUser() {
        return nomineeUser;
    }

    /**
     * Reads every value from the invitee argument, not from this object. The name and mobile
     * number come from the invitee user, so inviteeUser must be non-null. isNominee is always set
     * to 0, and the accept value fills both acceptStatus and isAccepted.
     */
    public MySecondLevelInviteesModel toSecondLevelInvitee(InviteeDataModel invitee){
        MySecondLevelInviteesModel model = new MySecondLevelInviteesModel();
        model.setAcceptStatus(invitee.getAccepted());
        model.setNomineeName(invitee.getInviteeUser().getName());
        model.setNomineeMobileNumber(invitee.getInviteeUser().getMobileNumber());
        model.setIsNominee(0);
        model.setInviteeUser(invitee.getInviteeUser());
        model.setNomineeUser(invitee.getNomineeUser());
        model.setIsAccepted(invitee.getAccepted());
        model.setNomineeId(invitee.getNomineeId());
        model.setInviteeId(invitee.getInviteeId());

        return model;
    }
}
