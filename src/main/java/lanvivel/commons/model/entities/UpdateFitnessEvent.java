package lanvivel.commons.model.entities;

/**
 * Carries no data. Posted on the bus once the fitness summary (height, weight, stride length) has
 * been stored, so the profile form shows the stored values again.
 */
public class UpdateFitnessEvent {

    public UpdateFitnessEvent() {

    }
}
