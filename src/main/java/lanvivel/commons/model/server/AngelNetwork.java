/*
 * Holds one organization record as read from JSON, exposing its id, name, logo URL and a
 * restricted flag.
 */
package lanvivel.commons.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AngelNetwork implements Serializable {

	private static final int NOT_RESTRICTED = 0;

	String name;
	long id;

	String logoUrl;

	long status;
	String dateCreated;
	String dateModified;

	String iconUrl;

	/**
	 * Read from the JSON key isRestricted. Any nonzero value, e.g. 2, makes isRestricted() return
	 * true, while 0 or an absent key gives false.
	 */
	@SerializedName("isRestricted")
	long restricted;

	public String getLogoUrl() {
		return logoUrl;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isRestricted(){
		return restricted != NOT_RESTRICTED;
	}
}
