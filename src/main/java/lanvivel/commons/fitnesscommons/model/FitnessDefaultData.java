/*
 * Maps a server response with status, message and data through Gson's SerializedName keys. The
 * data part, DataBean, carries several kinds of value, all as strings: calorie, distance,
 * stride-length, energy and kilometre formulas, default stride lengths, and default height and
 * weight. It also carries the lists of allowed activity base units and types. Only data, status,
 * default height and a whole-number default weight are exposed. The private TypeToken subclasses
 * capture generic ArrayList types so Gson can deserialize whole lists of these objects.
 */
package lanvivel.commons.fitnesscommons.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FitnessDefaultData {

    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public static class DataBean {

        @SerializedName("caloriesFormula")
        private String caloriesFormula;
        @SerializedName("distanceFormula")
        private String distanceFormula;
        @SerializedName("walkingStrideLengthFormula")
        private String walkingStrideLengthFormula;
        @SerializedName("runningStrideLengthFormula")
        private String runningStrideLengthFormula;
        @SerializedName("defaultWalkingStrideLength")
        private String defaultWalkingStrideLength;
        @SerializedName("defaultRunningStrideLength")
        private String defaultRunningStrideLength;
        @SerializedName("walkingEnergyFormula")
        private String walkingEnergyFormula;
        @SerializedName("runningEnergyFormula")
        private String runningEnergyFormula;
        @SerializedName("kmFormula")
        private String kmFormula;
        @SerializedName("defaultHeight")
        private String defaultHeight;
        @SerializedName("defaultWeight")
        private String defaultWeight;
        @SerializedName("fitnessActivityBaseUnits")
        private List<String> fitnessActivityBaseUnits;
        @SerializedName("fitnessActivityTypes")
        private List<String> fitnessActivityTypes;

        public String getDefaultHeight() {
            return defaultHeight;
        }

        /**
         * Parses the weight as a float and truncates toward zero, so "72.8" gives "72"; a null or
         * non-numeric weight throws.
         */
        public String getFormattedDefaultWeight() {
            return "" + ((int)Float.parseFloat(defaultWeight));
        }

        /**
         * Fixes the generic type ArrayList of DataBean so Gson can build that list despite type
         * erasure.
         */
        private static final class DataBeanListTypeToken extends TypeToken<ArrayList<FitnessDefaultData.DataBean>> {
        }
    }

    /**
     * Same role as DataBeanListTypeToken, for lists of whole responses.
     */
    private static final class ListTypeToken extends TypeToken<ArrayList<FitnessDefaultData>> {
    }
}
