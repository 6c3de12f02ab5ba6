/*
 * Holds one nominee relationship: ids, contact number, name, acceptance and role flags, status,
 * timestamps, invite text, and the creator and nominee user records. Several classes in this
 * package extend it, so a field added here appears in all of them. Gson keeps only the @Expose
 * fields when it is built with excludeFieldsWithoutExposeAnnotation. In that mode nomineeName,
 * acceptStatus, isPrimaryNominee, creator and nomineeUser are skipped on both read and write.
 */
package lanvivel.commons.model.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyNomineeModel implements Serializable{
	@Expose
	@SerializedName("nomineeId")
	public Integer id;

	@Expose
	@SerializedName("nomineeCloveUserId")
	public Integer nomineeUserId;

	@Expose
	@SerializedName("nomineeContactNumber")
	public String nomineeMobileNumber;

	public String nomineeName;

	/**
	 * acceptStatus is a primitive int, so a missing JSON value leaves it at 0 rather than null,
	 * unlike the Integer flags around it.
	 */
	public int acceptStatus;

	@Expose
	@SerializedName("isNominee")
	public Integer isNominee;

	public Integer isPrimaryNominee;

	@Expose
	@SerializedName("testMode")
	public Integer testMode;

	@Expose
	@SerializedName("createdBy")
	public Integer createdBy;

	@Expose
	@SerializedName("status")
	public Integer status;

	@Expose
	@SerializedName("dateCreated")
	public String dateCreated;

	@Expose
	@SerializedName("dateModified")
	public String dateModified;
	
	@Expose
	@SerializedName("inviteText")
	public String inviteText;

	public String getInviteText() {
		return inviteText;
	}

	public Integer getId() {
		return id;
	}

	public Integer getNomineeUserId() {
		return nomineeUserId;
	}

	public String getNomineeMobileNumber() {
		return nomineeMobileNumber;
	}

	public String getNomineeName() {
		return nomineeName;
	}

	public int getAcceptStatus() {
		return acceptStatus;
	}

	public Integer getIsNominee() {
		return isNominee;
	}

	/**
	 * Omits inviteText, creator and nomineeUser. Unset Integer fields print as null, and unset
	 * strings print as 'null' inside quotes.
	 */
	@Override
	public String toString() {
		return "MyNomineeModel{id=" + id +
				", nomineeUserId=" + nomineeUserId +
				", nomineeMobileNumber='" + nomineeMobileNumber + '\''
				+ ", nomineeName='" + nomineeName + '\'' +
				", acceptStatus=" + acceptStatus +
				", isNominee=" + isNominee +
				", isPrimaryNominee=" + isPrimaryNominee +
				", testMode=" + testMode +
				", createdBy=" + createdBy +
				", status=" + status +
				", dateCreated='" + dateCreated + '\'' +
				", dateModified='" + dateModified + '\'' +
				'}';
	}

	public void setNomineeMobileNumber(String nomineeMobileNumber) {
		this.nomineeMobileNumber = nomineeMobileNumber;
	}

	public void setNomineeName(String nomineeName) {
		this.nomineeName = nomineeName;
	}

	public void setAcceptStatus(int acceptStatus) {
		this.acceptStatus = acceptStatus;
	}

	public void setIsNominee(Integer isNominee) {
		this.isNominee = isNominee;
	}

	public void setNomineeUser(UserDataModel nomineeUser) {
		this.nomineeUser = nomineeUser;
	}

	/**
	 * creator is only filled by deserialization, since no setter exists. nomineeUser can also be
	 * set through setNomineeUser.
	 */
	UserDataModel creator;
	UserDataModel nomineeUser;

	public UserDataModel getNomineeUser() {
		return nomineeUser;
	}

	public UserDataModel getCreator() {
		return creator;
	}
}
