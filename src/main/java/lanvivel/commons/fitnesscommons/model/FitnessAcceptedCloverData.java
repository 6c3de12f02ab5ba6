/*
 * Holds an accepted buddy's name, mobile number, gender, goal values and id.
 */
package lanvivel.commons.fitnesscommons.model;

public class FitnessAcceptedCloverData {
    String targetGoal;
    String name;
    String mobileNumber;
    String goalMade;
    String gender;
    int id;
}
