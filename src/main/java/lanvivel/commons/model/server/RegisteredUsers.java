/*
 * Maps a list of registered users, each with a name, picture URL, mobile number, user id and
 * feature set. The feature set holds three features, safetyNet, tau and fitnessSocial. Each
 * feature has an active flag and a list of app sessions. Callers walk getData().getUsers() and
 * then getFeatureSet().getSafetyNet().getUserSessions(). Only the safetyNet branch has getters, so
 * tau and fitnessSocial data is held but not exposed.
 */
package lanvivel.commons.model.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegisteredUsers {

	@SerializedName("data")
	private DataBean data;
	@SerializedName("message")
	private String message;
	@SerializedName("status")
	private String status;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		@SerializedName("users")
		private List<UsersBean> users;

		public List<UsersBean> getUsers() {
			return users;
		}

		public static class UsersBean {

			@SerializedName("name")
			private String name;
			@SerializedName("dpUrl")
			private String dpUrl;
			@SerializedName("mobileNumber")
			private String mobileNumber;
			@SerializedName("featureSet")
			private FeatureSetBean featureSet;
			@SerializedName("userId")
			private int userId;

			public String getMobileNumber() {
				return mobileNumber;
			}

			/**
			 * Returns the same field as getMobileNumber, so both calls always give the same value.
			 */
			public String getMobile() {
				return mobileNumber;
			}

			public FeatureSetBean getFeatureSet() {
				return featureSet;
			}

			public static class FeatureSetBean {

				@SerializedName("safetyNet")
				private SafetyNetBean safetyNet;
				@SerializedName("tau")
				private TauBean tau;
				@SerializedName("fitnessSocial")
				private FitnessSocialBean fitnessSocial;

				public SafetyNetBean getSafetyNet() {
					return safetyNet;
				}

				public static class SafetyNetBean {

					/**
					 * active is a primitive boolean, so a missing active key reads as false.
					 */
					@SerializedName("active")
					private boolean active;
					@SerializedName("userSessions")
					private List<UserSessionsBean> userSessions;

					public boolean isActive() {
						return active;
					}

					public List<UserSessionsBean> getUserSessions() {
						return userSessions;
					}

					/**
					 * Each feature declares its own UserSessionsBean with the same fields. They
					 * are distinct types, so a SafetyNetBean session cannot be used where a
					 * TauBean session is expected.
					 */
					public static class UserSessionsBean {

						/**
						 * lastConnectDate stays the raw string from the server, so any date
						 * parsing falls to the caller.
						 */
						@SerializedName("lastConnectDate")
						private String lastConnectDate;
						@SerializedName("appName")
						private String appName;
						@SerializedName("appHealthStatus")
						private String appHealthStatus;
						@SerializedName("appDisplayName")
						private String appDisplayName;
						/**
						 * osName is typed Object, so Gson stores whatever JSON type arrives: a
						 * String, a Double, a map, or null.
						 */
						@SerializedName("osName")
						private Object osName;

						public String getAppDisplayName() {
							return appDisplayName;
						}

						public String getAppName() {
							return appName;
						}

						public String getLastConnectDate() {
							return lastConnectDate;
						}
					}
				}

				/**
				 * Same shape as SafetyNetBean but with no getters.
				 */
				public static class TauBean {

					@SerializedName("active")
					private boolean active;
					@SerializedName("userSessions")
					private List<UserSessionsBean> userSessions;

					public static class UserSessionsBean {
						@SerializedName("lastConnectDate")
						private String lastConnectDate;
						@SerializedName("appName")
						private String appName;
						@SerializedName("appHealthStatus")
						private String appHealthStatus;
						@SerializedName("appDisplayName")
						private String appDisplayName;
						@SerializedName("osName")
						private Object osName;
					}
				}

				public static class FitnessSocialBean {

					@SerializedName("active")
					private boolean active;
					@SerializedName("userSessions")
					private List<UserSessionsBean> userSessions;

					public static class UserSessionsBean {
						@SerializedName("lastConnectDate")
						private String lastConnectDate;
						@SerializedName("appName")
						private String appName;
						@SerializedName("appHealthStatus")
						private String appHealthStatus;
						@SerializedName("appDisplayName")
						private String appDisplayName;
						@SerializedName("osName")
						private Object osName;
					}
				}
			}
		}
	}
}
