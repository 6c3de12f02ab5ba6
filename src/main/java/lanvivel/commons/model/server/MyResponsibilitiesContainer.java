package lanvivel.commons.model.server;

import java.util.ArrayList;

public class MyResponsibilitiesContainer {

	ArrayList<MyResponsibilitiesModel> myResponsibilities;

	/**
	 * Holds the caller's list itself, not a copy.
	 */
	public MyResponsibilitiesContainer(ArrayList<MyResponsibilitiesModel> myResponsibilities) {
		this.myResponsibilities = myResponsibilities;
	}
}
