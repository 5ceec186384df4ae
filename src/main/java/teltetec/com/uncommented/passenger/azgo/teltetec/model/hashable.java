/*
 * Models that can export their fields as a map and write that map.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import java.util.HashMap;

public interface hashable {
    HashMap<String,Object> toHashmap();
    void updateData();
}
