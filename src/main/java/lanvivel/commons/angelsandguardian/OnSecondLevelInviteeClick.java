/*
 * Interface with no methods, so implementing it adds no behaviour.
 */
package lanvivel.commons.angelsandguardian;

public interface OnSecondLevelInviteeClick 
{
}
