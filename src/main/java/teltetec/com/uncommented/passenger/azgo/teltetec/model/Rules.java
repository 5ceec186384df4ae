/*
 * Holds a named numeric rule and writes it to the Firebase Realtime Database under the rule
 * reference. save pushes a new child, records the generated key in the object, and writes the
 * whole object there. updateData then rewrites the same child from toHashmap, so it depends on key
 * having been set by save or setKey first.
 */
package teltetec.com.uncommented.passenger.azgo.teltetec.model;

import teltetec.com.uncommented.passenger.azgo.teltetec.utility.FirebaseReferences;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

public class Rules implements saveElement,hashable{

    private double rule;

    private String key;

    private String rule_name;

    public Rules(String rule_name,double rule) {
        this.rule = rule;
        this.rule_name=rule_name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRule_name() {
        return rule_name;
    }

    public void setRule_name(String rule_name) {
        this.rule_name = rule_name;
    }

    public double getRule() {
        return rule;
    }

    public void setRule(double rule) {
        this.rule = rule;
    }

    @Override
    public void save() {
        // push creates a child with a newly generated key, so every call to save adds another
        // entry rather than replacing an earlier one.
        DatabaseReference myRef = FirebaseReferences.getRuleReference().push();
        // The key is stored before setValue, so the written object carries its own key field.
        key=myRef.getKey();
        myRef.setValue(Rules.this);
    }

    @Override
    public HashMap<String, Object> toHashmap() {
        HashMap<String, Object> result = new HashMap<>();
        // The map keys match the field names, so updateData writes the same layout that save
        // writes.
        result.put("key", key);
        result.put("rule_name", rule_name);
        result.put("rule", rule);

        return result;
    }

    @Override
    public void updateData() {
        DatabaseReference rootRef = FirebaseReferences.getRootDatabaseReference();
        HashMap<String, Object> data = toHashmap();
        Map<String, Object> childUpdates = new HashMap<>();
        // Writes the rule where save stored it, under the rule reference.
        childUpdates.put(FirebaseReferences.getRuleReference().child(getKey())
                .getPath().toString(), data);
        rootRef.updateChildren(childUpdates);
    }
}
