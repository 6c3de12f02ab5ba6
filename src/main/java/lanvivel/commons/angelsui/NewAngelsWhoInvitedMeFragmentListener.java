/*
 * Interface with no methods, so implementing it requires nothing.
 */
package lanvivel.commons.angelsui;

public interface NewAngelsWhoInvitedMeFragmentListener {
}
