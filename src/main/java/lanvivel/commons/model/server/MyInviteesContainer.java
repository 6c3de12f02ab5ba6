/*
 * Wraps a list of invitees. The constructor stores the given list reference as is, so later
 * changes to that list show through getMyInvitees.
 */
package lanvivel.commons.model.server;

import java.util.ArrayList;

public class MyInviteesContainer {
	ArrayList<MyInviteesModel> myInvitees;

	public MyInviteesContainer(ArrayList<MyInviteesModel> myInvitees) {
		this.myInvitees = myInvitees;
	}

	public ArrayList<MyInviteesModel> getMyInvitees() {
		return myInvitees;
	}

}
