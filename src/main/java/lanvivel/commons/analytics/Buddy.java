/*
 * Two constants naming how a buddy is identified.
 */
package lanvivel.commons.analytics;

public enum Buddy {
     buddy_user_id,
     buddy_mobile_number
}
