package lanvivel.commons.safetycommons;

import unnamed.ContactEntry;

/**
 * Callback pair that fires as a contact is selected or deselected.
 */
public interface CloveContactSelectInterface {
    public void onContactSelected(ContactEntry mContactEntry);
    public void onContactDeselected(ContactEntry mContactEntry);
}
