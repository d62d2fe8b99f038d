package app.license.model;

/**
 * The entry component of the signing library. On the desktop it was an applet, which made
 * EuSignLibraryLoader skip looking for bundled native libraries; here it is a plain class, so the
 * loader always looks on the class path.
 */
public class EntryComponent {
}
