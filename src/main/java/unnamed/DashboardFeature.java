/*
 * Nine dashboard feature constants, carrying no fields or methods.
 */
package unnamed;

public enum DashboardFeature {

    BRAND,
    SAFETY,
    FITNESS,
    FITNESS_BUDDIES,
    FITNESS_BUDDIES_PROGRESS,
    FITNESS_MESSAGE,
    TAY,
    TAY_CONTACTS,
    TAY_TOOLBAR
}
