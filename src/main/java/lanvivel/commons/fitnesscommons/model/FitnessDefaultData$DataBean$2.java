package lanvivel.commons.fitnesscommons.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Same type as FitnessDefaultData$DataBean$1, so both tokens behave identically.
 */
final class FitnessDefaultData$DataBean$2 extends TypeToken<ArrayList<FitnessDefaultData.DataBean>> {
}
