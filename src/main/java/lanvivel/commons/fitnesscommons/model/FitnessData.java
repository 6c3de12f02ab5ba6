/*
 * Holds one day's activity record with its step count, target and date, plus profile values such
 * as height and weight. There are three ways to build one. The empty constructor keeps the field
 * defaults, base unit "STEPS" and target 10000. The Cursor constructor copies a stored row and
 * clamps negative steps to zero. The date constructor makes a fresh walking record whose target
 * comes from preferences. getAndSyncSteps keeps value equal to steps after setSteps changes the
 * count.
 */
package lanvivel.commons.fitnesscommons.model;

import android.database.Cursor;

import unnamed.AppContext;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

public class FitnessData {

    private static FitnessData mInstance = new FitnessData();
    private String activityId;
    private String date;
    private String activityType;
    private String activityBaseUnit = "STEPS";
    private int steps;
    private int target = 10000;
    private int value;
    private String userId;
    private String startDate;
    private String modifiedDate;
    private String goalId;
    private double totalKm;
    private String name;
    private long totalSteps;
    private int targetAchieved;
    private String targetBaseUnit;
    private String userName;
    private String mobileNumber;
    private int targetedDays;
    private double totalCalories;
    private String dpUrl;
    private String createdDate;
    private String privacyLevel;
    private String lastModifiedDate;
    private double kiloMeters;
    private double calories;
    private String walkingStrideLength;
    private String runningStrideLength;
    private String height;
    private String weight;

    public FitnessData() {

    }

    public FitnessData(Cursor cursor) {
        this.activityId = cursor.getString(cursor.getColumnIndex("activityId"));
        this.activityType = cursor.getString(cursor.getColumnIndex("activityType"));
        // Read from the targetBaseUnit column, which replaces the "STEPS" default with whatever
        // the row holds.
        this.activityBaseUnit = cursor.getString(cursor.getColumnIndex("targetBaseUnit"));
        // The steps text is parsed into an int and a negative value is clamped: "-5" gives 0 and
        // "4200" gives 4200; null or non-numeric text throws NumberFormatException.
        this.steps = Integer.parseInt(cursor.getString(cursor.getColumnIndex("steps"))) < 0 ? 0
                : Integer.parseInt(cursor.getString(cursor.getColumnIndex("steps")));
        // Gets the same clamped step count as steps, so both fields agree after loading.
        this.value = Integer.parseInt(cursor.getString(cursor.getColumnIndex("steps"))) >= 0
                ? Integer.parseInt(cursor.getString(cursor.getColumnIndex("steps"))) : 0;
        // The target is parsed without clamping, and a missing or non-numeric value throws.
        this.target = Integer.parseInt(cursor.getString(cursor.getColumnIndex("target")));
        this.date = cursor.getString(cursor.getColumnIndex("task_date"));
    }

    public FitnessData(String date) {
        this.activityId = "1";
        this.activityType = "WALK";
        this.activityBaseUnit = "STEPS";
        // Reads the saved target preference with 10000 passed as the fallback, matching the field
        // default.
        this.target = PreferenceUtil.get(AppContext.getAppContext(), PrefKey.FITNESS_TARGET_SET, 10000).intValue();
        this.date = date;
    }

    public String getActivityBaseUnit() {
        return activityBaseUnit;
    }

    public String getWalkingStrideLength() {
        return walkingStrideLength;
    }

    /**
     * Throws NumberFormatException when goalId is null or not a whole number; nothing in this
     * class assigns goalId.
     */
    public int getGoalIdNumber() {
        return Integer.parseInt(goalId);
    }

    public String getActivityId() {
        return activityId;
    }

    public String getDate() {
        return date;
    }

    public String getActivityType() {
        return activityType;
    }

    public int getTarget() {
        return target;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * Copies steps into value so the two fields agree again after setSteps has changed the count.
     */
    public int getAndSyncSteps() {
        value = steps;
        return steps;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
