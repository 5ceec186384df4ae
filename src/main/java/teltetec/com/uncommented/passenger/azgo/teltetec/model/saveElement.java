/*
 * Models that can write themselves to their own database location.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

public interface saveElement {
    void save();
}
