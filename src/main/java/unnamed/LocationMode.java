/*
 * Update rates read by LocationHelper; MODE_NORMAL_MODE gets the slow default.
 */
package unnamed;

public enum LocationMode {
    MODE_VERY_FREQUENT,
    MODE_FREQUENT,
    MODE_NORMAL_MODE
}
