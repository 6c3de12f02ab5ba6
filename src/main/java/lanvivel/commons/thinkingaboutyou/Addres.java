package lanvivel.commons.thinkingaboutyou;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a reverse-geocoding web answer: the results, each with its address components
 * (a name and the types, such as "sublocality" or "locality").
 */
public class Addres {

    @SerializedName("results")
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {

        @SerializedName("address_components")
        private List<AddressComponentsBean> addressComponents;

        public List<AddressComponentsBean> getAddressComponents() {
            return addressComponents;
        }

        public static class AddressComponentsBean {

            @SerializedName("long_name")
            private String name;
            @SerializedName("types")
            private List<String> types;

            public String getName() {
                return name;
            }

            public List<String> getTypes() {
                return types;
            }
        }
    }
}
