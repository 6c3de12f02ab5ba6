package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the server's reply envelope whose payload is a list:
 * {"status": "OK"|"ERROR", "message": ..., "data": [T, ...]}, read for its status and list.
 * Absent fields stay null.
 */
public class ApiResponse2<T> {
    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private List<T> data;

    public String getStatus() {
        return status;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * The payload when it lists guardian actions; same as getData.
     */
    public List<T> getGuardianActions() {
        return data;
    }
}
