package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * The application's shared components: the application context they are built on.
 */
public class AppComponents {

    private static final AppComponents INSTANCE = new AppComponents();

    private Context context;

    public static AppComponents getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
