/*
 * Groups buddy records into pending requests and current buddies; both getters return the live
 * lists, so callers' changes go straight into this object.
 */
package lanvivel.commons.fitnesscommons.model;

import java.util.ArrayList;

public class FitnessCloversRequestLogsData {

    private static FitnessCloversRequestLogsData ourInstance = new FitnessCloversRequestLogsData();

    ArrayList<FitnessCloverData> buddyRequests = new ArrayList<>();
    ArrayList<FitnessCloverData> fitnessBuddies = new ArrayList<>();

    public ArrayList<FitnessCloverData> getBuddyRequests() {
        return buddyRequests;
    }

    public ArrayList<FitnessCloverData> getFitnessBuddies() {
        return fitnessBuddies;
    }
}
