/*
 * Packs an event's description, component name and component type into a Bundle, once, at
 * construction; getBundle returns that Bundle.
 */
package lanvivel.commons.analytics;

import android.os.Bundle;

import unnamed.CloveHelper;

public class CloveAnalyticsEventModel {

    Bundle mBundle = new Bundle();

    String description;
    String componentName;
    String componentType;
    String referrer;


    public CloveAnalyticsEventModel( String description, String componentName, String componentType) {

        this.description = description;
        this.componentName = componentName;
        this.componentType = componentType;
        // Referrer is always empty here, so fillBundle never adds REFERRER_KEY for a model built
        // by this constructor.
        this.referrer = "";

        fillBundle();
    }

    private void fillBundle(){

        // Null or empty descriptions are left out, whereas a null component name or type is still
        // put as a null entry.
        if(!CloveHelper.isNullOrEmpty(description)){
            mBundle.putString(CloveAnalyticsConstants.DESCRIPTION_KEY, description);
        }

        mBundle.putString(CloveAnalyticsConstants.COMPONENT_NAME_KEY, componentName);
        mBundle.putString(CloveAnalyticsConstants.COMPONENT_TYPE_KEY, componentType);

        if(!CloveHelper.isNullOrEmpty(referrer)){
            mBundle.putString(CloveAnalyticsConstants.REFERRER_KEY, referrer);
        }
    }

    public Bundle getBundle(){
        return mBundle;
    }
}
