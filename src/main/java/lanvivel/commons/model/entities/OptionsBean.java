package lanvivel.commons.model.entities;

import java.io.Serializable;

/**
 * options data to map local db objects
 */
public class OptionsBean implements Serializable {
    /**
     * value : Yes
     * optionId : 1
     */

    private String value;
    /**
     * optionId is a String, so the sample's "1" compares as text.
     */
    private String optionId;

    public String getOptionId() {
        return optionId;
    }

    public String getValue() {
        return value;
    }
}
