package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one Otto event bus. Screens register on the main thread; services, push messages and
 * worker threads post too, so a post made off the main thread is handed to the main Looper and
 * subscribers always run on the main thread.
 */
public class BusProvider extends Bus {

    private static final BusProvider BUS = new BusProvider();

    private BusProvider() {
        super(ThreadEnforcer.ANY);
    }

    public static BusProvider getInstance() {
        return BUS;
    }

    public static BusProvider getBus() {
        return BUS;
    }

    public Bus getEventBus() {
        return this;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.super.post(event);
                }
            });
        }
    }
}
