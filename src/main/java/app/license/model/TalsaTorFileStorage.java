/*
 * Holds the store settings as a plain mutable object: the constructor fills all eight fields at
 * once, and each field can then be read or changed alone. Nothing is checked or copied, so a null
 * path or a negative timeout is kept as given.
 */
package app.license.model;

/**
 * File store settings of the signing library: the store directory, six switches (CRL check, OCSP,
 * TSP, CMP, LDAP, proxy) and the expiry time in seconds.
 */
public class TalsaTorFileStorage {
   /**
    * The fields are public as well as wrapped by getters and setters, so code can change them
    * directly without going through a setter.
    */
   public String path;
   public boolean enableCrl;
   public boolean enableOcsp;
   public boolean enableTsp;
   public boolean enableCmp;
   public boolean enableLdap;
   public boolean enableProxy;
   public int timeoutSeconds;

   /**
    * Arguments come in the same order as the fields; the six booleans sit next to each other, so
    * swapping two of them still compiles.
    */
   public TalsaTorFileStorage(String path, boolean enableCrl, boolean enableOcsp, boolean enableTsp, boolean enableCmp, boolean enableLdap, boolean enableProxy, int timeoutSeconds) {
      this.path = path;
      this.enableCrl = enableCrl;
      this.enableOcsp = enableOcsp;
      this.enableTsp = enableTsp;
      this.enableCmp = enableCmp;
      this.enableLdap = enableLdap;
      this.enableProxy = enableProxy;
      this.timeoutSeconds = timeoutSeconds;
   }

   public String getPath() { return path; }
   public void setPath(String path) { this.path = path; }
   public boolean getEnableCrl() { return enableCrl; }
   public void setEnableCrl(boolean enableCrl) { this.enableCrl = enableCrl; }
   public boolean getEnableOcsp() { return enableOcsp; }
   public void setEnableOcsp(boolean enableOcsp) { this.enableOcsp = enableOcsp; }
   public boolean getEnableTsp() { return enableTsp; }
   public void setEnableTsp(boolean enableTsp) { this.enableTsp = enableTsp; }
   public boolean getEnableCmp() { return enableCmp; }
   public void setEnableCmp(boolean enableCmp) { this.enableCmp = enableCmp; }
   public boolean getEnableLdap() { return enableLdap; }
   public void setEnableLdap(boolean enableLdap) { this.enableLdap = enableLdap; }
   public boolean getEnableProxy() { return enableProxy; }
   public void setEnableProxy(boolean enableProxy) { this.enableProxy = enableProxy; }
   public int getTimeoutSeconds() { return timeoutSeconds; }
   public void setTimeoutSeconds(int timeoutSeconds) { this.timeoutSeconds = timeoutSeconds; }
}
