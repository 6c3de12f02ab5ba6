/*
 * Pairs a name with a mobile number, both set once by the constructor and then never exposed.
 */
package lanvivel.commons.fitnesscommons.model;

public class FitnessCloveRequestApiData {

    String mobileNumber;
    String name;

    public FitnessCloveRequestApiData(String name, String mobileNumber){
        this.name = name;
        this.mobileNumber = mobileNumber;
    }
}
