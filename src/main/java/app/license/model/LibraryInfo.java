/*
 * Mutable holder that pairs a library's file name and path with a flag for whether it is required.
 */
package app.license.model;

public class LibraryInfo {
    public boolean required;
    public String path;
    public String name;

    /**
     * The constructor takes the name before the path, unlike the order in which the fields are
     * declared.
     */
    public LibraryInfo(boolean required, String name, String path) {
        this.required = required;
        this.name = name;
        this.path = path;
    }

    public boolean getRequired() { return required; }
    public void setRequired(boolean required) { this.required = required; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
