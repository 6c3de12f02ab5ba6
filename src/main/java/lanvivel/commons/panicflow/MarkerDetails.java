/*
 * Holds one map marker's user id, panic code, coordinates, needy id, relation status and name, all
 * as strings, exposing three getters and a toString dump.
 */
package lanvivel.commons.panicflow;

public class MarkerDetails {
	
	String userid;
	String paniccode;
	
	
	
	
	
	/**
	 * Stores each argument as given; the coordinates stay text and are never parsed.
	 */
	public MarkerDetails(String userid, String paniccode, String latitude, String longitude, String needyid, String relationstatus, String name) {
		
		this.userid = userid;
		this.paniccode =paniccode;
		this.latitude = latitude;
		this.longitude=longitude;
		this.needyid=needyid;
		this.relationstatus = relationstatus;
		this.name = name;
	}
	
	
	
	public String getUserid() {
		return userid;
	}




	public String getRelationstatus() {
		return relationstatus;
	}




	@Override
	public String toString() {
		return "MarkerDetails [userid=" + userid + ", paniccode=" + paniccode
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", needyid=" + needyid + ", relationstatus=" + relationstatus
				+ ", name=" + name + "]";
	}




	public String getName() {
		return name;
	}

	/**
	 * Declared after the methods but set only by the constructor, like the fields above.
	 */
	String latitude;
	String longitude;
	String needyid;
	
	String relationstatus;
	
	String name;
	

	

}
