/*
 * Callbacks for clover list changes: one changed item with its old and new positions and event
 * type, moves, and ranges.
 */
package lanvivel.commons.fitnesscommons;

import lanvivel.commons.fitnesscommons.model.FitnessCloverData;

public interface FitnessManageCloversListInterface {
    public void onCloverChanged(int position, int newPosition, String eventType, FitnessCloverData cloverData);

    public void onCloverMoved(int fromPosition, int toPosition);

    void onCloverRangeChanged(int positionStart, int itemCount);
}
