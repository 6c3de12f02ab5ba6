/*
 * Plain record of a user's profile, device and status fields. All fields are public and have no
 * Gson annotations, so the JSON keys must match the field names exactly unless the Gson instance
 * sets a naming policy. Integer fields stay null when their key is absent.
 */
package lanvivel.commons.model.server;

import java.io.Serializable;

public class NomineeUser implements Serializable {
	public Integer id;
	public String code;
	public String registrationKey;
	public String name;
	public String gender;
	public String mobileNumber;
	public String emailId;
	public String deviceID;
	public String profilePictureName;
	public String socialMediaDetails;
	public String bleId;
	public Integer isCloveUser;
	public Integer lifeSavedCount;
	public String cloveDeviceBleId;
	public Integer status;
	public Integer isDeleted;
	public String deletedPhoneNo;
	public String dateCreated;
	public String dateModified;
	public Integer updateCount;

	/**
	 * Prints every field in declaration order and quotes the strings. A user with only id 7 set
	 * prints as NomineeUser{id=7, code='null', ..., updateCount=null}.
	 */
	@Override
	public String toString() {
		return "NomineeUser{id=" + id + ", code='" + code + '\'' + ", registrationKey='" + registrationKey + '\'' +  ", name='" + name
				+ '\''
				+ ", gender='" + gender + '\''
				+ ", mobileNumber='" + mobileNumber + '\''
				+ ", emailId='" + emailId + '\''
				+ ", deviceID='" + deviceID + '\''
				+ ", profilePictureName='" + profilePictureName + '\''
				+ ", socialMediaDetails='" + socialMediaDetails + '\''
				+ ", bleId='" + bleId + '\''
				+ ", isCloveUser=" + isCloveUser
				+ ", lifeSavedCount=" + lifeSavedCount
				+ ", cloveDeviceBleId='" + cloveDeviceBleId + '\''
				+ ", status=" + status
				+ ", isDeleted=" + isDeleted
				+ ", deletedPhoneNo='" + deletedPhoneNo + '\''
				+ ", dateCreated='" + dateCreated + '\''
				+ ", dateModified='" + dateModified + '\''
				+ ", updateCount=" + updateCount
				+ '}';
	}
}
