/*
 * Enumerates the screen names available to analytics code, grouped by comments into onboarding,
 * safety net, fit, panic, phone alert profile, device and nav drawer screens. Each constant
 * carries nothing but its name, so renaming one changes the text a caller reports.
 * Screen.tau_messages and UiElement.tau_messages belong to separate enum types and do not clash.
 */
package lanvivel.commons.analytics;

public enum Screen {

	//Onboarding screens
	main_splash,
	onboarding_registration,
	onboarding_mobile_verification,
	mobile_number_confirmation_dialog,
	open_profile_exist_dialog,
	onboarding_watch_pairing_screen,
	onboarding_pairing_success_screen,
	onboarding_profile_screen,
	profile_details_screen,
	open_profile_removal_dialog,
	dnd_call_access_screen,
	
	
	// Safety Net
	
	safety_net_add_first_safety_contact_dialog,
	safety_net_my_safety_contact_screen,
	safety_net_my_safety_contacts,
	safety_net_guardian_to,
	safety_net_my_guardians,
	//fit app and buddys
	fit_my_activity_details_screen,
	fit_walk_graph,
	tau_messages_screen,

	tau_specialone_invite,

	// panic screens
	panic_start_screen,
	panic_warn_screen,
	panic_dashboard_screen,
	
	fit_social_buddy_message,

	fit_social_manage_buddy,

	fit_social_buddy_invite,
	fit_social_buddy_progress,
	

	fit_send_message_dailog,
	

	fit_home_dashboard,
	tau_messages,
	tau_manage_specialone,
	tau_specialone_remove_confirm_dialog,
	tau_specialone_invit,
	tau_specialone_change_confirm_dialog,
	tau_connection_reject_confirm_dialog,
	//Phone alert profiles
	select_phone_alert_profile,
	manage_custom_profile_list,
	manage_home_profile_list,
	manage_office_profile_list,
	
	my_net_dashboard,
	
	main_home_dashboard,
	main_home_nav,
	//Devices screens
	search_device_to_swap,
	device_swapped_success,
	auth_device_to_swap,
	
	//Nav drawer
	troubleshooting,
	tutorial,
	user_guide
	 
	
}
