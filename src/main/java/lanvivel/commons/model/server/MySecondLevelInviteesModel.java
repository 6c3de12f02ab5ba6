/*
 * Extends the nominee record with an invitee id, the invitee's user data, a nominee id kept as a
 * string, and two acceptance values.
 */
package lanvivel.commons.model.server;

public class MySecondLevelInviteesModel extends MyNomineeModel {
	/**
	 * isAccepted starts at 0 and is written by setIsAccepted. getAccepted reads the separate
	 * accepted field, not this one.
	 */
	public int isAccepted = 0;

	int accepted;
	String inviteeId;
	UserDataModel inviteeUser;
	String nomineeId;

	public int getAccepted() {
		return accepted;
	}

	public UserDataModel getInviteeUser() {
		return inviteeUser;
	}

	public void setInviteeUser(UserDataModel inviteeUser) {
		this.inviteeUser = inviteeUser;
	}

	public String getNomineeId() {
		return nomineeId;
	}

	public void setNomineeId(String nomineeId) {
		this.nomineeId = nomineeId;
	}

	public String getInviteeId() {
		return inviteeId;
	}

	public void setInviteeId(String inviteeId) {
		this.inviteeId = inviteeId;
	}

	public void setIsAccepted(int isAccepted) {
		this.isAccepted = isAccepted;
	}
}
