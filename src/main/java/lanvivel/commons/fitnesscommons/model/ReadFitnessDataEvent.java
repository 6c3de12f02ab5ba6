package lanvivel.commons.fitnesscommons.model;

/**
 * Carries no data. The fitness screens post it on the bus when they start, asking for the fitness
 * data to be read again.
 */
public class ReadFitnessDataEvent {

    public ReadFitnessDataEvent() {

    }
}
