package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.Constants;

/**
 * Trip price from its distance.
 */
public class Price {

    /**
     * Distance times the price per km, never below Constants.DEF_MIN_PRICE, rounded to two
     * decimals.
     */
    public static double calculatPrice(double distanceKm, double pricePerKm) {
        // For example, 4 km at 12.5 per km gives 50.0, unless DEF_MIN_PRICE is higher.
        double price = Math.max(distanceKm * pricePerKm, Constants.DEF_MIN_PRICE);
        // Math.round rounds half up on cents, so 50.006 becomes 50.01.
        return Math.round(price * 100.0) / 100.0;
    }
}
