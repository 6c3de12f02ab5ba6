package lanvivel.commons.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * survey data to map local db objects
 */
public class SurveyModel implements Serializable {

    /**
     * questionId : 14
     * text : Are you Facebook user?
     * options : [{"value":"Yes","optionId":"1"},{"value":"No","optionId":"2"}]
     */

    private String questionId;
    private String text;
    /**
     * May be null if unset; each entry pairs a display value with its optionId, e.g. "Yes" with
     * "1".
     */
    private List<OptionsBean> options;

    public String getQuestionId() {
        return questionId;
    }

    public String getText() {
        return text;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

}
