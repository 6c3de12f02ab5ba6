package lanvivel.commons.panicflow;

import android.content.Intent;
import android.os.Bundle;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.panichandlernew.NewPanicHandlerActivity;
import lanvivel.commons.secondlevelpanichandling.SecondLevelPanicHandlerActivity;
import lanvivel.commons.smsmodule.PanicMessage;

import unnamed.AppResources;

/**
 * The responder's first panic screen, opened by CloveNetService when a panic alert arrives. It
 * shows SosFragment for the panic in the "panic-message-key" extra; "tell me what" moves on to the
 * panic dashboard, or to the second-level viewer for an alert passed on to the second level.
 */
public class DoNotPanicActivity extends CloveBaseActivity implements DoNotPanicFragmentListener {

    private PanicMessage mPanicMessage;

    @Override
    public String getScreenName() {
        return Screen.panic_start_screen.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_do_not_panic);
        mPanicMessage = (PanicMessage) getIntent().getSerializableExtra("panic-message-key");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(AppResources.Ids.do_not_panic_container, new SosFragment()).commit();
        }
    }

    @Override
    public PanicMessage getPanicMessage() {
        return mPanicMessage;
    }

    @Override
    public void onSosCancelled() {
        boolean secondLevel = mPanicMessage != null && mPanicMessage.isSecondLevel();
        Intent intent = new Intent(this, secondLevel ? SecondLevelPanicHandlerActivity.class : NewPanicHandlerActivity.class);
        intent.putExtra("panic-message-key", mPanicMessage);
        startActivity(intent);
        finish();
    }
}
