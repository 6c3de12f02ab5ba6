package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the server's reply envelope {"status": "OK"|"ERROR", "message": ..., "data": T}.
 * Absent fields stay null.
 */
public class ApiResponse<T> {
    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
