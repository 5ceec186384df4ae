/*
 * Maps each of the two roles to a fixed key string, returned unchanged by getKey.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

public enum RoleKey {
    DRIVER("-LSx5bnU9CvPsq55yxAW"),
    PASSENGER("-LSx5otXHaMEh1ZX5eIF");

    private final String key;
    RoleKey(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
