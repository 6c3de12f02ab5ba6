/*
 * Request body that accepts or rejects organizations for a user, carrying the status as its string
 * code.
 */
package lanvivel.commons.model.server;

public class AngelNetworkAcceptRejectAPIInput {

	// 0. No Action 1. Accept 2. Reject

	public enum STATUS{
		NO_ACTION("0"), ACCEPT("1"), REJECT("2");
		String value;
		STATUS(String value) {
			this.value = value;
		}

		String getValue(){
			return value;
		}
	}

	String userId;
	String organizationList;
	/**
	 * The constructor always overwrites this "0" default with status.getValue(). REJECT stores
	 * "2", and a null status throws NullPointerException.
	 */
	String status = STATUS.NO_ACTION.getValue();

	public AngelNetworkAcceptRejectAPIInput(String userId, String organizationList, STATUS status) {
		this.userId = userId;
		this.organizationList = organizationList;
		this.status = status.getValue();
	}
}
