package app.license.model;

/**
 * Plain holder; the constructor stores the arguments as given.
 */
public class LicenseEntry {
   public boolean active;
   public String name;
   public String key;
   public String value;

   public LicenseEntry(boolean active, String name, String key, String value) {
      this.active = active;
      this.name = name;
      this.key = key;
      this.value = value;
   }
}
