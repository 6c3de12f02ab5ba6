package lanvivel.commons.model.server;

/**
 * Base of several response types; adds no fields to MyNomineeModel.
 */
public class MyResponsibilitiesModel extends MyNomineeModel{

	/**
	 * This and the three getters below all return the record's creator: the user who nominated or
	 * invited me, i.e. the one I am responsible for.
	 */
	public UserDataModel getInviter() {
		return creator;
	}

	public UserDataModel getContactUser() {
		return creator;
	}

	public UserDataModel getResponsibleUser() {
		return creator;
	}

	public UserDataModel getUser() {
		return creator;
	}
}
