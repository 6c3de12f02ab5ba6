/*
 * Holds four request fields and a STATUS enum that maps ACCEPT to "1" and REJECT to "0".
 */
package lanvivel.commons.angelsandguardian;

public class AddToMyNetworkApiInput {
	public enum STATUS{
		ACCEPT("1"),
		REJECT("0");
		String value;
		STATUS(String value){
			this.value=value;
		}
	}

	String cloveUserId;
	String nomineeId;
	String userIdToBeAdded;
	String isAccepted;

}
