/*
 * Maps the app-update check response: a status plus a data object that tells the client which
 * action to perform, an optional text message and HTML message URL, and update details for the app
 * and for firmware. The nested static classes mirror the JSON nesting, so callers reach a share
 * link through getData().getApp().getShareUrls().getCloveNet(). Any step in that chain is null
 * when the server leaves out the key.
 */
package lanvivel.commons.model.server;

import com.google.gson.annotations.SerializedName;

public class AppUpdateApiResponse {

	@SerializedName("status")
	private String status;
	@SerializedName("data")
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		@SerializedName("performAction")
		private String performAction;
		@SerializedName("htmlMessageUrl")
		private String htmlMessageUrl;
		@SerializedName("app")
		private AppBean app;
		@SerializedName("firmware")
		private FirmwareBean firmware;

		@SerializedName("textMessage")
		private String textMessage;

		public String getPerformAction() {
			return performAction;
		}

		public AppBean getApp() {
			return app;
		}

		public String getTextMessage() {
			return textMessage;
		}

		public static class AppBean {

			@SerializedName("updateStatus")
			private String updateStatus;
			@SerializedName("updateUrl")
			private String updateUrl;
			@SerializedName("updateVersion")
			private String updateVersion;
			@SerializedName("latestVersion")
			private String latestVersion;
			@SerializedName("shareUrls")
			private ShareUrlsBean shareUrls;

			public String getUpdateStatus() {
				return updateStatus;
			}

			public String getUpdateUrl() {
				return updateUrl;
			}

			public ShareUrlsBean getShareUrls() {
				return shareUrls;
			}

			/**
			 * Holds one share link per app. Only cloveNet has a getter, so clove is filled by Gson
			 * but cannot be read from outside this class.
			 */
			public static class ShareUrlsBean {

				@SerializedName("clove")
				private String clove;
				@SerializedName("cloveNet")
				private String cloveNet;

				public String getCloveNet() {
					return cloveNet;
				}
			}
		}

		/**
		 * The firmware update fields are filled on deserialization but have no getters. Outside
		 * code can reach them only through reflection.
		 */
		public static class FirmwareBean {

			@SerializedName("updateStatus")
			private String updateStatus;
			@SerializedName("updateVersion")
			private String updateVersion;
			@SerializedName("updateUrl")
			private String updateUrl;
			@SerializedName("latestVersion")
			private String latestVersion;
		}
	}
}
