/*
 * Callback that receives the single item a user picks, with the item type chosen by the
 * implementer.
 */
package lanvivel.commons.fitnesscommons;

import unnamed.ContactEntry;

public interface FitnessCloversSelectInterface<T> {
    void onCloverSelected(T cloverData);
}
