package app.license.model;

/**
 * Plain holder for six values stored as given.
 */
public class Descriptor {
   public boolean enabled;
   public String label;
   public String code;
   public boolean flagged;
   public String tag;
   public String description;

   public Descriptor(boolean enabled, String label, String code, boolean flagged, String tag, String description) {
      this.enabled = enabled;
      this.label = label;
      this.code = code;
      this.flagged = flagged;
      this.tag = tag;
      this.description = description;
   }
}
