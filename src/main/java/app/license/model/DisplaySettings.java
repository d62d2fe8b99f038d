/*
 * Carries seven display options, three flags and four strings, set together by the constructor and
 * changeable afterwards through the setters or directly.
 */
package app.license.model;

/**
 * Plain holder for display options; all fields are public, with accessors for EcpAuth.
 */
public class DisplaySettings {
   public boolean visible;
   public boolean editable;
   public String caption;
   public String hint;
   public String prefix;
   public String suffix;
   public boolean required;

   /**
    * Arguments are stored unchanged with no checks, so null strings pass through and no field has
    * a default beyond what the caller supplies.
    */
   public DisplaySettings(boolean visible, boolean editable, String caption, String hint, String prefix, String suffix, boolean required) {
      this.visible = visible;
      this.editable = editable;
      this.caption = caption;
      this.hint = hint;
      this.prefix = prefix;
      this.suffix = suffix;
      this.required = required;
   }

   /**
    * Each getter and setter touches only its own field; no change is validated or passed on to
    * other fields.
    */
   public boolean getVisible() { return visible; }
   public void setVisible(boolean visible) { this.visible = visible; }
   public boolean getEditable() { return editable; }
   public void setEditable(boolean editable) { this.editable = editable; }
   public String getCaption() { return caption; }
   public void setCaption(String caption) { this.caption = caption; }
   public String getHint() { return hint; }
   public void setHint(String hint) { this.hint = hint; }
   public String getPrefix() { return prefix; }
   public void setPrefix(String prefix) { this.prefix = prefix; }
   public String getSuffix() { return suffix; }
   public void setSuffix(String suffix) { this.suffix = suffix; }
   public boolean getRequired() { return required; }
   public void setRequired(boolean required) { this.required = required; }
}
