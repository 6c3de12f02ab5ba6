package lanvivel.commons.fitnesscommons.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures ArrayList<FitnessDefaultData.DataBean> so Gson can deserialize a list of data blocks.
 */
final class FitnessDefaultData$DataBean$1 extends TypeToken<ArrayList<FitnessDefaultData.DataBean>> {
}
