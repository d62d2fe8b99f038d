/*
 * Holds four timestamps plus a title, a code, a key usage and a subject type, all set once by the
 * constructor from six-part short arrays.
 */
package app.license.model;

import java.util.Date;

public class ValidityRecord {
   /**
    * Set to the current time before the constructor body runs. The constructor then overwrites
    * every part except milliseconds, which keep the value of the creation instant.
    */
   public Date created = new Date();
   public Date startDate;
   public Date endDate;
   public Date expiryDate;
   public String title;
   public String code;
   public String keyUsage;
   public String subjectType;

   /**
    * Only the four parts arrays, title, code, keyUsage and subjectType are read. Each array needs at least 6 entries:
    * year minus 1900, month 0-11, day, hours, minutes, seconds. The java.util.Date setters are
    * lenient, so out-of-range values roll over into the next field.
    */
   public ValidityRecord(String unusedString1, String unusedString2, String unusedString3, String unusedString4, String unusedString5, String unusedString6, String unusedString7, String unusedString8, String unusedString9, String unusedString10, String unusedString11, String unusedString12, String unusedString13, String unusedString14, String unusedString15, String unusedString16, String unusedString17, String unusedString18, String unusedString19, String unusedString20, String keyUsage, String subjectType, short[] createdParts, short[] startParts, boolean unusedFlag1, short[] endParts, short[] expiryParts, int unusedNumber1, String unusedString23, String unusedString24, boolean unusedFlag2, int unusedNumber2, String unusedString25, String unusedString26, String unusedString27, String title, String code, String unusedString28, String unusedString29, String unusedString30, boolean unusedFlag3, boolean unusedFlag4, boolean unusedFlag5) {
      // Setting day 1 before the year and month keeps the current day from overflowing a shorter
      // target month. For example, with today being the 30th and createdParts[1] = 1, the date
      // would otherwise land in March before the real day is applied.
      this.created.setDate(1);
      this.created.setYear(createdParts[0]);
      this.created.setMonth(createdParts[1]);
      this.created.setDate(createdParts[2]);
      this.created.setHours(createdParts[3]);
      this.created.setMinutes(createdParts[4]);
      this.created.setSeconds(createdParts[5]);
      // The other three dates follow the same order from fresh Date objects, so each also carries
      // the construction moment's milliseconds and uses the default time zone.
      this.startDate = new Date();
      this.startDate.setDate(1);
      this.startDate.setYear(startParts[0]);
      this.startDate.setMonth(startParts[1]);
      this.startDate.setDate(startParts[2]);
      this.startDate.setHours(startParts[3]);
      this.startDate.setMinutes(startParts[4]);
      this.startDate.setSeconds(startParts[5]);
      this.endDate = new Date();
      this.endDate.setDate(1);
      this.endDate.setYear(endParts[0]);
      this.endDate.setMonth(endParts[1]);
      this.endDate.setDate(endParts[2]);
      this.endDate.setHours(endParts[3]);
      this.endDate.setMinutes(endParts[4]);
      this.endDate.setSeconds(endParts[5]);
      this.expiryDate = new Date();
      this.expiryDate.setDate(1);
      this.expiryDate.setYear(expiryParts[0]);
      this.expiryDate.setMonth(expiryParts[1]);
      this.expiryDate.setDate(expiryParts[2]);
      this.expiryDate.setHours(expiryParts[3]);
      this.expiryDate.setMinutes(expiryParts[4]);
      this.expiryDate.setSeconds(expiryParts[5]);
      // The strings are stored as given, with no null or format checks.
      this.title = title;
      this.code = code;
      this.keyUsage = keyUsage;
      this.subjectType = subjectType;
   }
}
