/*
 * Pairs a preference entry's key name with the file that stores it.
 */
package unnamed;

public interface PrefKeyContract {
    PrefFile getPrefFile();
    String getKeyName();
}
