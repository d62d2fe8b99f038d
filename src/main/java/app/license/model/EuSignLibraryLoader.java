/*
 * Detects the host operating system and CPU at class load, and from that picks a per-platform list
 * of required and optional native files. It then makes those files available on disk and, if
 * asked, loads them into the JVM. prepareLibraries is the entry point. It checks the directory
 * from getLibraryDirectory for every required file. If any is missing, it copies the files from
 * class-path resources under getPlatformSubdir, or else downloads a zip relative to baseUrl,
 * checks its SHA-256 and unpacks it. The flags useVersionedDir, absoluteLoad and installDir are
 * set by the static initializer and decide between absolute-path loading and loading by base name;
 * callers may override them before calling prepareLibraries.
 */
package app.license.model;

import com.iit.certificateAuthority.endUser.libraries.signJava.EndUserLibraryUtils;

import app.claim.core.state.AppUtils;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class EuSignLibraryLoader {
    /**
     * Each platform map holds two keys, "required" and "optional". Array order is the load order
     * in prepareLibraries, and element 0 of "required" is the probe file used to detect bundled
     * resources.
     */
    public static final Map windowsLibraries = Collections
            .unmodifiableMap(new HashMap() {
                {
                    put("required", new String[] { "EUSignJava.dll",
                            "EUSignCP.dll", "CSPBase.dll", "CSPIBase.dll",
                            "CSPExtension.dll", "PKIFormats.dll", "KM.dll",
                            "CAConnectors.dll", "LDAPClient.dll", "RF.dll" });
                    // Entries that are not .dll files are copied but never loaded, because
                    // loadLibraryFile filters by extension.
                    put("optional", new String[] { "CAGUI.dll",
                            "KM.EKeyAlmaz1C.dll", "KM.EKeyCrystal1.dll",
                            "KM.FileSystem.dll", "KM.TCTEllipseSCard.dll",
                            "KM.PKCS11.dll", "KM.NCMGryada301.dll",
                            "PKCS11.EKeyAlmaz1C.dll",
                            "PKCS11.EKeyCrystal1.dll", "NCMGryada301.dll",
                            "NCHostCP.dll", "DSTU4145Parameters.cap",
                            "ECDHParameters.cap", "GOST28147SBox.cap",
                            "PRNGParameters.cap", "RSAParameters.cap" });
                }
            });
    /**
     * Also used for SunOS, FreeBSD and AIX, since getPlatformFileMap falls through to this map for
     * every non-Windows, non-Mac, non-Android host.
     */
    public static final Map linuxLibraries = Collections
            .unmodifiableMap(new HashMap() {
                {
                    put("required", new String[] { "libEUSignJavaUtils.so",
                            "libosi.so", "libEUSignJava.so", "euscp.so",
                            "cspb.so", "cspib.so", "cspe.so", "pkif.so",
                            "km.so", "cac.so", "ldapc.so" });
                    put("optional", new String[] { "cagui.so", "libusb.so",
                            "km.ekc1.so", "ekc1.so", "km.eka1c.so", "km.fs.so",
                            "km.ncmg301.so", "ncmg301.so", "nchcp.so",
                            "km.pkcs11.so", "pkcs11.ekc1.so", "pkcs11.eka1c.so",
                            "osplm.ini", "DSTU4145Parameters.cap",
                            "ECDHParameters.cap", "GOST28147SBox.cap",
                            "PRNGParameters.cap", "RSAParameters.cap" });
                }
            });
    public static final Map macLibraries = Collections
            .unmodifiableMap(new HashMap() {
                {
                    put("required", new String[] { "libEUSignJavaUtils.dylib",
                            "osi.dylib", "libEUSignJava.dylib", "euscp.dylib",
                            "cspb.dylib", "cspib.dylib", "cspe.dylib",
                            "pkif.dylib", "km.dylib", "cac.dylib",
                            "ldapc.dylib" });
                    // cagui.bundle.zip is the one archive entry; after copying, prepareLibraries
                    // extracts it into a sibling directory.
                    put("optional", new String[] { "cagui.dylib",
                            "cagui.bundle.zip", "libusb.dylib", "km.ekc1.dylib",
                            "ekc1.dylib", "km.eka1c.dylib", "km.fs.dylib",
                            "km.pkcs11.dylib", "pkcs11.ekc1.dylib",
                            "pkcs11.eka1c.dylib", "osplm.ini",
                            "DSTU4145Parameters.cap", "ECDHParameters.cap",
                            "GOST28147SBox.cap", "PRNGParameters.cap",
                            "RSAParameters.cap" });
                }
            });
    /**
     * Every library here carries the "lib" prefix, which loadLibraryFile strips before calling
     * System.loadLibrary.
     */
    public static final Map androidLibraries = Collections
            .unmodifiableMap(new HashMap() {
                {
                    put("required", new String[] { "libEUSignJavaUtils.so",
                            "libosi.so", "libEUSignJava.so", "libeuscp.so",
                            "libcspb.so", "libcspib.so", "libcspe.so",
                            "libpkif.so", "libkm.so", "libcac.so",
                            "libldapc.so" });
                    put("optional", new String[] { "libcagui.so",
                            "libusb.so", "libkm.ekc1.so", "libekc1.so",
                            "libkm.eka1c.so", "libkm.fs.so",
                            "libkm.pkcs11.so", "libpkcs11.ekc1.so",
                            "libpkcs11.eka1c.so", "osplm.ini",
                            "DSTU4145Parameters.cap", "ECDHParameters.cap",
                            "GOST28147SBox.cap", "PRNGParameters.cap",
                            "RSAParameters.cap" });
                }
            });
    /** Provide URL on web site where files are placed */
    public static URL baseUrl = null;
    /** Whether prepareLibraries also loads the native libraries */
    public static boolean autoLoad;
    public static boolean isWindows;
    public static boolean isSunOs;
    public static boolean isMac;
    public static boolean isFreeBsd;
    public static boolean isAix;
    public static boolean isAndroid;
    /**
     * Set only for "aarch64"; isArm excludes that case, so at most one of isArm64 and isArm is
     * true.
     */
    public static boolean isArm64;
    public static boolean isArm;
    public static boolean isSparc;
    /**
     * True only for the exact names x86, i386 or i686; any other unmatched architecture takes the
     * 64-bit naming branch ("-x64-", ".64", "/64").
     */
    public static boolean isX86;
    /**
     * Empty means java.io.tmpdir is used; the static initializer replaces it with the jar's
     * directory when the required files sit there.
     */
    public static String installDir = "";
    /**
     * True when libraries are installed into a per-architecture EUSign directory; the static
     * initializer sets it from whether bundled resources exist.
     */
    public static boolean useVersionedDir = true;
    /**
     * When false, files are located as class-path resources and loaded by base name through
     * java.library.path.
     */
    public static boolean absoluteLoad = true;

    /**
     * Builds the file name explicitly as "lib"+name plus .dylib or .so on Mac, AIX and Android;
     * elsewhere it uses System.mapLibraryName, so "osi" on Linux becomes
     * getLibraryDirectory()+"/libosi.so".
     */
    public static void loadNativeLibrary(String libraryName) {
        if (absoluteLoad) {
            System.load(getLibraryDirectory() + "/"
                    + (isMac ? "lib" + libraryName + ".dylib"
                                   : isAix ? "lib" + libraryName + ".so"
                                               : isAndroid
                                                     ? "lib" + libraryName
                                                               + ".so"
                                                     : System.mapLibraryName(libraryName)));
        } else {
            System.loadLibrary(libraryName);
        }
    }

    /** Call this to ensure all libraries are present and, if autoLoad is set, loaded */
    public static synchronized String prepareLibraries() throws IOException {
        // Resolving the directory, resource subdirectory and the full name list first keeps every
        // later step on the same platform choice.
        String libDirectory = getLibraryDirectory();
        String platformSubdir = getPlatformSubdir();
        String[] libraryFiles = getAllLibraryNames();
        File d = new File(libDirectory);
        // Without a versioned directory nothing is copied; the files are expected in resources or
        // next to the jar.
        if (useVersionedDir) {
            boolean libsExist = d.exists();
            if (libsExist) {
                // Only required files are checked, so a missing optional file alone never triggers
                // reinstallation.
                String[] requiredFiles = (String[]) getPlatformFileMap()
                                                 .get("required");
    
                for (int i = 0; i < requiredFiles.length; i++) {
                    String path = libDirectory + '/' + requiredFiles[i];
    
                    if (!fileExists(path)) {
                        libsExist = false;
                        break;
                    }
                }
            }
            if (!libsExist) {
                // mkdir creates one level only; the parent (tmpdir or installDir) must already
                // exist.
                d.mkdir();
                try {
                    // libraryFiles[0] is the first required file, so one resource lookup decides
                    // between the copy path and the download path.
                    boolean found = resourceExists(
                            platformSubdir + '/' + libraryFiles[0]);
                    if (found) {
                        // Optional files absent from resources are skipped silently by
                        // copyResource.
                        for (int i = 0; i < libraryFiles.length; i++) {
                            copyResource(
                                    platformSubdir + '/' + libraryFiles[i],
                                    libDirectory + '/' + libraryFiles[i]);
                        }
                    } else {
                        // The archive name is resolved against baseUrl, which must be set for this
                        // branch to reach a real location.
                        downloadLibrary(new URL(baseUrl, getArchiveName()),
                                libDirectory);
                    }
                    // Unpacks any copied or downloaded .zip, such as cagui.bundle.zip, into a
                    // directory named without the ".zip" suffix.
                    for (int i = 0; i < libraryFiles.length; i++) {
                        String name = libDirectory + '/' + libraryFiles[i];
                        if (name.endsWith(".zip") && fileExists(name)) {
                            extractZip(name);
                        }
                    }
                } catch (Exception e) {
                    // Removes the partly filled directory so the next call starts from scratch
                    // instead of reusing half-written files.
                    deleteRecursively(d);
                    throw e;
                }
            }
        }
        if (autoLoad) {
            // With absoluteLoad off, each path is a resource path such as
            // "/Libraries/Nix/64/libosi.so", which loadLibraryFile turns into a base name.
            String dir = absoluteLoad ? libDirectory
                                       : platformSubdir;
            for (int i = 0; i < libraryFiles.length; i++) {
                loadLibraryFile(dir + '/' + libraryFiles[i]);
            }
        }
        // Returns the directory even when useVersionedDir is false and nothing was installed
        // there.
        return libDirectory;
    }

    /**
     * Saves the archive under installPath, hashes it, and compares the result with the bundled
     * /Hashes/<archive>.hash resource. Only after a match does it write every entry directly under
     * installPath.
     */
    public static void downloadLibrary(URL url, String installPath)
            throws IOException {
        final int bufSize = 1024;
        byte[] buf = new byte[bufSize];
        InputStream in = url.openStream();
        String archivePath = AppUtils.concatBuilder(
                installPath, "/").append(getArchiveName()).toString();
        File of = new File(archivePath);
        BufferedOutputStream out = new BufferedOutputStream(
                new FileOutputStream(of));

        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();

        // Compute libraries SHA-256 hash and compare with built-in hash
        final String noDir = getArchiveName();
        // Stays false on any exception, including a missing hash resource or an unknown algorithm,
        // so each of those ends in the IOException below.
        boolean hashOK = false;
        try {
            FileInputStream fis = new FileInputStream(new File(installPath
                                                    + "/" + noDir));
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
    
            byte[] data = new byte[bufSize];
            byte[] digest;
    
            while ((n = fis.read(data)) != -1) {
                sha256.update(data, 0, n);
            }
            digest = sha256.digest();
            fis.close();
            
            InputStream fhash = EuSignLibraryLoader.class.getResourceAsStream(
                    '/' + "Hashes/" + noDir + ".hash");
            // The resource is compared as raw digest bytes, not text; for SHA-256 that is 32
            // bytes.
            byte[] hash = new byte[digest.length];
            int ofs = 0;
            // A built-in hash longer than the digest never matches
            boolean tooLong = false;
            while ((n = fhash.read(data)) != -1) {
                // Stops before System.arraycopy would overrun the array when the resource holds
                // more bytes than the digest.
                if (ofs + n > hash.length) {
                    fhash.close();
                    tooLong = true;
                    break;
                }
                System.arraycopy(data, 0, hash, ofs, n);
                ofs += n;
            }
            if (!tooLong) {
                fhash.close();
                hashOK = Arrays.equals(digest, hash);
            }
        } catch (Exception e) {
        }
        // No message is attached, and the unverified archive stays on disk; prepareLibraries
        // deletes the directory on this failure.
        if (!hashOK) {
            throw new IOException();
        }
        
        FileInputStream fis = new FileInputStream(of);
        ZipInputStream zis = new ZipInputStream(fis);
        ZipEntry ze = null;
        // Entry names are used as plain file paths under installPath, so each entry becomes one
        // file there.
        while ((ze = zis.getNextEntry()) != null) {
            String entryName = ze.getName();
            File f = new File(installPath + '/' + entryName);
            BufferedOutputStream os = new BufferedOutputStream(
                    new FileOutputStream(f));
            while ((n = zis.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            os.close();
            zis.closeEntry();
        }
        zis.close();
    }

    /**
     * Returns a stream for a file under /Settings/ on the class path, or null when it is absent or
     * the lookup throws.
     */
    public static InputStream openSettingsResource(String name) {
        try {
            return EuSignLibraryLoader.class
                    .getResourceAsStream('/' + "Settings/" + name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. The first
     * failed delete throws and stops the rest.
     */
    public static void deleteRecursively(File d) throws FileNotFoundException {
        if (d.isDirectory()) {
            File[] list = d.listFiles();
            for (int i = 0; i < list.length; i++) {
                deleteRecursively(list[i]);
            }
        }
        if (!d.delete()) {
            throw new FileNotFoundException();
        }
    }

    /**
     * An absent resource returns without creating any file, which is what lets optional entries be
     * missing from the bundle.
     */
    public static void copyResource(String srcPath, String dstFileName)
            throws IOException {
        final int BUF_SIZE = 1024;
        byte[] buf = new byte[BUF_SIZE];
        InputStream in = EuSignLibraryLoader.class.getResourceAsStream(srcPath);
        if (in == null) {
            return;
        }
        File of = new File(dstFileName);
        BufferedOutputStream out = new BufferedOutputStream(
                new FileOutputStream(of));
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.close();
    }

    /**
     * Example: tmpdir "/tmp" on a 64-bit Linux host with useVersionedDir gives
     * "/tmp/EUSign-x64-1.3.141". Without useVersionedDir it returns tmpdir or installDir
     * unchanged.
     */
    public static String getLibraryDirectory() {
        String tmpDir = installDir.equals("")
                ? System.getProperty("java.io.tmpdir")
                : installDir;
        // A '/' is appended only when the base lacks one, so "/tmp" and "/tmp/" both yield
        // "/tmp/EUSign".
        String dir = useVersionedDir
                ? AppUtils.concat(
                        tmpDir.charAt(tmpDir.length() - 1) != '/'
                                ? AppUtils.concat(tmpDir, "/")
                          : tmpDir, "EUSign")
                          : tmpDir;
        // The architecture tag is tested in the order arm, sparc, x86. Everything else, aarch64
        // included, gets "-x64-", followed by the fixed suffix "1.3.141".
        return useVersionedDir
                ? AppUtils
                          .concat(
                                  isArm
                                          ? AppUtils
                                                    .newBuilder(dir)
                                                    .append("-arm-")
                                                    .toString()
                                 : isSparc
                                         ? AppUtils
                                                   .newBuilder(dir)
                                                   .append("-sparc-")
                                                   .toString()
                                : (isX86 ? AppUtils
                                                   .newBuilder(dir)
                                                   .append("-x86-")
                                                   .toString()
                                   : AppUtils
                                             .newBuilder(dir)
                                             .append("-x64-")
                                             .toString()),
                                 "1.3.141")
                :

                dir;
    }

    public static boolean fileExists(String path) {
        File f = new File(path);
        return f.exists() ? true : false;
    }

    /**
     * Example: Linux x64 gives "EUSignJavaLibs.Nix.64.zip", Windows x86 gives
     * "EUSignJavaLibs.Win.zip", and Solaris sparc gives "EUSignJavaLibs.Nix.SunOS.sparc.zip".
     */
    public static String getArchiveName() {
        if (isAndroid) {
            // Android has no downloadable archive; the empty name also names the hash resource in
            // downloadLibrary.
            return "";
        }
        String name = isWindows
                ? AppUtils.newBuilder("EUSignJavaLibs").append(".Win").toString()
                : isMac
                        ? AppUtils.newBuilder("EUSignJavaLibs").append(".Mac")
                                  .toString()
                        : AppUtils.newBuilder("EUSignJavaLibs").append(".Nix")
                                  .toString();
        name = isSunOs ? AppUtils.newBuilder(name).append(".SunOS").toString() : name;
        name = isFreeBsd ? AppUtils.newBuilder(name).append(".FreeBSD").toString()
                         : name;
        name = isAix ? AppUtils.newBuilder(name).append(".AIX").toString() : name;
        name = isArm ? AppUtils.newBuilder(name).append(".arm").toString()
                     : (isSparc ? AppUtils.newBuilder(name).append(".sparc").toString()
                                : (isX86 ? name : AppUtils.newBuilder(name).append(".64")
                                                          .toString()));
        name = AppUtils.concat(name, ".zip");
        return name;
    }

    /**
     * Any non-null stream counts as present; the content is not read.
     */
    public static boolean resourceExists(String path) {
        return EuSignLibraryLoader.class.getResourceAsStream(path) != null;
    }

    /**
     * Windows is tested before Mac, then Android; any other host, including SunOS, FreeBSD and
     * AIX, uses the Linux names.
     */
    public static Map getPlatformFileMap() {
        return isWindows ? windowsLibraries
                         : (isMac ? macLibraries
                                  : (isAndroid ? androidLibraries
                                               : linuxLibraries));
    }

    /**
     * Examples: Linux x64 gives "/Libraries/Nix/64", AIX x86 gives "/Libraries/Nix/AIX", and
     * Android arm64 with useVersionedDir gives "/libs/arm64-v8a". An Android device matching no
     * other branch falls to "/x86_64".
     */
    public static String getPlatformSubdir() {
        String name = isWindows ? "/Libraries/Win"
                : isMac ? "/Libraries/Mac"
                        : isAndroid ? useVersionedDir ? "/libs" : "/lib"
                                    : "/Libraries/Nix";
        name = isSunOs ? AppUtils.newBuilder(name).append("/SunOS").toString() : name;
        name = isFreeBsd ? AppUtils.newBuilder(name).append("/FreeBSD").toString()
                         : name;
        name = isAix ? AppUtils.newBuilder(name).append("/AIX").toString() : name;
        name = isAndroid
                && isArm ? AppUtils.newBuilder(name).append("/armeabi").toString()
                         : isAndroid
                                 && isArm64 ? AppUtils.newBuilder(name)
                                                      .append("/arm64-v8a")
                                                      .toString()
                                            : isAndroid
                                                    && isX86 ? AppUtils.newBuilder(name)
                                                                       .append("/x86")
                                                                       .toString()
                                                             : isAndroid
                                                                     ? AppUtils.newBuilder(name)
                                                                               .append("/x86_64")
                                                                               .toString()
                                                                     : isArm
                                                                             ? AppUtils.newBuilder(name)
                                                                                       .append("/arm")
                                                                                       .toString()
                                                                             : isSparc
                                                                                     ? AppUtils.newBuilder(name)
                                                                                               .append("/sparc")
                                                                                               .toString()
                                                                                     : isX86
                                                                                             ? name
                                                                                             : AppUtils.newBuilder(name)
                                                                                                       .append("/64")
                                                                                                       .toString();
        return name;
    }

    /**
     * The path is a filesystem path when absoluteLoad is set and a class-path resource path
     * otherwise. Missing files return quietly, so optional files need not exist.
     */
    public static void loadLibraryFile(String path) {
        if (absoluteLoad) {
            if (!fileExists(path))
                return;
        } else {
            if (!resourceExists(path))
                return;
        }
        // Skips .cap, .ini and .zip entries by checking for a library extension anywhere in the
        // path.
        if (path.indexOf(".dll") < 0 && path.indexOf(".so") < 0
                && path.indexOf(".dylib") < 0)
            return;
        if (absoluteLoad) {
            System.load(path);
        } else {
            // Example: "/libs/x86/libosi.so" gives base name "libosi", and the leading "lib" is
            // then dropped to "osi". System.loadLibrary adds the platform prefix and suffix back.
            String baseName = path
                    .substring(path.lastIndexOf('/') + 1,
                            path.lastIndexOf("."))
                    .toString();
            System.loadLibrary(baseName.startsWith("lib")
                    ? baseName.substring(3).toString()
                    : baseName);
        }
        // Because && binds tighter than ||, this reads as: not Windows and either (Mac with the
        // .dylib) or any path with the .so.
        if (!isWindows
                && (isMac && path.indexOf("libEUSignJavaUtils.dylib") >= 0
                           || path.indexOf("libEUSignJavaUtils.so") >= 0)) {
            // Points the native side's current directory at getLibraryDirectory() right after the
            // utils library loads; any failure is ignored.
            try {
                EndUserLibraryUtils endUserLibrary = new EndUserLibraryUtils();
                endUserLibrary.SetCurrentDirectory(getLibraryDirectory());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Example: "/tmp/EUSign-x64-1.3.141/cagui.bundle.zip" is unpacked into ".../cagui.bundle".
     * mkdir creates one level at a time, so parent directory entries must come before their
     * children in the archive.
     */
    public static void extractZip(String zipPath) throws IOException {
        int BUFFER = 1024;
        ZipFile zip;
        String dir;
        File of = new File(zipPath);
        zip = new ZipFile(of);
        // Drops the last four characters, assuming the path ends in ".zip" as the caller checks.
        dir = zipPath.substring(0, zipPath.length() - 4);
    
        new File(dir).mkdir();
        Enumeration entries = zip.entries();
    
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
    
                File destFile = new File(dir, entry.getName());
    
                if (entry.isDirectory()) {
                    destFile.mkdir();
                    continue;
                }

                BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));

                int currentByte;
                byte[] data = new byte[BUFFER];
    
                BufferedOutputStream dest = new BufferedOutputStream(
                        new FileOutputStream(destFile), data.length);
                while ((currentByte = is.read(data, 0, data.length)) != -1) {
                    dest.write(data, 0, currentByte);
                }
                dest.close();
                is.close();
            }
    }

    /**
     * Required names come first, so index 0 is the first required file that prepareLibraries
     * probes. On Windows, 10 required plus 16 optional gives 26 names.
     */
    public static String[] getAllLibraryNames() {
        Map fileMap = getPlatformFileMap();
        String[] required = (String[]) fileMap.get("required");
        String[] optional = (String[]) fileMap.get("optional");
        String[] files = new String[required.length + optional.length];
    
        System.arraycopy(required, 0, files, 0, required.length);
        System.arraycopy(optional, 0, files, required.length, optional.length);
        return files;
    }

    static {
        try {
            // Platform flags are substring tests on the lower-cased os.name and os.arch
            // properties.
            String os = System.getProperty("os.name").toLowerCase();
            String arch = System.getProperty("os.arch").toLowerCase();
    
            isWindows = os.indexOf("win") >= 0;
            isSunOs = os.indexOf("sunos") >= 0;
            isMac = os.indexOf("mac") >= 0;
            isFreeBsd = os.indexOf("freebsd") >= 0;
            isAix = os.indexOf("aix") >= 0;
            isAndroid = false;
            // Each vendor property is tried separately, because an absent property makes
            // toLowerCase throw. The | keeps any earlier positive result.
            try {
                isAndroid = isAndroid | System.getProperty("java.vendor")
                                  .toLowerCase().indexOf("android") >= 0;
            } catch (Exception e) {
            }
            try {
                isAndroid = isAndroid | System.getProperty("java.runtime.name")
                                  .toLowerCase().indexOf("android") >= 0;
            } catch (Exception e) {
            }
            try {
                isAndroid = isAndroid
                                    | System.getProperty(
                                                      "java.specification.vendor")
                                              .toLowerCase().indexOf("android")
                                            >= 0;
            } catch (Exception e) {
            }
            isArm64 = arch.indexOf("aarch64") >= 0;
            isArm = !isArm64 && arch.indexOf("arm") >= 0;
            isSparc = arch.indexOf("sparc") >= 0;
            isX86 = "x86".compareTo(arch) == 0 || "i386".compareTo(arch) == 0
                    || "i686".compareTo(arch) == 0;
    
            // Outside an applet, find out whether the libraries are bundled as resources
            if (isAndroid || !Applet.class.isAssignableFrom(EntryComponent.class)) {
                // useVersionedDir still holds its initial true here, so the Android probe uses
                // "/libs/...".
                String platformSubdir = getPlatformSubdir();
                String[] requiredFiles = (String[]) getPlatformFileMap()
                                                 .get("required");
                // Bundled resources mean files are unpacked into the versioned directory. Without
                // them, absoluteLoad is turned off and libraries load by name from
                // java.library.path.
                useVersionedDir = resourceExists(
                        platformSubdir + '/' + requiredFiles[0]);
                if (!useVersionedDir) {
                    absoluteLoad = false;
                }
                // Otherwise look for the libraries next to the jar
                if (!useVersionedDir && !isAndroid) {
                    String curDir = null;
                    try {
                        CodeSource codeSource = EuSignLibraryLoader.class
                                                        .getProtectionDomain()
                                                        .getCodeSource();
                        // Takes the directory containing the jar or class root from the code
                        // source location.
                        File jarFile = new File(codeSource.getLocation().toURI()
                                                          .getPath());
                        curDir = jarFile.getParentFile().getPath();
                        if (curDir.charAt(curDir.length() - 1) == '/') {
                            curDir = curDir.substring(0, curDir.length() - 1);
                        }
                    } catch (Exception e) {
                    }
                    // Finding the first required file beside the jar switches back to absolute
                    // loading from that directory.
                    if (curDir != null && fileExists(curDir + '/' + requiredFiles[0])) {
                        installDir = curDir;
                        absoluteLoad = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during detection falls back to 32-bit Windows x86 flags. isMac, isSunOs
            // and isFreeBsd keep whatever value they had already been given.
            isWindows = true;
            isSparc = false;
            isAix = false;
            isArm = false;
            isArm64 = false;
            isAndroid = false;
            isX86 = true;
        }
    }
}
