/*
 * Implemented by FitnessNotificationFragment, which passes itself to the notification list
 * adapter; each call passes a notification and its list position.
 */
package lanvivel.commons.fitnesscommons.fragments;

import lanvivel.commons.fitnesscommons.model.FitnessNotificationData;

public interface NotificationDeleteListener {
    void deleteNotification(FitnessNotificationData notificationDataItem ,int position);
    void insertNotification(FitnessNotificationData notificationDataItem ,int position);
}
