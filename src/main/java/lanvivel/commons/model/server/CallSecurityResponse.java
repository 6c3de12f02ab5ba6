/*
 * Response that lists security agencies a user can call, each with a full name, phone number and
 * logo URL. Both the outer class and each entry implement Serializable, so the whole list can go
 * through Java serialization.
 */
package lanvivel.commons.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CallSecurityResponse implements Serializable{

	@SerializedName("status")
	private String status;
	@SerializedName("message")
	private String message;
	@SerializedName("data")
	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean implements Serializable{
		/**
		 * agencyId is deserialized but no getter exposes it.
		 */
		@SerializedName("agencyId")
		private int agencyId;
		@SerializedName("fullName")
		private String fullName;
		@SerializedName("logoUrl")
		private String logoUrl;
		@SerializedName("phoneNumber")
		private String phoneNumber;

		public String getFullName() {
			return fullName;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public String getLogoUrl() {
			return logoUrl;
		}
	}
}
