package lanvivel.commons.model.server;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the software/update request: the app's package and version, the device and its platform.
 */
public class DeviceInfoRequestModel {

	@SerializedName("packageName")
	private String packageName;
	@SerializedName("appVersion")
	private String appVersion;
	@SerializedName("device")
	private DeviceBean device;
	@SerializedName("platformInfo")
	private PlatformBean platformInfo;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setDevice(DeviceBean device) {
		this.device = device;
	}

	public void setPlatformInfo(PlatformBean platformInfo) {
		this.platformInfo = platformInfo;
	}

	/**
	 * The handset (Build.MANUFACTURER, Build.MODEL) and its last known position as "lat,lng".
	 */
	public static class DeviceBean {

		@SerializedName("manufacturer")
		private String manufacturer;
		@SerializedName("model")
		private String model;
		@SerializedName("location")
		private String location;

		public void setManufacturer(String manufacturer) {
			this.manufacturer = manufacturer;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public void setLocation(String location) {
			this.location = location;
		}
	}

	/**
	 * The platform name with its SDK level (Build.VERSION.SDK_INT) and OS release (Build.VERSION.RELEASE).
	 */
	public static class PlatformBean {

		@SerializedName("platform")
		private String platform;
		@SerializedName("sdkVersion")
		private String sdkVersion;
		@SerializedName("osVersion")
		private String osVersion;

		public void setPlatform(String platform) {
			this.platform = platform;
		}

		public void setSdkVersion(String sdkVersion) {
			this.sdkVersion = sdkVersion;
		}

		public void setOsVersion(String osVersion) {
			this.osVersion = osVersion;
		}
	}
}
