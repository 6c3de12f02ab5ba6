/*
 * Callbacks for a clicked responsibility and for a change in a responsibility's checked state,
 * each given the affected model.
 */
package lanvivel.commons.angelsui;

import lanvivel.commons.model.server.MyResponsibilitiesModel;

public interface ResponsibleForFragmentListener {
    public abstract void onResponsibilityClicked(MyResponsibilitiesModel model);
    public abstract void onResponsibilityChanged(MyResponsibilitiesModel model, boolean isChecked);
}
