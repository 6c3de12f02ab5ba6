package unnamed;

/**
 * AppLogger class with entry points for error, warning, info and debug messages.
 * Logging is disabled, so every method does nothing.
 */
public class AppLogger {


    /**
     * Constructor.
     */
    public AppLogger() {
    }

    /**
     * Entry point for error messages; does nothing.
     *
     * @param strError Error Message
     */
    public static void error(String tag, String strError) {
    }

    /**
     * Entry point for warning messages; does nothing.
     *
     * @param strWarning Warning Message
     */
    public static void warning(String tag, String strWarning) {
    }

    /**
     * Entry point for information messages; does nothing.
     *
     * @param strInfo Information Message
     */
    public static void info(String tag, String strInfo) {
    }

    /**
     * Entry point for debug messages; does nothing.
     *
     * @param strDebug Message
     */
    public static void debug(String tag, String strDebug) {
    }
}
