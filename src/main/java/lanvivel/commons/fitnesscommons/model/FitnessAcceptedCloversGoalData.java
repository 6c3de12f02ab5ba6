package lanvivel.commons.fitnesscommons.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the buddies' goals response (fitness/buddy/goal): status, and a data block with
 * one entry per accepted buddy, holding the buddy and the buddy's goals with their progress.
 */
public class FitnessAcceptedCloversGoalData {

    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        @SerializedName("buddiesGoals")
        private List<BuddiesGoalsBean> buddiesGoals;

        public List<BuddiesGoalsBean> getBuddiesGoals() {
            return buddiesGoals;
        }

        public void setBuddiesGoals(List<BuddiesGoalsBean> buddiesGoals) {
            this.buddiesGoals = buddiesGoals;
        }

        public static class BuddiesGoalsBean {

            @SerializedName("buddy")
            private BuddyBean buddy;
            @SerializedName("goals")
            private List<GoalsBean> goals;

            public BuddyBean getBuddy() {
                return buddy;
            }

            public List<GoalsBean> getGoals() {
                return goals;
            }

            /**
             * The first of this buddy's goals whose type matches, ignoring case; null when there is
             * none.
             */
            public GoalsBean getGoal(String type) {
                if (goals != null) {
                    for (GoalsBean goal : goals) {
                        if (type.equalsIgnoreCase(goal.getType())) {
                            return goal;
                        }
                    }
                }
                return null;
            }

            public static class BuddyBean {

                @SerializedName("userId")
                private String userId;
                @SerializedName("name")
                private String name;
                @SerializedName("imageUrl")
                private String imageUrl;

                public String getUserId() {
                    return userId;
                }

                public String getName() {
                    return name;
                }

                public String getImageUrl() {
                    return imageUrl;
                }
            }

            public static class GoalsBean {

                /**
                 * The goal id, which a cheer is sent to.
                 */
                @SerializedName("id")
                private int id;
                /**
                 * Activity type, such as WALK.
                 */
                @SerializedName("type")
                private String type;
                /**
                 * Target and achieved are in the goal's base unit, steps for WALK.
                 */
                @SerializedName("target")
                private int target;
                @SerializedName("achieved")
                private int achieved;
                /**
                 * ISO-8601 text, so comparing the strings orders the updates in time.
                 */
                @SerializedName("lastUpdated")
                private String lastUpdated;

                public int getId() {
                    return id;
                }

                public String getType() {
                    return type;
                }

                public int getTarget() {
                    return target;
                }

                public int getAchieved() {
                    return achieved;
                }

                public String getLastUpdated() {
                    return lastUpdated;
                }
            }
        }
    }
}
