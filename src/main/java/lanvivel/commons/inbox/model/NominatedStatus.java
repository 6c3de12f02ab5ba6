package lanvivel.commons.inbox.model;

/**
 * The two states of a nomination: made or removed.
 */
public enum NominatedStatus {
    NOMINATED, NOMINATION_REMOVED;
}
