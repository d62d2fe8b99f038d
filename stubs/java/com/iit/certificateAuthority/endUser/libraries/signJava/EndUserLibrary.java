// Stand-in for the IIT EUSign library (com.iit.certificateAuthority.endUser.libraries.signJava),
// which is not served. Only the members the app calls are here; the work is done with the JDK.
package com.iit.certificateAuthority.endUser.libraries.signJava;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

/**
 * The signing library. Methods return an error code (0 = none) and hand results back through
 * one-element out arrays, as the IIT library does.
 *
 * <p>Key containers are Java KeyStores (type PKCS12 or JKS) whose store and key password are the
 * same. A file read with ReadPrivateKeyFile, or bytes given to ReadPrivateKeyBinary, use the first
 * key entry (aliases in sorted order). For the JKS path, EnumJKSPrivateKeysFile and
 * GetJKSPrivateKeyFile read the store without a password (a JKS store, or a PKCS12 one whose
 * certificates are not encrypted); the "private key" they return is the marker
 * {@code "EUJKS:" + alias + "\n"} followed by the store bytes, which ReadPrivateKeyBinary opens
 * with the password.
 *
 * <p>Certificate texts: issuer and subject are RFC 2253 names; serial is upper-case hex; key usage
 * is a ", "-joined Ukrainian list of the X.509 key usages ("Електронний цифровий підпис",
 * "Неспростовність", "Шифрування ключів", "Шифрування даних", "Протоколи розподілу ключів",
 * "Підпис сертифікатів", "Підпис СВС"); subject type is "Центр сертифікації ключів" for a CA,
 * "Цифрова печатка" when the subject's title (T) or OU is "Цифрова печатка", "Юридична особа" when
 * the subject has an O, otherwise "Фізична особа". Times are short[6]: year - 1900, month 0-11,
 * day, hours, minutes, seconds (UTC).
 *
 * <p>Signed data (Sign, SignInternal) is the Base64 of the DER
 * {@code SEQUENCE { UTF8String algorithm ("SHA256withRSA", "SHA256withECDSA" or "SHA256withDSA"),
 * OCTET STRING signer certificate (DER, empty when not appended), OCTET STRING signature,
 * [OCTET STRING data: only in the internal (attached) form] }}.
 *
 * <p>Enveloped data (EnvelopToRecipientsWithDynamicKey) is the Base64 of the DER
 * {@code SEQUENCE { UTF8String "RSA-OAEP-SHA256/AES-256-GCM", OCTET STRING sender certificate
 * (empty when not appended or no key is read), SEQUENCE OF SEQUENCE { OCTET STRING recipient
 * certificate, OCTET STRING AES key encrypted with RSA/ECB/OAEPPadding, OAEP SHA-256 with MGF1
 * SHA-256 }, OCTET STRING iv (12 bytes), OCTET STRING AES/GCM/NoPadding ciphertext with its
 * 128-bit tag }}. Only RSA recipients are supported.
 */
public class EndUserLibrary {

    // Error codes of the stand-in
    private static final int ERROR_NONE = 0;
    private static final int ERROR_UNKNOWN = 1;
    private static final int ERROR_NOT_SUPPORTED = 2;
    private static final int ERROR_NOT_INITIALIZED = 3;
    private static final int ERROR_BAD_PARAMETER = 4;
    private static final int WARNING_END_OF_ENUM = 7;
    private static final int ERROR_FILE_READ = 16;
    private static final int ERROR_KEY_MEDIAS_NOT_PERMITTED = 18;
    private static final int ERROR_BAD_PASSWORD = 19;
    private static final int ERROR_BAD_PRIVATE_KEY = 20;
    private static final int ERROR_PRIVATE_KEY_NOT_READ = 21;
    private static final int ERROR_CERT_NOT_FOUND = 22;
    private static final int ERROR_BAD_CERTIFICATE = 23;
    private static final int ERROR_SIGN = 24;
    private static final int ERROR_ENVELOP = 25;

    private static final String JKS_KEY_MARKER = "EUJKS:";

    private static final Map<String, String> NAME_KEYWORDS = new HashMap<>();

    /** Whether the library is loaded. The stand-in has no native part, so it always is. */
    public static boolean b;

    private static String loadError = "";

    static {
        NAME_KEYWORDS.put("2.5.4.4", "SURNAME");
        NAME_KEYWORDS.put("2.5.4.42", "GIVENNAME");
        NAME_KEYWORDS.put("2.5.4.12", "T");
        NAME_KEYWORDS.put("2.5.4.5", "SERIALNUMBER");
        NAME_KEYWORDS.put("2.5.4.97", "ORGID");
        NAME_KEYWORDS.put("1.2.840.113549.1.9.1", "EMAILADDRESS");
        b = true;
    }

    private boolean initialized;
    private PrivateKey privateKey;
    private final List<X509Certificate> ownCertificates = new ArrayList<>();
    private final List<X509Certificate> savedCertificates = new ArrayList<>();
    private final Map<String, Object> settings = new HashMap<>();

    public EndUserLibrary() {
    }

    /** Whether the library is loaded. */
    public boolean b() {
        return b;
    }

    /** The text of the load error, empty when the library loaded. */
    public String a() {
        return loadError;
    }

    public synchronized int Initialize() {
        initialized = true;
        return ERROR_NONE;
    }

    public synchronized boolean IsInitialized() {
        return initialized;
    }

    // region Settings: remembered only, the stand-in contacts no CA service

    public synchronized int SetFileStoreSettings(String path, boolean checkCrls, boolean autoRefresh,
            boolean ownCrlsOnly, boolean fullAndDeltaCrls, boolean autoDownloadCrls,
            boolean saveLoadedCerts, int expireTime) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        // Only the path and expireTime are kept, and the CRL, refresh and saveLoadedCerts flags
        // are dropped, whereas the IIT library uses them to decide how certificates and CRLs are
        // checked and stored.
        settings.put("fileStore.path", path);
        settings.put("fileStore.expireTime", expireTime);
        return ERROR_NONE;
    }

    public synchronized int SetOCSPSettings(boolean useOCSP, boolean beforeStore, String address,
            String port) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        // beforeStore is ignored here, and nothing in this class ever reads the stored OCSP
        // values.
        settings.put("ocsp.use", useOCSP);
        settings.put("ocsp.address", address);
        settings.put("ocsp.port", port);
        return ERROR_NONE;
    }

    public synchronized int SetTSPSettings(boolean getStamps, String address, String port) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        // The stored TSP flag is never read: sign() adds no timestamp, whether or not getStamps is
        // true.
        settings.put("tsp.use", getStamps);
        settings.put("tsp.address", address);
        settings.put("tsp.port", port);
        return ERROR_NONE;
    }

    public synchronized int SetCMPSettings(boolean useCMP, String address, String port,
            String commonName) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        // commonName is ignored, and no certificate is ever fetched over CMP.
        settings.put("cmp.use", useCMP);
        settings.put("cmp.address", address);
        settings.put("cmp.port", port);
        return ERROR_NONE;
    }

    public synchronized int SetLDAPSettings(boolean useLDAP, String address, String port,
            boolean anonymous, String user, String password) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        // The anonymous flag, user and password are ignored, where the IIT library uses them to
        // log on to the LDAP server.
        settings.put("ldap.use", useLDAP);
        settings.put("ldap.address", address);
        settings.put("ldap.port", port);
        return ERROR_NONE;
    }

    public synchronized int SetProxySettings(boolean useProxy, boolean anonymous, String address,
            String port, String user, String password, boolean savePassword) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        // The credentials and savePassword are ignored, and no connection goes through a proxy.
        settings.put("proxy.use", useProxy);
        settings.put("proxy.address", address);
        settings.put("proxy.port", port);
        return ERROR_NONE;
    }

    // endregion

    // region Base64

    public int BASE64Decode(String data, byte[][] decoded) {
        if (data == null || decoded == null || decoded.length == 0) {
            return ERROR_BAD_PARAMETER;
        }
        try {
            decoded[0] = Base64.getMimeDecoder().decode(data);
            return ERROR_NONE;
        } catch (IllegalArgumentException e) {
            return ERROR_BAD_PARAMETER;
        }
    }

    public int BASE64Encode(byte[] data, String[] encoded) {
        if (data == null || encoded == null || encoded.length == 0) {
            return ERROR_BAD_PARAMETER;
        }
        encoded[0] = Base64.getEncoder().encodeToString(data);
        return ERROR_NONE;
    }

    // endregion

    // region Private keys

    public synchronized int ReadPrivateKeyFile(String fileName, String password) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        if (fileName == null) {
            return ERROR_BAD_PARAMETER;
        }
        byte[] data;
        try {
            // The file must be a PKCS12 or JKS keystore. Key-container files in the IIT library's
            // own format, which that library reads, fail in loadKeyStore with code 20, or with 19
            // when the error mentions a password.
            data = Files.readAllBytes(new File(fileName).toPath());
        } catch (IOException | RuntimeException e) {
            return ERROR_FILE_READ;
        }
        return readPrivateKey(data, null, password);
    }

    public synchronized int ReadPrivateKeyBinary(byte[] data, String password) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        if (data == null) {
            return ERROR_BAD_PARAMETER;
        }
        String alias = null;
        byte[] store = data;
        byte[] marker = JKS_KEY_MARKER.getBytes(StandardCharsets.UTF_8);
        if (startsWith(data, marker)) {
            int end = indexOf(data, (byte) '\n', marker.length);
            if (end < 0) {
                return ERROR_BAD_PRIVATE_KEY;
            }
            alias = new String(data, marker.length, end - marker.length, StandardCharsets.UTF_8);
            store = new byte[data.length - end - 1];
            System.arraycopy(data, end + 1, store, 0, store.length);
        }
        return readPrivateKey(store, alias, password);
    }

    /** Gives the alias of the key entry at index, or code 7 past the last one. */
    public synchronized int EnumJKSPrivateKeysFile(String fileName, int index, String[] alias) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        int[] err = new int[] { ERROR_NONE };
        KeyStore keyStore = loadKeyStore(readFile(fileName, err), null, err);
        if (keyStore == null) {
            return err[0];
        }
        List<String> aliases = keyAliases(keyStore);
        if (index < 0 || index >= aliases.size()) {
            return WARNING_END_OF_ENUM;
        }
        alias[0] = aliases.get(index);
        return ERROR_NONE;
    }

    /**
     * Gives the key entry under alias (still protected by its password, see the class comment)
     * and the DER encodings of its certificate chain.
     */
    public synchronized int GetJKSPrivateKeyFile(String fileName, String alias, byte[][] privateKeyData,
            byte[][][] certificates) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        int[] err = new int[] { ERROR_NONE };
        byte[] data = readFile(fileName, err);
        KeyStore keyStore = loadKeyStore(data, null, err);
        if (keyStore == null) {
            return err[0];
        }
        try {
            if (alias == null || !keyStore.isKeyEntry(alias)) {
                return ERROR_BAD_PRIVATE_KEY;
            }
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (chain == null || chain.length == 0) {
                return ERROR_CERT_NOT_FOUND;
            }
            byte[][] encoded = new byte[chain.length][];
            for (int i = 0; i < chain.length; i++) {
                encoded[i] = chain[i].getEncoded();
            }
            ByteArrayOutputStream key = new ByteArrayOutputStream();
            key.write((JKS_KEY_MARKER + alias + "\n").getBytes(StandardCharsets.UTF_8));
            key.write(data);
            privateKeyData[0] = key.toByteArray();
            certificates[0] = encoded;
            return ERROR_NONE;
        } catch (Exception e) {
            return ERROR_BAD_PRIVATE_KEY;
        }
    }

    // endregion

    // region Certificates

    public synchronized int SaveCertificates(byte[] certificates) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        if (certificates == null) {
            return ERROR_BAD_PARAMETER;
        }
        try {
            Collection<? extends Certificate> parsed = CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(certificates));
            for (Certificate certificate : parsed) {
                // The certificates are held only in this object's memory and are never written
                // under the file store path, unlike the IIT library, which saves them to its file
                // store.
                if (certificate instanceof X509Certificate && !savedCertificates.contains(certificate)) {
                    savedCertificates.add((X509Certificate) certificate);
                }
            }
            return ERROR_NONE;
        } catch (Exception e) {
            return ERROR_BAD_CERTIFICATE;
        }
    }

    /** Finds an own or saved certificate by issuer (RFC 2253) and serial (hex). */
    public synchronized int GetCertificate(String issuer, String serial, byte[][] certificate) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        // Searches only the certificates held in memory: those of the key read last, the CA
        // certificates of its chain, and those passed to SaveCertificates. It never looks in a
        // file store or asks a CA, so anything else gives code 22.
        List<X509Certificate> all = new ArrayList<>(ownCertificates);
        all.addAll(savedCertificates);
        for (X509Certificate candidate : all) {
            if (issuerName(candidate).equals(issuer) && serialText(candidate).equalsIgnoreCase(serial)) {
                try {
                    certificate[0] = candidate.getEncoded();
                    return ERROR_NONE;
                } catch (Exception e) {
                    return ERROR_BAD_CERTIFICATE;
                }
            }
        }
        return ERROR_CERT_NOT_FOUND;
    }

    public synchronized int ParseCertificate(byte[] certificate,
            String[] issuer, String[] issuerCN, String[] serial, String[] subject, String[] subjCN,
            String[] subjOrg, String[] subjOrgUnit, String[] subjTitle, String[] subjState,
            String[] subjLocality, String[] subjFullName, String[] subjAddress, String[] subjPhone,
            String[] subjEMail, String[] subjDNS, String[] subjEDRPOUCode, String[] subjDRFOCode,
            String[] subjSurname, String[] subjGivenName, String[] subjCountry, String[] keyUsage,
            String[] subjType,
            short[] certBeginTime, short[] privKeyBeginTime, boolean[] isPrivKeyTimes,
            short[] privKeyEndTime, short[] certEndTime,
            int[] publicKeyBits, String[] publicKey, String[] publicKeyID, boolean[] isSubjCA,
            int[] version,
            String[] issuerPublicKeyID, String[] crlDistribPoint1, String[] crlDistribPoint2,
            String[] fingerprint, String[] signatureAlgorithm, String[] extKeyUsages,
            String[] publicKeyAlgorithm, String[] subjUserCode,
            boolean[] isSelfSigned, boolean[] isValidNow, boolean[] isPowerCert) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        X509Certificate cert = parse(certificate);
        if (cert == null) {
            return ERROR_BAD_CERTIFICATE;
        }
        Map<String, String> subjectParts = nameParts(cert.getSubjectX500Principal());
        put(issuer, issuerName(cert));
        put(issuerCN, nameParts(cert.getIssuerX500Principal()).get("CN"));
        put(serial, serialText(cert));
        put(subject, cert.getSubjectX500Principal().getName(X500Principal.RFC2253, NAME_KEYWORDS));
        put(subjCN, subjectParts.get("CN"));
        put(subjOrg, subjectParts.get("O"));
        put(subjOrgUnit, subjectParts.get("OU"));
        put(subjTitle, subjectParts.get("T"));
        put(subjState, subjectParts.get("ST"));
        put(subjLocality, subjectParts.get("L"));
        put(subjFullName, subjectParts.get("CN"));
        put(subjAddress, subjectParts.get("STREET"));
        // The phone, DNS, user code, issuer key ID and both CRL distribution points always come
        // back empty, and isPowerCert always false, even when the certificate carries such data,
        // which the IIT library reads from the certificate.
        put(subjPhone, "");
        put(subjEMail, email(cert, subjectParts));
        put(subjDNS, "");
        put(subjEDRPOUCode, stripPrefix(subjectParts.get("ORGID"), "NTRUA-"));
        put(subjDRFOCode, stripPrefix(subjectParts.get("SERIALNUMBER"), "TINUA-"));
        put(subjSurname, subjectParts.get("SURNAME"));
        put(subjGivenName, subjectParts.get("GIVENNAME"));
        put(subjCountry, subjectParts.get("C"));
        put(keyUsage, keyUsageText(cert));
        put(subjType, subjectType(cert, subjectParts));
        putTime(certBeginTime, cert.getNotBefore());
        // The private key's validity period is taken from the certificate's own notBefore and
        // notAfter, and isPrivKeyTimes is always true, whatever extensions the certificate has.
        putTime(privKeyBeginTime, cert.getNotBefore());
        put(isPrivKeyTimes, true);
        putTime(privKeyEndTime, cert.getNotAfter());
        putTime(certEndTime, cert.getNotAfter());
        put(publicKeyBits, keyBits(cert.getPublicKey()));
        put(publicKey, Base64.getEncoder().encodeToString(cert.getPublicKey().getEncoded()));
        put(publicKeyID, hex(digest("SHA-1", cert.getPublicKey().getEncoded())));
        put(isSubjCA, cert.getBasicConstraints() >= 0);
        put(version, cert.getVersion());
        put(issuerPublicKeyID, "");
        put(crlDistribPoint1, "");
        put(crlDistribPoint2, "");
        put(fingerprint, fingerprint(cert));
        put(signatureAlgorithm, cert.getSigAlgName());
        put(extKeyUsages, extKeyUsageText(cert));
        put(publicKeyAlgorithm, cert.getPublicKey().getAlgorithm());
        put(subjUserCode, "");
        put(isSelfSigned, cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal()));
        put(isValidNow, isValid(cert));
        put(isPowerCert, false);
        return ERROR_NONE;
    }

    /** The certificates of the key read last; code 7 past the last one. */
    public synchronized int EnumOwnCertificates(int index,
            String[] issuer, String[] serial, String[] subject, String[] subjCN, String[] subjOrg,
            String[] subjOrgUnit, String[] subjTitle, String[] subjState, String[] subjLocality,
            String[] subjFullName, String[] subjAddress, String[] subjPhone, String[] subjEMail,
            String[] subjDNS, String[] subjEDRPOUCode, String[] subjDRFOCode, String[] subjSurname,
            String[] subjGivenName, String[] subjCountry, String[] issuerCN, String[] subjType,
            String[] subjUserCode,
            short[] certBeginTime, short[] privKeyBeginTime, boolean[] isPrivKeyTimes,
            short[] privKeyEndTime, short[] certEndTime,
            int[] publicKeyBits,
            String[] publicKey, String[] publicKeyID, String[] issuerPublicKeyID, String[] keyUsage,
            String[] extKeyUsages, String[] crlDistribPoint1, String[] crlDistribPoint2,
            String[] fingerprint,
            boolean[] isSubjCA, boolean[] isSelfSigned, boolean[] isValidNow,
            int[] version, String[] signatureAlgorithm, int[] keyType, int[] certificateIndex,
            String[] publicKeyAlgorithm, String[] certificateEncoding, String[] storeType,
            String[] keyMediaType, String[] keyMediaName,
            boolean[] isPowerCert, int[] chainLength, String[] chainRoot, int[] reserved1,
            int[] reserved2, String[] reserved3, String[] reserved4) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        if (privateKey == null) {
            return ERROR_PRIVATE_KEY_NOT_READ;
        }
        if (index < 0 || index >= ownCertificates.size()) {
            return WARNING_END_OF_ENUM;
        }
        X509Certificate cert = ownCertificates.get(index);
        Map<String, String> subjectParts = nameParts(cert.getSubjectX500Principal());
        put(issuer, issuerName(cert));
        put(serial, serialText(cert));
        put(subject, cert.getSubjectX500Principal().getName(X500Principal.RFC2253, NAME_KEYWORDS));
        put(subjCN, subjectParts.get("CN"));
        put(subjOrg, subjectParts.get("O"));
        put(subjOrgUnit, subjectParts.get("OU"));
        put(subjTitle, subjectParts.get("T"));
        put(subjState, subjectParts.get("ST"));
        put(subjLocality, subjectParts.get("L"));
        put(subjFullName, subjectParts.get("CN"));
        put(subjAddress, subjectParts.get("STREET"));
        // The same fields as in ParseCertificate come back empty here, again whatever the
        // certificate holds.
        put(subjPhone, "");
        put(subjEMail, email(cert, subjectParts));
        put(subjDNS, "");
        put(subjEDRPOUCode, stripPrefix(subjectParts.get("ORGID"), "NTRUA-"));
        put(subjDRFOCode, stripPrefix(subjectParts.get("SERIALNUMBER"), "TINUA-"));
        put(subjSurname, subjectParts.get("SURNAME"));
        put(subjGivenName, subjectParts.get("GIVENNAME"));
        put(subjCountry, subjectParts.get("C"));
        put(issuerCN, nameParts(cert.getIssuerX500Principal()).get("CN"));
        put(subjType, subjectType(cert, subjectParts));
        put(subjUserCode, "");
        putTime(certBeginTime, cert.getNotBefore());
        putTime(privKeyBeginTime, cert.getNotBefore());
        put(isPrivKeyTimes, true);
        putTime(privKeyEndTime, cert.getNotAfter());
        putTime(certEndTime, cert.getNotAfter());
        put(publicKeyBits, keyBits(cert.getPublicKey()));
        put(publicKey, Base64.getEncoder().encodeToString(cert.getPublicKey().getEncoded()));
        put(publicKeyID, hex(digest("SHA-1", cert.getPublicKey().getEncoded())));
        put(issuerPublicKeyID, "");
        put(keyUsage, keyUsageText(cert));
        put(extKeyUsages, extKeyUsageText(cert));
        put(crlDistribPoint1, "");
        put(crlDistribPoint2, "");
        put(fingerprint, fingerprint(cert));
        put(isSubjCA, cert.getBasicConstraints() >= 0);
        put(isSelfSigned, cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal()));
        put(isValidNow, isValid(cert));
        put(version, cert.getVersion());
        put(signatureAlgorithm, cert.getSigAlgName());
        put(keyType, keyTypeOf(cert.getPublicKey()));
        put(certificateIndex, index);
        put(publicKeyAlgorithm, cert.getPublicKey().getAlgorithm());
        // The encoding, store type, media type "файл", empty media name and empty chain root are
        // fixed values that do not depend on where the key came from. chainLength counts only the
        // key's own certificates, since readPrivateKey moves the CA certificates to the saved
        // list.
        put(certificateEncoding, "DER");
        put(storeType, "KeyStore");
        put(keyMediaType, "файл");
        put(keyMediaName, "");
        put(isPowerCert, false);
        put(chainLength, ownCertificates.size());
        put(chainRoot, "");
        return ERROR_NONE;
    }

    // endregion

    // region Signing and enveloping

    /** A detached signature of data with the key read last, signer certificate appended. */
    public synchronized int Sign(byte[] data, String[] signature) {
        // No timestamp is ever added, even after SetTSPSettings asked for one. The result is this
        // stub's own DER sequence rather than the CMS signed data the IIT library produces, so
        // only code that knows this layout can read or verify it.
        return sign(data, true, false, signature);
    }

    /** An attached (internal) signature of data with the key read last. */
    public synchronized int SignInternal(boolean appendCert, byte[] data, String[] signedData) {
        return sign(data, appendCert, true, signedData);
    }

    /**
     * Encrypts data with a fresh AES-256 key for each recipient certificate (see the class
     * comment). appendCert adds the certificate of the key read last; checkValidity makes an
     * expired or not yet valid recipient an error.
     */
    public synchronized int EnvelopToRecipientsWithDynamicKey(byte[][] recipientCertificates,
            boolean appendCert, boolean checkValidity, byte[] data, String[] envelopedData) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        if (recipientCertificates == null || recipientCertificates.length == 0 || data == null) {
            return ERROR_BAD_PARAMETER;
        }
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            SecretKey contentKey = keyGenerator.generateKey();

            ByteArrayOutputStream recipients = new ByteArrayOutputStream();
            for (byte[] encoded : recipientCertificates) {
                X509Certificate recipient = parse(encoded);
                if (recipient == null) {
                    return ERROR_BAD_CERTIFICATE;
                }
                if (checkValidity && !isValid(recipient)) {
                    return ERROR_BAD_CERTIFICATE;
                }
                PublicKey recipientKey = recipient.getPublicKey();
                if (!"RSA".equalsIgnoreCase(recipientKey.getAlgorithm())) {
                    return ERROR_NOT_SUPPORTED;
                }
                // The content key is wrapped with RSA-OAEP here, where the IIT library's envelopes
                // are CMS enveloped data. Certificates with non-RSA keys, which that library
                // accepts, give code 2.
                Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
                rsa.init(Cipher.ENCRYPT_MODE, recipientKey, new OAEPParameterSpec("SHA-256", "MGF1",
                        MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
                byte[] encryptedKey = rsa.doFinal(contentKey.getEncoded());
                ByteArrayOutputStream one = new ByteArrayOutputStream();
                der(one, 0x04, recipient.getEncoded());
                der(one, 0x04, encryptedKey);
                der(recipients, 0x30, one.toByteArray());
            }

            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, contentKey, new GCMParameterSpec(128, iv));
            byte[] cipherText = aes.doFinal(data);

            byte[] sender = appendCert && privateKey != null && !ownCertificates.isEmpty()
                    ? ownCertificates.get(0).getEncoded() : new byte[0];
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            der(body, 0x0C, "RSA-OAEP-SHA256/AES-256-GCM".getBytes(StandardCharsets.UTF_8));
            der(body, 0x04, sender);
            der(body, 0x30, recipients.toByteArray());
            der(body, 0x04, iv);
            der(body, 0x04, cipherText);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            der(out, 0x30, body.toByteArray());
            envelopedData[0] = Base64.getEncoder().encodeToString(out.toByteArray());
            return ERROR_NONE;
        } catch (Exception e) {
            return ERROR_ENVELOP;
        }
    }

    // endregion

    /** Language 2 gives Russian, 3 English, any other Ukrainian. */
    public int GetErrorLangDescription(int errorCode, int language, String[] description) {
        String[] texts;
        // Only the codes this stub returns have texts. Any other code, including ERROR_UNKNOWN,
        // falls to the default "unknown error" text instead of a description of its own.
        switch (errorCode) {
            case ERROR_NONE:
                texts = new String[] { "Виконано успішно", "Выполнено успешно", "Executed successfully" };
                break;
            case ERROR_NOT_SUPPORTED:
                texts = new String[] { "Операція не підтримується", "Операция не поддерживается",
                        "Operation is not supported" };
                break;
            case ERROR_NOT_INITIALIZED:
                texts = new String[] { "Бібліотеку не ініціалізовано", "Библиотека не инициализирована",
                        "Library is not initialized" };
                break;
            case ERROR_BAD_PARAMETER:
                texts = new String[] { "Невірний параметр", "Неверный параметр", "Invalid parameter" };
                break;
            case WARNING_END_OF_ENUM:
                texts = new String[] { "Досягнуто кінця переліку", "Достигнут конец перечня",
                        "End of enumeration" };
                break;
            case ERROR_FILE_READ:
                texts = new String[] { "Виникла помилка при читанні файлу", "Возникла ошибка при чтении файла",
                        "Error reading the file" };
                break;
            case ERROR_KEY_MEDIAS_NOT_PERMITTED:
                texts = new String[] { "Носій ключової інформації не дозволено",
                        "Носитель ключевой информации не разрешён", "Key medium is not permitted" };
                break;
            case ERROR_BAD_PASSWORD:
                texts = new String[] {
                        "Виникла помилка при відкритті особистого ключа (невірний пароль чи ключ пошкоджений)",
                        "Возникла ошибка при открытии личного ключа (неверный пароль или ключ поврежден)",
                        "Error opening the private key (invalid password or damaged key)" };
                break;
            case ERROR_BAD_PRIVATE_KEY:
                texts = new String[] { "Невірний формат особистого ключа", "Неверный формат личного ключа",
                        "Invalid private key format" };
                break;
            case ERROR_PRIVATE_KEY_NOT_READ:
                texts = new String[] { "Особистий ключ не зчитано", "Личный ключ не считан",
                        "Private key is not read" };
                break;
            case ERROR_CERT_NOT_FOUND:
                texts = new String[] { "Сертифікат не знайдено", "Сертификат не найден",
                        "Certificate not found" };
                break;
            case ERROR_BAD_CERTIFICATE:
                texts = new String[] { "Невірний сертифікат", "Неверный сертификат", "Invalid certificate" };
                break;
            case ERROR_SIGN:
                texts = new String[] { "Виникла помилка при формуванні підпису",
                        "Возникла ошибка при формировании подписи", "Error creating the signature" };
                break;
            case ERROR_ENVELOP:
                texts = new String[] { "Виникла помилка при зашифруванні даних",
                        "Возникла ошибка при зашифровании данных", "Error encrypting the data" };
                break;
            default:
                texts = new String[] { "Невідома помилка", "Неизвестная ошибка", "Unknown error" };
        }
        if (description == null || description.length == 0) {
            return ERROR_BAD_PARAMETER;
        }
        description[0] = language == 2 ? texts[1] : language == 3 ? texts[2] : texts[0];
        return ERROR_NONE;
    }

    // region Helpers

    private int readPrivateKey(byte[] data, String alias, String password) {
        char[] secret = (password == null ? "" : password).toCharArray();
        int[] err = new int[] { ERROR_NONE };
        KeyStore keyStore = loadKeyStore(data, secret, err);
        if (keyStore == null) {
            return err[0];
        }
        try {
            if (alias == null) {
                List<String> aliases = keyAliases(keyStore);
                if (aliases.isEmpty()) {
                    return ERROR_BAD_PRIVATE_KEY;
                }
                alias = aliases.get(0);
            }
            Key key = keyStore.getKey(alias, secret);
            if (!(key instanceof PrivateKey)) {
                return ERROR_BAD_PRIVATE_KEY;
            }
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (chain == null || chain.length == 0) {
                return ERROR_CERT_NOT_FOUND;
            }
            privateKey = (PrivateKey) key;
            ownCertificates.clear();
            for (Certificate certificate : chain) {
                if (!(certificate instanceof X509Certificate)) {
                    continue;
                }
                X509Certificate x509 = (X509Certificate) certificate;
                // The end-entity certificates of the chain are the key's own; CA ones are kept
                // with the saved certificates.
                if (x509.getBasicConstraints() < 0 || ownCertificates.isEmpty()) {
                    ownCertificates.add(x509);
                } else if (!savedCertificates.contains(x509)) {
                    savedCertificates.add(x509);
                }
            }
            return ERROR_NONE;
        } catch (UnrecoverableKeyException e) {
            return ERROR_BAD_PASSWORD;
        } catch (Exception e) {
            return ERROR_BAD_PRIVATE_KEY;
        }
    }

    private static byte[] readFile(String fileName, int[] err) {
        if (fileName == null) {
            err[0] = ERROR_BAD_PARAMETER;
            return null;
        }
        try {
            return Files.readAllBytes(new File(fileName).toPath());
        } catch (IOException | RuntimeException e) {
            err[0] = ERROR_FILE_READ;
            return null;
        }
    }

    /** Tries PKCS12, then JKS. A null password skips the store's integrity check. */
    private static KeyStore loadKeyStore(byte[] data, char[] password, int[] err) {
        if (data == null) {
            if (err[0] == ERROR_NONE) {
                err[0] = ERROR_BAD_PARAMETER;
            }
            return null;
        }
        boolean badPassword = false;
        for (String type : new String[] { "PKCS12", "JKS" }) {
            try {
                KeyStore keyStore = KeyStore.getInstance(type);
                keyStore.load(new ByteArrayInputStream(data), password);
                return keyStore;
            } catch (KeyStoreException e) {
                // this type is not available here
            } catch (IOException e) {
                String message = String.valueOf(e.getMessage()).toLowerCase();
                if (e.getCause() instanceof UnrecoverableKeyException || message.contains("password")) {
                    badPassword = true;
                }
            } catch (Exception e) {
                // not a store of this type
            }
        }
        err[0] = badPassword ? ERROR_BAD_PASSWORD : ERROR_BAD_PRIVATE_KEY;
        return null;
    }

    private static List<String> keyAliases(KeyStore keyStore) {
        List<String> aliases = new ArrayList<>();
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                if (keyStore.isKeyEntry(alias)) {
                    aliases.add(alias);
                }
            }
        } catch (KeyStoreException e) {
            return aliases;
        }
        Collections.sort(aliases);
        return aliases;
    }

    private int sign(byte[] data, boolean appendCert, boolean attached, String[] out) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        if (data == null || out == null || out.length == 0) {
            return ERROR_BAD_PARAMETER;
        }
        if (privateKey == null || ownCertificates.isEmpty()) {
            return ERROR_PRIVATE_KEY_NOT_READ;
        }
        try {
            String algorithm;
            // Only RSA, EC and DSA keys are supported. Keys of any other algorithm, such as the
            // DSTU 4145 keys the IIT library signs with, give ERROR_NOT_SUPPORTED (2) here.
            switch (privateKey.getAlgorithm().toUpperCase()) {
                case "RSA":
                    algorithm = "SHA256withRSA";
                    break;
                case "EC":
                    algorithm = "SHA256withECDSA";
                    break;
                case "DSA":
                    algorithm = "SHA256withDSA";
                    break;
                default:
                    return ERROR_NOT_SUPPORTED;
            }
            Signature signature = Signature.getInstance(algorithm);
            // Signs with the JDK's own algorithms and a SHA-256 digest, never with the Ukrainian
            // national algorithms the IIT library uses, so a signature made here does not check
            // against that library.
            signature.initSign(privateKey);
            signature.update(data);
            byte[] signed = signature.sign();

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            der(body, 0x0C, algorithm.getBytes(StandardCharsets.UTF_8));
            der(body, 0x04, appendCert ? ownCertificates.get(0).getEncoded() : new byte[0]);
            der(body, 0x04, signed);
            if (attached) {
                der(body, 0x04, data);
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            der(result, 0x30, body.toByteArray());
            out[0] = Base64.getEncoder().encodeToString(result.toByteArray());
            return ERROR_NONE;
        } catch (Exception e) {
            return ERROR_SIGN;
        }
    }

    private static void der(ByteArrayOutputStream out, int tag, byte[] content) throws IOException {
        out.write(tag);
        int length = content.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] bytes = BigInteger.valueOf(length).toByteArray();
            int start = bytes[0] == 0 ? 1 : 0;
            out.write(0x80 | (bytes.length - start));
            out.write(bytes, start, bytes.length - start);
        }
        out.write(content);
    }

    private static X509Certificate parse(byte[] encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (Exception e) {
            return null;
        }
    }

    private static String issuerName(X509Certificate cert) {
        return cert.getIssuerX500Principal().getName(X500Principal.RFC2253, NAME_KEYWORDS);
    }

    private static String serialText(X509Certificate cert) {
        return cert.getSerialNumber().toString(16).toUpperCase();
    }

    /** Attribute keyword -> value of an RFC 2253 name (the first value of each keyword). */
    private static Map<String, String> nameParts(X500Principal principal) {
        Map<String, String> parts = new HashMap<>();
        String name = principal.getName(X500Principal.RFC2253, NAME_KEYWORDS);
        StringBuilder keyword = new StringBuilder();
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        boolean inValue = false;
        for (int i = 0; i <= name.length(); i++) {
            char c = i < name.length() ? name.charAt(i) : ',';
            if (!inValue) {
                if (c == '=') {
                    inValue = true;
                } else {
                    keyword.append(c);
                }
            } else if (c == '\\' && i + 1 < name.length()) {
                char next = name.charAt(i + 1);
                if (i + 2 < name.length() && Character.digit(next, 16) >= 0
                        && Character.digit(name.charAt(i + 2), 16) >= 0) {
                    value.write(Integer.parseInt(name.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    value.write(next);
                    i++;
                }
            } else if (c == ',' || c == '+') {
                String key = keyword.toString().trim().toUpperCase();
                if (!parts.containsKey(key)) {
                    parts.put(key, new String(value.toByteArray(), StandardCharsets.UTF_8));
                }
                keyword.setLength(0);
                value.reset();
                inValue = false;
            } else {
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                value.write(bytes, 0, bytes.length);
            }
        }
        return parts;
    }

    private static String keyUsageText(X509Certificate cert) {
        boolean[] usage = cert.getKeyUsage();
        if (usage == null) {
            return "";
        }
        String[] names = { "Електронний цифровий підпис", "Неспростовність", "Шифрування ключів",
                "Шифрування даних", "Протоколи розподілу ключів", "Підпис сертифікатів", "Підпис СВС" };
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < names.length && i < usage.length; i++) {
            if (usage[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(names[i]);
            }
        }
        return text.toString();
    }

    private static String extKeyUsageText(X509Certificate cert) {
        try {
            List<String> usages = cert.getExtendedKeyUsage();
            return usages == null ? "" : String.join(", ", usages);
        } catch (Exception e) {
            return "";
        }
    }

    private static String subjectType(X509Certificate cert, Map<String, String> subjectParts) {
        if (cert.getBasicConstraints() >= 0) {
            return "Центр сертифікації ключів";
        }
        if ("Цифрова печатка".equals(subjectParts.get("T")) || "Цифрова печатка".equals(subjectParts.get("OU"))) {
            return "Цифрова печатка";
        }
        return subjectParts.containsKey("O") ? "Юридична особа" : "Фізична особа";
    }

    private static String email(X509Certificate cert, Map<String, String> subjectParts) {
        try {
            Collection<List<?>> names = cert.getSubjectAlternativeNames();
            if (names != null) {
                for (List<?> name : names) {
                    if (Integer.valueOf(1).equals(name.get(0))) {
                        return String.valueOf(name.get(1));
                    }
                }
            }
        } catch (Exception e) {
            // no alternative names
        }
        String email = subjectParts.get("EMAILADDRESS");
        return email == null ? "" : email;
    }

    private static String stripPrefix(String value, String prefix) {
        if (value == null) {
            return "";
        }
        return value.startsWith(prefix) ? value.substring(prefix.length()) : value;
    }

    private static boolean isValid(X509Certificate cert) {
        try {
            cert.checkValidity();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static int keyBits(PublicKey key) {
        if (key instanceof RSAKey) {
            return ((RSAKey) key).getModulus().bitLength();
        }
        if (key instanceof ECKey) {
            return ((ECKey) key).getParams().getCurve().getField().getFieldSize();
        }
        return 0;
    }

    private static int keyTypeOf(PublicKey key) {
        switch (key.getAlgorithm().toUpperCase()) {
            case "RSA":
                return 0;
            case "EC":
                return 1;
            case "DSA":
                return 2;
            default:
                return 3;
        }
    }

    private static String fingerprint(X509Certificate cert) {
        try {
            return hex(digest("SHA-1", cert.getEncoded()));
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte value : data) {
            text.append(String.format("%02X", value & 0xFF));
        }
        return text.toString();
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, byte value, int from) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    private static void put(String[] out, String value) {
        if (out != null && out.length > 0) {
            out[0] = value == null ? "" : value;
        }
    }

    private static void put(boolean[] out, boolean value) {
        if (out != null && out.length > 0) {
            out[0] = value;
        }
    }

    private static void put(int[] out, int value) {
        if (out != null && out.length > 0) {
            out[0] = value;
        }
    }

    private static void putTime(short[] out, Date date) {
        if (out == null || out.length < 6 || date == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        out[0] = (short) (calendar.get(Calendar.YEAR) - 1900);
        out[1] = (short) calendar.get(Calendar.MONTH);
        out[2] = (short) calendar.get(Calendar.DAY_OF_MONTH);
        out[3] = (short) calendar.get(Calendar.HOUR_OF_DAY);
        out[4] = (short) calendar.get(Calendar.MINUTE);
        out[5] = (short) calendar.get(Calendar.SECOND);
    }

    // endregion
}
