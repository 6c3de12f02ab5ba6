package lanvivel.commons.panichandlernew;

import android.content.Context;

/**
 * The responder dashboard as its list and actions fragments see it: the fragments only forward
 * taps to these actions.
 */
public interface PanicHandlerActivityInterface {

    Context getContext();

    void showUserInfoDialog(UserLocation userLocation);

    void showAlertSafetyContactsDialog();

    void callPolice();

    void showCallSecurityDialog();

    void startNavigation();

    void showMarkSafeDialog();

    void showFalseAlertDialog();
}
