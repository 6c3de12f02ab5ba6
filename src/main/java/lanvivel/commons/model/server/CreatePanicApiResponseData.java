/*
 * Data returned after a panic is created. The JSON key userId fills distressedUserId.
 */
package lanvivel.commons.model.server;

import com.google.gson.annotations.SerializedName;

public class CreatePanicApiResponseData {

	private String panicCode;

	@SerializedName("userId")
	private String distressedUserId;

}
