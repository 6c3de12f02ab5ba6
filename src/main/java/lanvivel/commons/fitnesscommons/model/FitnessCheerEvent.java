/*
 * Carries no data; the notification fragment reloads its list whenever one is delivered.
 */
package lanvivel.commons.fitnesscommons.model;

public class FitnessCheerEvent {

    public FitnessCheerEvent() {

    }
}
