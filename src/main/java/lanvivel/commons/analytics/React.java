/*
 * One constant, react_name, carrying nothing but its name.
 */
package lanvivel.commons.analytics;

public enum React 
{
	react_name
}
