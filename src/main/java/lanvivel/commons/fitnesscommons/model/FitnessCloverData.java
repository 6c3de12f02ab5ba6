/*
 * Holds one fitness buddy or buddy request: request, sender and receiver ids, names, mobile
 * numbers, picture names and URLs, request status, last invite date, invite text and a numeric
 * type. The class only offers reads: its fields are package-private and nothing in it assigns them
 * except through direct field access. The exception is userProfilePicture, a public Bitmap that
 * callers set and read directly. FitnessNotificationFragment keeps a list of these records, and
 * FitnessCloversRequestLogsData groups them into buddy requests and current buddies.
 */
package lanvivel.commons.fitnesscommons.model;

import android.graphics.Bitmap;

public class FitnessCloverData {
    public String getToUserDpUrl() {
        return toUserDpUrl;
    }

    public String getFromUserDpUrl() {
        return fromUserDpUrl;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    String toUserDpUrl;
    String fromUserDpUrl;
    String dpUrl;
    int requestId;
    int fromUserId;
    int toUserId;
    String name;
    String toUserName;
    String gender;
    String fromUserName;
    String fromUserMobileNumber;
    String fromUserProfilePictureName;
    /**
     * A decoded image held in memory, read and written directly by callers.
     */
    public Bitmap userProfilePicture;
    String toUserProfilePictureName;
    String mobileNumber;
    String toUserMobileNumber;
    String requestStatus;
    String lastInvitedDate;
    String inviteText;
    String buddyId;
    String inviteLinkId;
    String toCloverName;
    String profilePic;
    String profilePictureName;

    int id;

    int userId;

    int type;

    public int getType() {
        return type;
    }

    /**
     * Returns fromUserId, the same value as getFromUserId.
     */
    public int getSenderId() { return fromUserId; }

    public int getRequestId() {
        return requestId;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getToUserId() {
        return toUserId;
    }

    public String getToCloverName() {
        return toCloverName;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getToUserProfilePictureName() {
        return toUserProfilePictureName;
    }

    public String getToUserMobileNumber() {
        return toUserMobileNumber;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public String getLastInvitedDate() {
        return lastInvitedDate;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfilePictureName() {
        return profilePictureName;
    }

    public String getFromUserProfilePictureName() {
        return fromUserProfilePictureName;
    }

    public String getFromUserMobileNumber() {
        return fromUserMobileNumber;
    }

    public String getInviteText() {
        return inviteText;
    }

}
