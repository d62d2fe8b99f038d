/*
 * Mutable pair of flags, active and locked, with a title and a subtitle. The fields are public,
 * and the accessors only read or replace them.
 */
package app.license.model;

public class StatusFlags {
   public boolean active;
   public boolean locked;
   public String title;
   public String subtitle;

   /**
    * No argument is checked, and the two flags are independent, so active and locked may both be
    * true.
    */
   public StatusFlags(boolean active, boolean locked, String title, String subtitle) {
      this.active = active;
      this.locked = locked;
      this.title = title;
      this.subtitle = subtitle;
   }

   public boolean getActive() { return active; }
   public void setActive(boolean active) { this.active = active; }
   public boolean getLocked() { return locked; }
   public void setLocked(boolean locked) { this.locked = locked; }
   public String getTitle() { return title; }
   public void setTitle(String title) { this.title = title; }
   public String getSubtitle() { return subtitle; }
   public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
}
