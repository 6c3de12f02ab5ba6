package covenet.testing;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvaria.android.covenet.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.safetycommons.Group;
import lanvivel.commons.safetycommons.SafetyExpandableListAdapter;
import unnamed.CloveHelper;
import unnamed.ContactCache;

import static covenet.testing.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Safety-network steps shared by the safety tests: other users' calls, the data services the app starts (run as the
 * host runs them), and the safety screen opened as the dashboard and notifications open it, with its list read as
 * the user sees it.
 */
public final class SafetySteps {

    private SafetySteps() {
    }

    /**
     * The device's address book (name, number, name, number...), loaded into the app's contact cache as the app's
     * contact loader does at start (the cache outlives a test otherwise).
     */
    public static void addressBook(String... namesAndNumbers) throws Exception {
        OnboardingSteps.addressBook(namesAndNumbers);
        ContactCache.getInstance().saveContacts(CloveHelper.loadContacts(RuntimeEnvironment.getApplication()));
    }

    /** The user's app asks the people with these phones to be safety contacts (invitePeople), as its invite does. */
    public static void invite(AppServer server, String userId, String... phones) throws Exception {
        AppTestSupport.call(server, "POST", "invitePeople/" + userId, contacts(phones));
    }

    /** The user's app nominates the people with these phones as guardians (usernominees). */
    public static void nominate(AppServer server, String userId, String... phones) throws Exception {
        AppTestSupport.call(server, "POST", userId + "/usernominees", contacts(phones));
    }

    private static JsonObject contacts(String... phones) {
        JsonArray contacts = new JsonArray();
        for (String phone : phones) {
            JsonObject contact = new JsonObject();
            contact.addProperty("name", "Contact " + phone.substring(phone.length() - 2));
            contact.addProperty("phoneNumber", phone);
            contacts.add(contact);
        }
        JsonObject body = new JsonObject();
        body.add("contacts", contacts);
        return body;
    }

    /**
     * Waits until the app has started the services (it starts them on worker threads), then runs each once, until
     * it has stopped itself (its fetch answered). Other services the app started meanwhile are left unrun.
     */
    public static void runServices(Class<?>... expected) throws InterruptedException {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final List<Intent> started = new ArrayList<>();
        final List<String> missing = new ArrayList<>();
        for (Class<?> type : expected) {
            missing.add(type.getName());
        }
        waitFor(new Condition() {
            public boolean met() {
                Intent intent;
                while ((intent = app.getNextStartedService()) != null) {
                    if (intent.getComponent() != null) {
                        started.add(intent);
                        missing.remove(intent.getComponent().getClassName());
                    }
                }
                return missing.isEmpty();
            }
        });
        final List<Service> running = new ArrayList<>();
        for (Class<?> type : expected) {
            for (Intent intent : started) {
                if (intent.getComponent().getClassName().equals(type.getName())) {
                    running.add(Robolectric.buildService(type.asSubclass(Service.class), intent).create()
                            .startCommand(0, 1).get());
                    break;
                }
            }
        }
        waitFor(new Condition() {
            public boolean met() {
                for (Service service : running) {
                    if (!shadowOf(service).isStoppedBySelf()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    /** Opens the safety screen with the implicit action the dashboard and the notifications use. */
    public static Activity openSafetyScreen() throws Exception {
        Intent intent = new Intent("SafetyDashboard").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /** Leaves and destroys the safety screens opened so far, as the user leaving them does. */
    public static void closeScreens() {
        for (ActivityController<? extends Activity> controller : OPEN) {
            controller.pause().stop().destroy();
        }
        OPEN.clear();
    }

    /** The safety list's adapter once it shows a group with the title. */
    public static SafetyExpandableListAdapter groupsOnceShown(final Activity screen, final String title)
            throws InterruptedException {
        waitFor(new Condition() {
            public boolean met() {
                return group(list(screen), title) >= 0;
            }
        });
        return list(screen);
    }

    public static SafetyExpandableListAdapter list(Activity screen) {
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.guardian_invite_lv_contacts);
        return list == null ? null : (SafetyExpandableListAdapter) list.getExpandableListAdapter();
    }

    /** Position of the group with the title, or -1. */
    public static int group(SafetyExpandableListAdapter adapter, String title) {
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            if (((Group) adapter.getGroup(g)).getTitle().equals(title)) {
                return g;
            }
        }
        return -1;
    }

    /** The row of the group that shows the name (as the list shows it, upper-cased), or null. */
    public static View row(SafetyExpandableListAdapter adapter, String title, String name) {
        int g = group(adapter, title);
        for (int c = 0; g >= 0 && c < adapter.getChildrenCount(g); c++) {
            View row = adapter.getChildView(g, c, false, null, new FrameLayout(RuntimeEnvironment.getApplication()));
            if (text(row, R.id.contact_name_tv).equals(name.toUpperCase())
                    || text(row, R.id.network_name_tv).equals(name)) {
                return row;
            }
        }
        return null;
    }

    /** Taps the row of the list that shows the text, as the user taps it. */
    public static void tapRow(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (texts(holder.itemView).contains(text + "|")) {
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    public static String text(View view, int id) {
        View v = view.findViewById(id);
        return v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    /** Whether the view and all its parents are visible. */
    public static boolean shown(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Every text shown in the view tree, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && shown(view)) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
