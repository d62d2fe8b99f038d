/*
 * Mutable record of an active flag and three strings, name, key and value, reachable both through
 * public fields and through accessors.
 */
package app.license.model;

public class LicenseEntry {
   public boolean active;
   public String name;
   public String key;
   public String value;

   /**
    * Stores the arguments unchanged and accepts nulls; no field is derived from another.
    */
   public LicenseEntry(boolean active, String name, String key, String value) {
      this.active = active;
      this.name = name;
      this.key = key;
      this.value = value;
   }

   public boolean getActive() { return active; }
   public void setActive(boolean active) { this.active = active; }
   public String getName() { return name; }
   public void setName(String name) { this.name = name; }
   public String getKey() { return key; }
   public void setKey(String key) { this.key = key; }
   public String getValue() { return value; }
   public void setValue(String value) { this.value = value; }
}
