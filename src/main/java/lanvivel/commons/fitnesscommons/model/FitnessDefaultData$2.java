package lanvivel.commons.fitnesscommons.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Same type as FitnessDefaultData$1, so either token gives identical deserialization.
 */
final class FitnessDefaultData$2 extends TypeToken<ArrayList<FitnessDefaultData>> {
}
