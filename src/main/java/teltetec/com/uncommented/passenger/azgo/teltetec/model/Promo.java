/*
 * Promo describes a promotion code with start and end dates and hours, a discount value, a trip
 * count, a validity flag and the user who used it. It has no save method; only updateData writes,
 * rewriting the child named by key under the promotion node through updateChildren on the root. So
 * key must already be set, for example from a record that was read back from the database.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

public class Promo implements hashable{
    public String dataInicio, dataFim;
    public String horaInicio, horaFim;
    public int nTrip;
    /**
     * Boxed Boolean, so it can be null as well as true or false. A null value goes into the map as
     * null, and updateData then deletes the valid child.
     */
    public Boolean valid;

    public String usedBy;
    public String getUsedBy() {return usedBy;}
    public void setUsedBy(String usedBy) {this.usedBy = usedBy;}

    /**
     * These accessors use the key field that is declared just below them.
     */
    public String getKey() {return key;}
    public void setKey(String key) {this.key = key;}

    public String key;
    public String promoCode;
    /**
     * Stored exactly as given; this class applies no range check or calculation to it.
     */
    public double discontP;
    public String info;

    public String getDataFim() {
        return dataFim;
    }

    public void setDataFim(String dataFim) {
        this.dataFim = dataFim;
    }

    public String getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(String dataInicio) {
        this.dataInicio = dataInicio;
    }

    public double getDiscontP() {
        return discontP;
    }

    public void setDiscontP(double discontP) {
        this.discontP = discontP;
    }

    public String getHoraFim() {
        return horaFim;
    }

    public void setHoraFim(String horaFim) {
        this.horaFim = horaFim;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getnTrip() {
        return nTrip;
    }

    public void setnTrip(int nTrip) {
        this.nTrip = nTrip;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }


    /**
     * The map keys match the public field names, so an update writes the same property names that
     * the database record already uses.
     */
    @Override
    public HashMap<String, Object> toHashmap() {
        HashMap<String, Object> hashMap= new HashMap<>();

        hashMap.put("dataFim", dataFim);
        hashMap.put("key", key);
        hashMap.put("dataInicio", dataInicio);
        hashMap.put("promoCode", promoCode);
        hashMap.put("discontP", discontP);
        hashMap.put("horaFim", horaFim);
        hashMap.put("horaInicio", horaInicio);
        hashMap.put("info", info);
        // nTrip is boxed to an Integer and is 0 when it was never set.
        hashMap.put("nTrip", nTrip);
        hashMap.put("valid", valid);
        hashMap.put("usedBy", usedBy);

        return hashMap;
    }

    @Override
    public void updateData() {
        DatabaseReference databaseReference= FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> logHashMap= toHashmap();

        Map<String, Object> updates= new HashMap<>();

        // child(key) throws when key is null, so a Promo built locally without setKey cannot be
        // updated.
        updates.put(FirebaseReferences.getPromotionReferene().child(key).getPath().toString(), logHashMap);

        databaseReference.updateChildren(updates);
    }
}
