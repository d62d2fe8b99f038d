/*
 * Mutable holder for two flags and four strings, with public fields and getter/setter pairs that
 * read and write those same fields.
 */
package app.license.model;

public class Descriptor {
   public boolean enabled;
   public String label;
   public String code;
   public boolean flagged;
   public String tag;
   public String description;

   /**
    * Stores each argument as given, without null checks, so any string field may be null.
    */
   public Descriptor(boolean enabled, String label, String code, boolean flagged, String tag, String description) {
      this.enabled = enabled;
      this.label = label;
      this.code = code;
      this.flagged = flagged;
      this.tag = tag;
      this.description = description;
   }

   /**
    * Boolean accessors use the get prefix rather than is, and each one touches only its own field.
    */
   public boolean getEnabled() { return enabled; }
   public void setEnabled(boolean enabled) { this.enabled = enabled; }
   public String getLabel() { return label; }
   public void setLabel(String label) { this.label = label; }
   public String getCode() { return code; }
   public void setCode(String code) { this.code = code; }
   public boolean getFlagged() { return flagged; }
   public void setFlagged(boolean flagged) { this.flagged = flagged; }
   public String getTag() { return tag; }
   public void setTag(String tag) { this.tag = tag; }
   public String getDescription() { return description; }
   public void setDescription(String description) { this.description = description; }
}
