/*
 * Five plain constants naming overlay kinds, with no fields or methods.
 */
package lanvivel.commons.model.entities;

/**
 * Whatsapp overlay type
 */
public enum WhatsAppOverlayType {
    ONBOARDING, SAFETY_CONTACTS, GUARDIAN, FITNESS_BUDDIES, GENERIC_SHARE_MULTIPLE
}
