/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package cj.lns.chip.sos.website;

public class AppMenu {

}
