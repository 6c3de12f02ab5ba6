package lanvivel.commons.inbox.model;

/**
 * Carries a user id, a nominee id and an integer accept status, with no accessors.
 */
public class NominationStatusChangedEvent {
    String cloveUserId;
    String nomineeId;
    int acceptStatus;
}
