package lanvivel.commons.analytics;

/**
 * Lowercase values meant for the componentType argument of CloveAnalyticsEventModel.
 */
public interface CloveAnalyticsComponentType {

    // This is to be used as component type while logging events

    String ACTIVITY = "activity";

    String FRAGMENT = "fragment";

    String DIALOG = "dialog";

    String VIEW_PAGER = "view_pager";

    String NAV_DRAWER = "nav_drawer";

    String TAB = "tab";

    String CARD = "card";

    String SERVICE = "service";

}
