/*
 * Marker interface that declares no members.
 */
package cj.lns.chip.sos.website;

public interface IPlatform {

}
