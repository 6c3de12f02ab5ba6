/*
 * Holds one invitee record; Gson reads the JSON field isAccepted into the int field accepted
 * through SerializedName.
 */
package lanvivel.commons.angelsandguardian;

import lanvivel.commons.model.server.UserDataModel;

import com.google.gson.annotations.SerializedName;

public class InviteeDataModel 
{
	
	String id;
    String inviteeId;
    String cloveUserId;
    String nomineeId;
    @SerializedName("isAccepted")
    int accepted;
    String dateAccepted;
    UserDataModel inviteeUser;
	
}
