package lanvivel.commons.service;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener. Declaring it lets the system's notification-access settings list the app; the
 * user's grant there is what CloveHelper.isNotificationListenerEnabled looks for before the Safety screen opens.
 * It acts on no notification.
 */
public class CloveNotificationListenerService extends NotificationListenerService {
}
