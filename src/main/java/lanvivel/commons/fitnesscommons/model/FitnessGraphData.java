/*
 * Holds a month label, start and end dates and a 31-slot step array for a graph.
 */
package lanvivel.commons.fitnesscommons.model;

public class FitnessGraphData {

    String endDate;
    String month;
    String startDate;
    /**
     * Thirty-one slots cover the longest month, and getSteps returns this array itself, so callers
     * write straight into it.
     */
    int[] steps = new int[31];

    public String getEndDate() {
        return endDate;
    }

    public String getMonth() {
        return month;
    }

    public int[] getSteps() {
        return steps;
    }

}
