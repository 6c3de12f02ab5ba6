/*
 * An ApiResponse whose type argument is Object, so the payload stays untyped.
 */
package unnamed;

public class ObjectResult extends ApiResponse<Object> {

}
