/*
 * Holds one fitness notification read from a database cursor. The constructor copies the id,
 * sender id and name, type, message and date from the cursor's current row. The getters then
 * return those copies unchanged, and nothing is written back.
 */
package lanvivel.commons.fitnesscommons.model;

import android.database.Cursor;

public class FitnessNotificationData {

    private int notificationId;
    private String senderUserId;
    private String senderUserName;
    private String type;
    private String mMessage;
    private String mDate;

    /**
     * The cursor must already sit on a row and include the columns _id, senderUserId,
     * senderUserName, type, message and notification_date. Values are copied once, so moving or
     * closing the cursor later does not change this object.
     */
    public FitnessNotificationData(Cursor fitnessNotificationListCursor) {

        notificationId = fitnessNotificationListCursor.getInt(fitnessNotificationListCursor.getColumnIndex("_id"));
        senderUserId = fitnessNotificationListCursor.getString(fitnessNotificationListCursor.getColumnIndex("senderUserId"));
        senderUserName = fitnessNotificationListCursor.getString(fitnessNotificationListCursor.getColumnIndex("senderUserName"));
        type = fitnessNotificationListCursor.getString(fitnessNotificationListCursor.getColumnIndex("type"));
        mMessage = fitnessNotificationListCursor.getString(fitnessNotificationListCursor.getColumnIndex("message"));
        mDate = fitnessNotificationListCursor.getString(fitnessNotificationListCursor.getColumnIndex("notification_date"));
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDate() {
        return mDate;
    }
}
