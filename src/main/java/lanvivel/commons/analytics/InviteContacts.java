/*
 * One constant, total_selected, carrying nothing but its name.
 */
package lanvivel.commons.analytics;

public enum InviteContacts 
{
	total_selected  
}
