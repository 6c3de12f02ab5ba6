/*
 * Two constants, specialone_user_id and request_status, each carrying only its name.
 */
package lanvivel.commons.analytics;

public enum TAUSpecialOne {

	specialone_user_id,
	request_status
}
