/*
 * Holds event description, component and referrer fields; mBundle stays null.
 */
package lanvivel.commons.analytics;

import android.os.Bundle;

public class CloveAnalyticsEventModelLong {

    Bundle mBundle;

    String description;
    String componentName;
    String componentType;
    String referrer;
}
