package unnamed;

/**
 * Implemented by the host activity of FitnessInvitesCloversFragment, which casts its context to it
 * in onAttach and calls it once the selected buddies have been invited.
 */
public interface InviteListener {

    /**
     * Shows the screen that invites the same people on WhatsApp.
     */
    void showInviteOnWhatsApp();
}
