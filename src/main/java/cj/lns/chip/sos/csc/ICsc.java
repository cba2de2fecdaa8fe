/*
 * Component service whose definition map the factory turns into a catalogue entry.
 */
package cj.lns.chip.sos.csc;

import java.util.HashMap;

public interface ICsc {

	HashMap<String, Object> definition();

}
