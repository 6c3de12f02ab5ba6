/*
 * Declares no fields or methods, so Gson maps nothing into an instance.
 */
package lanvivel.commons.model.server;

public class MyCloverResponsibilities {
}
