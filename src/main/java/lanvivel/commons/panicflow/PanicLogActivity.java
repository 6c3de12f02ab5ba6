/*
 * Builds a vertical list of stored guardian actions. onCreate sets the layout and toolbar, then
 * gives a GuardianActionLogsAdapter the actions and the name passed in the "PanicUserName" extra.
 */
package lanvivel.commons.panicflow;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.panicflow.logsadapter.GuardianActionLogsAdapter;

import unnamed.AppResources;
import unnamed.AppDataStore;

/**
 * Lists the guardian actions stored through AppDataStore. The log icon on the panic dashboard opens
 * this screen.
 */
public class PanicLogActivity extends CloveBaseActivity {
    private Toolbar mToolbar;

    String TAG = PanicLogActivity.class.getName();

    @Override
    public String getScreenName() {
        return TAG;
    }

    RecyclerView.LayoutManager layoutManager;
    RecyclerView logRecyclerview;
    GuardianActionLogsAdapter logsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_panic_log);
        mToolbar = (Toolbar) findViewById(AppResources.Ids.toolbar);
        setupToolbar(AppResources.Strings.logs, AppResources.color.panic_toolbar_primary, AppResources.color.panic_toolbar_primary_dark);

        layoutManager = new LinearLayoutManager(this);
        logRecyclerview = (RecyclerView) findViewById(AppResources.Ids.logsRecyclerView);
        logRecyclerview.setLayoutManager(layoutManager);
        // Item changes are not expected to resize the RecyclerView, so layout can skip that work.
        logRecyclerview.setHasFixedSize(true);

        // The actions are read once at creation; actions stored later appear only when the screen
        // is opened again.
        logsAdapter = new GuardianActionLogsAdapter(this, AppDataStore.getGuardianActions(this));
        // Stays null when the activity is started without the extra.
        logsAdapter.driverName = getIntent().getStringExtra("PanicUserName");

        logRecyclerview.setAdapter(logsAdapter);

    }
}
