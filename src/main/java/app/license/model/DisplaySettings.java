package app.license.model;

/**
 * Plain holder for display options; all fields are public and set only in the constructor.
 */
public class DisplaySettings {
   public boolean visible;
   public boolean editable;
   public String caption;
   public String hint;
   public String prefix;
   public String suffix;
   public boolean required;

   public DisplaySettings(boolean visible, boolean editable, String caption, String hint, String prefix, String suffix, boolean required) {
      this.visible = visible;
      this.editable = editable;
      this.caption = caption;
      this.hint = hint;
      this.prefix = prefix;
      this.suffix = suffix;
      this.required = required;
   }
}
