/*
 * Collects string key/value pairs for one analytics event and turns them into an Android Bundle. A
 * caller starts with create(), chains the setters or addEntry, then calls toBundle. The named
 * setters store under KEY constant names, so an addEntry call with the same text overwrites them,
 * or is overwritten by them, depending on which runs last.
 */
package lanvivel.commons.analytics;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Set;

public class CloveAnalyticsModel {
	private static CloveAnalyticsModel instance;


	/**
	 * The setters use toString() of these constants as map keys, and without an override that is
	 * the constant's own name, such as "kh_screen_name".
	 */
	public enum KEY
	{
		kh_screen_name,
		kh_description_key,
		kh_parent_screen_name,
		kh_ui_element_name,
		kh_safety_contact_number,
		kh_react_name,
		kh_form_field_changed,
		kh_target_steps_new,
		kh_buddy_user_id,
		kh_buddy_mobile_number,
		kh_total_selected,
		kh_specialone_user_id,
		kh_total_deleted,
		kh_request_status,
		kh_device_connection_status,
		kh_command_name,
		kh_command_status,
		kh_time_spent_micros,
		kh_battery_charge_level,
		kh_device_customer_id,
		kh_device_model_number,
		kh_device_serial_number,
		kh_new_customer_id,
		kh_new_model_number,
		kh_new_serial_number

	}
	/**
	 * Insertion order is not kept, and a repeated key keeps only its last value.
	 */
	private HashMap<String,String> analyticsHashMap = new HashMap<>();
	private Bundle mBundle = new Bundle();
	
	/**
	 * Each call builds a fresh, empty model and overwrites the static instance; models returned
	 * earlier keep their own entries.
	 */
	public static CloveAnalyticsModel create (){
		instance = new CloveAnalyticsModel();
		return instance;
	}
	/**
	 * Returns this model, so chained calls keep adding to the same event.
	 */
	public CloveAnalyticsModel addEntry(String key, String value){
		analyticsHashMap.put(key, value);
		return this;
	}
	public CloveAnalyticsModel setScreenName(String screenName){
		analyticsHashMap.put(KEY.kh_screen_name.toString(),screenName);
		return this;
	}
	public CloveAnalyticsModel setUiElementName(String uiElementName){
		analyticsHashMap.put(KEY.kh_ui_element_name.toString(), uiElementName);
		return this;
	}
	public CloveAnalyticsModel setDescription(String description){
		analyticsHashMap.put(KEY.kh_description_key.toString(), description);
		return this;
	}
	/**
	 * Copies every map entry into the same Bundle field, so a second call returns the same object
	 * with any newer values written over it.
	 */
	public Bundle toBundle (){
		Set<String> set = analyticsHashMap.keySet();
		for (String key:set){
			mBundle.putString(key, analyticsHashMap.get(key));
		}
		return mBundle;
	}
	
	
}
