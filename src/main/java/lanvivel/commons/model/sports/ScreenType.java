/*
 * Fixed set of five screen kinds, from FASTLANE to SPORTS.
 */
package lanvivel.commons.model.sports;

public enum ScreenType {
    FASTLANE,
    ACHIEVEMENTS,
    FITNESS_BUDDIES,
    SLEEP_TRACKER,
    SPORTS,
}
