package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Rows of the dashboard's navigation drawer: one text row per menu item, in the given order.
 */
public class NaviDrawerAdapter extends ArrayAdapter<String> {

    public NaviDrawerAdapter(Context context, String[] menuItems) {
        super(context, AppResources.Layouts.navi_drawer_list_item, menuItems);
    }
}
