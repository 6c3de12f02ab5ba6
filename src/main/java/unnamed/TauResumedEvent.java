package unnamed;

/**
 * Bus event on which the dashboard reads its Thinking About You badges again.
 */
public class TauResumedEvent {
}
