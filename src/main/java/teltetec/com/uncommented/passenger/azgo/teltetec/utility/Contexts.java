/*
 * Two constants naming activities, compared by identity rather than by string.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.utility;

public enum Contexts {
    MainActivity,
    LogInActiviy,
}
