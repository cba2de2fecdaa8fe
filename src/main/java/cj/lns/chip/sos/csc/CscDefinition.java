/*
 * Plain field holder for the four values that each csc lookup entry shows.
 */
package cj.lns.chip.sos.csc;

/**
 * One csc as the lookup service lists it.
 */
public class CscDefinition {
	String title;
	String type;
	String usage;
	String key;
}
