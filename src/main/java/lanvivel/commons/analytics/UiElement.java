/*
 * Enumerates the UI element names available to analytics code, grouped by comments into
 * onboarding, fit, panic, buddy, graph, phone alert, nav drawer and device swap controls. A
 * constant holds nothing but its name, so that name is the only text a caller can report for it.
 * Its ordinal() follows declaration order, so inserting a constant anywhere except the end shifts
 * every later ordinal.
 */
package lanvivel.commons.analytics;

public enum UiElement {
	//Specify all the UI elements which needs to be tracked

	submit_button,
	verify_button,
	try_again_button,
	setup_profile_button,
	facebook_button,
	google_button,
	manual_signup_button,
	yes_button,
	no_button,
	call_button,
	brand_button,
	safety_button,
	
	fit_message_button,
	fit_buddy_invite_button,
	fit_my_activity_button,
	fit_social_buddy_button,	
	
	
	tau_invite_button,
	tau_messages,
	
	later_button,
	
	add_button,
	/**
	 * These six constants share one line but are still separate constants, ordered left to right.
	 */
	add_safety_contacts_button, reinvite_button, delete_button, previous_date_button, next_date_button, confirm_button,
	tell_me_what_button,
	show_me_button,
	map_floating_button,
	list_floating_button,

	// panic user
	drive_me_to_button,
	call_police_button,
	alert_safety_contacts_button,
	
	near_by_users_button,
	
	buddy_message_card,
	add_buddy_button,
	toggle_invites_sent_button,
	toggle_my_buddy_button,
	toggle_invites_received_button,
	delete_sent_request_button,
	unfriend_buddy_button,
	reinvite_request_button,
	accept_request_button,
	reject_request_button,
	refresh_button,
	send_invite_button,
	// Graph toggle buttons
	hide_show_walk_graph_button,
	weekly_button,
	monthly_button,
	cancel_button,
	save_button,
	send_button,
	add_specialone_button,
	remove_specialone_button,
	ok_button,
	share_location_button,
	send_tau_message_button,
	delete_all_messages_button,
	message_textbox,
	react_button,
	accept_button,
	reject_button,
	grant_notification_access,
	//phone alert settings
	custom_profile_setting_button,
	home_profile_setting_button,
	office_profile_setting_button,
	done_button,
	device_status_button,
	battery_status_button,
	
	//Nav drawer
	user_profile_menu,
	phone_alert_profile_menu,
	my_net_menu,
	find_my_phone_menu,
	safety_net_menu,
	fit_menu,
	tau_menu,
	about_us_menu,
	share_menu,
	tutorial_menu,
	swap_device_menu,
	troubleshooting_menu,
	
	//Device to swap screen
	continue_button,
	back_button,
	finish_button,
	skip_button,
	/**
	 * The semicolon ends the constant list; no fields or methods follow it.
	 */
	next_button;

}
