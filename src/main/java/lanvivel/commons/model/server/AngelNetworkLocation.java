/*
 * One branch location of an organization, with address, phone, city, volunteer count and parent
 * organization details.
 */
package lanvivel.commons.model.server;

import java.io.Serializable;

public class AngelNetworkLocation implements Serializable{
	String address;
	String phone;
	long id;
	AngelNetwork mainOrgDetails;
	long orgId;
	long noOfVolunteers;
	String city;

}
