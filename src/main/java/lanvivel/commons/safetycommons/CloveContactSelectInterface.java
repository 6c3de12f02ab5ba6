/*
 * Generic callback pair reporting that a contact of type T was selected or deselected.
 */
package lanvivel.commons.safetycommons;

import unnamed.ContactEntry;

public interface CloveContactSelectInterface<T> {
    public void onContactSelected(T mContactEntry);
    public void onContactDeselected(T mContactEntry);
}
