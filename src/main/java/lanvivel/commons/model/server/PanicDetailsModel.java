/*
 * Maps the details of one panic event: a status plus a data object holding the panic code, current
 * and origin coordinates as strings, an active flag, timestamps and the user who raised it. None
 * of these classes has a getter, so values can only be reached by reflection or by serializing the
 * whole object. Each nested class implements Serializable, so Java serialization of the outer
 * object does not stop at a nested field.
 */
package lanvivel.commons.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PanicDetailsModel implements Serializable {

	@SerializedName("status")
	private String status;
	@SerializedName("data")
	private DataBean data;

	public static class DataBean implements Serializable {

		@SerializedName("dateModified")
		private String dateModified;
		@SerializedName("latitude")
		private String latitude;
		@SerializedName("userId")
		private int userId;
		@SerializedName("originLongitude")
		private String originLongitude;
		@SerializedName("dateCreated")
		private String dateCreated;
		@SerializedName("panicCode")
		private String panicCode;
		@SerializedName("longitude")
		private String longitude;
		@SerializedName("id")
		private int id;
		/**
		 * isActive is a primitive int, so it reads 0 when the key is missing.
		 */
		@SerializedName("isActive")
		private int isActive;
		@SerializedName("originLatitude")
		private String originLatitude;
		@SerializedName("panicUser")
		private PanicUserBean panicUser;
		/**
		 * rescueStatus, rescuedBy and panicSeen are typed Object. Gson fills them with whatever
		 * JSON arrives: a String, a Double for numbers, a map for objects, or null.
		 */
		@SerializedName("rescueStatus")
		private Object rescueStatus;
		@SerializedName("rescuedBy")
		private Object rescuedBy;
		@SerializedName("panicSeen")
		private Object panicSeen;

		public static class PanicUserBean implements Serializable {

			@SerializedName("mobileNumber")
			private String mobileNumber;
			@SerializedName("name")
			private String name;
			/**
			 * birthDate, gender and emailId are also Object, so they take any JSON type in the
			 * same way.
			 */
			@SerializedName("birthDate")
			private Object birthDate;
			@SerializedName("gender")
			private Object gender;
			@SerializedName("emailId")
			private Object emailId;
			@SerializedName("cloveDeviceBleId")
			private String cloveDeviceBleId;
			@SerializedName("status")
			private int status;
			@SerializedName("id")
			private int id;
			@SerializedName("profilePictureName")
			private String profilePictureName;
			@SerializedName("dpUrl")
			private String dpUrl;
			@SerializedName("socialMediaDetails")
			private String socialMediaDetails;
			@SerializedName("isCloveUser")
			private int isCloveUser;

		}
	}
}
