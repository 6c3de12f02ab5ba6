/*
 * Request body wrapping the buddies to invite; the list is created on the first addClover call, so
 * it stays null until something is added.
 */
package lanvivel.commons.fitnesscommons;

import lanvivel.commons.fitnesscommons.model.FitnessCloveRequestApiData;

import java.util.ArrayList;
import java.util.List;

public class FitnessCloversInviteApiInput {
    List<FitnessCloveRequestApiData> clovers;

    public void addClover(FitnessCloveRequestApiData clover) {
        if (clovers == null) {
            clovers = new ArrayList<>();
        }
        clovers.add(clover);
    }
}
