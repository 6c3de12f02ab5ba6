/*
 * One constant, safety_contact_number, carrying nothing but its name.
 */
package lanvivel.commons.analytics;

public enum SafetyContact {
	safety_contact_number
}
