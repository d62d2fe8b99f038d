/*
 * Holds two strings, a note and four timestamps built from six-part short arrays. Of the
 * constructor's many parameters, only primary, secondary, note and the four parts arrays are read.
 */
package app.license.model;

import java.util.Date;

public class ScheduleRecord {
   public String primary;
   public String secondary;
   public Date openedAt;
   public Date closedAt;
   public Date updatedAt;
   public Date expiresAt;
   public String note;

   public ScheduleRecord(String primary, String secondary, String unusedString1, String unusedString2, String unusedString3, String unusedString4, String unusedString5, String unusedString6, String unusedString7, String unusedString8, String unusedString9, String unusedString10, String unusedString11, String unusedString12, String unusedString13, String unusedString14, String unusedString15, String unusedString16, String unusedString17, String unusedString18, String unusedString19, String unusedString20, short[] openedParts, short[] closedParts, boolean unusedFlag1, short[] updatedParts, short[] expiryParts, int unusedNumber1, String unusedString21, String unusedString22, String unusedString23, String note, String unusedString24, String unusedString25, String unusedString26, String unusedString27, boolean unusedFlag2, boolean unusedFlag3, boolean unusedFlag4, int unusedNumber2, String unusedString28, int unusedNumber3, int unusedNumber4, String unusedString29, String unusedString30, String unusedString31, String unusedString32, String unusedString33, boolean unusedFlag5, int unusedNumber5, String unusedString34, int unusedNumber6, int unusedNumber7, String unusedString35, String unusedString36) {
      this.primary = primary;
      this.secondary = secondary;
      // Each date starts from the current time and is moved to day 1 before the month is set. This
      // stops a current day such as 31 from rolling a target month of 1 (February) into March; the
      // real day is set afterwards. Milliseconds stay those of the current time, so two records
      // built from equal parts can differ.
      this.openedAt = new Date();
      this.openedAt.setDate(1);
      // setYear takes years since 1900. Each parts array needs 6 entries: year, month 0-11, day,
      // hours, minutes, seconds. A shorter array throws ArrayIndexOutOfBoundsException, and all
      // values are taken in the default time zone.
      this.openedAt.setYear(openedParts[0]);
      this.openedAt.setMonth(openedParts[1]);
      this.openedAt.setDate(openedParts[2]);
      this.openedAt.setHours(openedParts[3]);
      this.openedAt.setMinutes(openedParts[4]);
      this.openedAt.setSeconds(openedParts[5]);
      this.closedAt = new Date();
      this.closedAt.setDate(1);
      this.closedAt.setYear(closedParts[0]);
      this.closedAt.setMonth(closedParts[1]);
      this.closedAt.setDate(closedParts[2]);
      this.closedAt.setHours(closedParts[3]);
      this.closedAt.setMinutes(closedParts[4]);
      this.closedAt.setSeconds(closedParts[5]);
      this.updatedAt = new Date();
      this.updatedAt.setDate(1);
      this.updatedAt.setYear(updatedParts[0]);
      this.updatedAt.setMonth(updatedParts[1]);
      this.updatedAt.setDate(updatedParts[2]);
      this.updatedAt.setHours(updatedParts[3]);
      this.updatedAt.setMinutes(updatedParts[4]);
      this.updatedAt.setSeconds(updatedParts[5]);
      this.expiresAt = new Date();
      this.expiresAt.setDate(1);
      this.expiresAt.setYear(expiryParts[0]);
      this.expiresAt.setMonth(expiryParts[1]);
      this.expiresAt.setDate(expiryParts[2]);
      this.expiresAt.setHours(expiryParts[3]);
      this.expiresAt.setMinutes(expiryParts[4]);
      this.expiresAt.setSeconds(expiryParts[5]);
      this.note = note;
   }

   /**
    * Only these three fields have getters; the dates are reached through the public fields.
    */
   public String getPrimary() { return primary; }
   public String getSecondary() { return secondary; }
   public String getNote() { return note; }
}
