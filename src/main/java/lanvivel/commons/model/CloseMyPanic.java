package lanvivel.commons.model;

/**
 * Class to mark that user wants to close his/her panic
 */
public class CloseMyPanic {
}
