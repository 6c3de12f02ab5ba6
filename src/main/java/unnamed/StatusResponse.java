/*
 * A Gson model for JSON shaped like {"data":{"status":...}}. Absent keys leave the fields null, so
 * getData or getStatus can return null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("data")
    private StatusData data;

    public StatusData getData() {
        return data;
    }

    public static class StatusData {
        @SerializedName("status")
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
