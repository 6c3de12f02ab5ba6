package lanvivel.commons.fitnesscommons.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures ArrayList<FitnessDefaultData> so Gson can deserialize a list of responses.
 */
final class FitnessDefaultData$1 extends TypeToken<ArrayList<FitnessDefaultData>> {
}
