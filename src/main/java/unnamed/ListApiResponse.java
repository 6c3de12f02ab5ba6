package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the server's reply envelope read for its list payload:
 * {"status": ..., "message": ..., "data": [T, ...]}. An absent list stays null.
 */
public class ListApiResponse<T> {
    @SerializedName("data")
    private List<T> records;

    public List<T> getRecords() {
        return records;
    }
}
