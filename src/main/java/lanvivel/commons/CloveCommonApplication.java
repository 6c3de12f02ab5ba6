/*
 * Abstract multidex application base; each concrete application reports which of the listed
 * application types it is.
 */
package lanvivel.commons;

import android.support.multidex.MultiDexApplication;

public abstract class CloveCommonApplication extends MultiDexApplication
{
    public abstract ApplicationType getApplicationType();

    public enum ApplicationType
    {
        APPLICATION_TYPE_CLOVE,
        APPLICATION_TYPE_CLOVENET,
        UNSUPPORTED;
    }
}
