/*
 * Four event names; each constant carries nothing but its name.
 */
package lanvivel.commons.analytics;

public enum Event {
	kh_open,
	kh_tap,
	kh_swipe_left,
	kh_swipe_right
}
