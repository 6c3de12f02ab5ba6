/*
 * Declares no methods. The contact adapter only stores an instance of it.
 */
package lanvivel.commons.thinkingaboutyou;

public interface TAUContactSelectInterface
{
}
