package unnamed;

/**
 * Posted on the bus when the stored inbox messages change.
 */
public class InboxMessagesUpdatedEvent {
}
