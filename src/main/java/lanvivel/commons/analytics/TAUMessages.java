/*
 * One constant, total_deleted, carrying nothing but its name.
 */
package lanvivel.commons.analytics;

public enum TAUMessages 
{
	total_deleted
}
