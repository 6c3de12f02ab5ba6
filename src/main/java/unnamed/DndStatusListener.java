package unnamed;

/**
 * Implemented by the walkthrough host. The walkthrough pages cast their activity to it and report
 * their "next" tap: false moves to the next page, true means the last page was passed and the DND
 * step is due.
 */
public interface DndStatusListener {

    void onDndStatusResolved(boolean hasParsedResponse);
}
