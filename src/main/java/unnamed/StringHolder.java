/*
 * Holds one String, fixed at construction in a private field.
 */
package unnamed;

public class StringHolder {

    private String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
