/*
 * Builds an ordered map of field descriptors for persistence code. Each helper stores a
 * PersistBaseFieldSet under the given key, holding the value, a type label such as "String" or
 * "Date", and a comparison operator. Overloads without an operator pass "=". Putting an existing
 * key replaces its entry but keeps the key's original insertion position.
 */
package com.renrolor.db;

import java.util.Date;
import java.util.LinkedHashMap;

public class PersistBase {

  protected void putFieldString(LinkedHashMap<String, PersistBaseFieldSet> hmFields, String key, String value, String operator) {
    // Null and the empty string are both stored as a null value, so later readers of the map
    // cannot tell them apart.
    if (value == null || "".equals(value)) {
      hmFields.put(key, new PersistBaseFieldSet(null, "String", operator));
    } else {
      hmFields.put(key, new PersistBaseFieldSet(value, "String", operator));
    }
  }

  protected void putFieldString(LinkedHashMap<String, PersistBaseFieldSet> hmFields, String key, String value) {
    // For example, putFieldString(m, "name", "x") stores the same entry as putFieldString(m,
    // "name", "x", "=").
    this.putFieldString(hmFields, key, value, "=");
  }

  protected void putFieldBoolean(LinkedHashMap<String, PersistBaseFieldSet> hmFields, String key, Boolean value, String operator) {
    // Unlike the string helper, the Boolean, Integer, Double and Date helpers store the value
    // exactly as given, null included.
    hmFields.put(key, new PersistBaseFieldSet(value, "Boolean", operator));
  }

  protected void putFieldBoolean(LinkedHashMap<String, PersistBaseFieldSet> hmFields, String key, Boolean value) {
    this.putFieldBoolean(hmFields, key, value, "=");
  }

  protected void putFieldInt(LinkedHashMap<String, PersistBaseFieldSet> hmFields, String key, Integer value, String operator) {
    hmFields.put(key, new PersistBaseFieldSet(value, "Integer", operator));
  }

  protected void putFieldInt(LinkedHashMap<String, PersistBaseFieldSet> hmFields, String key, Integer value) {
    this.putFieldInt(hmFields, key, value, "=");
  }

  protected void putFieldDouble(LinkedHashMap<String, PersistBaseFieldSet> hmFields, String key, Double value, String operator) {
    hmFields.put(key, new PersistBaseFieldSet(value, "Double", operator));
  }

  protected void putFieldDouble(LinkedHashMap<String, PersistBaseFieldSet> hmFields, String key, Double value) {
    this.putFieldDouble(hmFields, key, value, "=");
  }

  protected void putFieldDate(LinkedHashMap<String, PersistBaseFieldSet> hmFields, String key, Date value, String operator) {
    hmFields.put(key, new PersistBaseFieldSet(value, "Date", operator));
  }

  protected void putFieldDate(LinkedHashMap<String, PersistBaseFieldSet> hmFields, String key, Date value) {
    this.putFieldDate(hmFields, key, value, "=");
  }

}
