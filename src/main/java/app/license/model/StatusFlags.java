package app.license.model;

/**
 * Plain holder; the constructor copies the four arguments into public fields.
 */
public class StatusFlags {
   public boolean active;
   public boolean locked;
   public String title;
   public String subtitle;

   public StatusFlags(boolean active, boolean locked, String title, String subtitle) {
      this.active = active;
      this.locked = locked;
      this.title = title;
      this.subtitle = subtitle;
   }
}
