/*
 * Callback that is told which AngelNetwork the user picked.
 */
package lanvivel.commons.safetycommons;

import lanvivel.commons.model.server.AngelNetwork;

public interface CloveAngelNetworkSelectInterface {
    public void onNetworkSelected(AngelNetwork angelNetwork);
}
