/*
 * Wraps an EndUserLibrary object in calls that check the library is usable, turn its integer
 * result codes into EndUserException, and unpack its out-parameters into model objects. Most
 * library calls follow one pattern. First ensureReady checks the library and resets errorCode and
 * errorMessage. Then the library fills single-element arrays passed as out slots. Finally, any
 * error code goes to throwError, which stores the code and a localized message before throwing.
 * The status field picks the message language, and charset decides how strings become bytes before
 * signing or enveloping; the lower half holds default-settings factories and alias methods.
 */
package app.license.model;

import app.support.ResultCodes;

import com.iit.certificateAuthority.endUser.libraries.signJava.EndUserException;
import com.iit.certificateAuthority.endUser.libraries.signJava.EndUserLibrary;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class CryptoLibraryFacade {

    /**
     * Null when the constructor could not create the library. Calls that go through ensureReady
     * then throw with errorCode 3 instead of dereferencing it, while isInitialized and the base64
     * methods test for null themselves.
     */
    public EndUserLibrary library;

    /**
     * Holds the outcome of the most recent check or failure. ensureReady sets code 0 and a success
     * text, and throwError sets the failing code and its text just before throwing, so a caller
     * can read both after catching.
     */
    public String errorMessage;
    public int errorCode;
    // The language of the messages
    public int status;

    /**
     * Encoding name given to String.getBytes by sign and envelopToRecipients; null means the
     * platform default charset.
     */
    public String charset;

    /**
     * Any Exception from creating the library is swallowed and leaves library null, so
     * construction itself never fails; status 0 falls into the default branch of every language
     * switch.
     */
    public CryptoLibraryFacade() {
        this.errorMessage = "";
        this.status = 0;
        // Charset setting.
        this.charset = null;
        try {
            library = new EndUserLibrary();
        } catch (Exception t) {
            library = null;
        }
    }

    /**
     * ensureReady must run before library.Initialize because library may be null; an error result
     * from Initialize is turned into an EndUserException by throwError.
     */
    public void initialize() {
        ensureReady();
        int result = library.Initialize();
        if (ResultCodes.isError(result)) {
            throwError(result);
        }
    }

    /**
     * Returns false rather than throwing when the library could not be created, and otherwise
     * defers to the library's own IsInitialized.
     */
    public boolean isInitialized() {
        if (library == null) {
            return false;
        }
        return library.IsInitialized();
    }

    /**
     * Each factory returns a new object filled with false flags, empty strings and a string such
     * as "389" or "80", so a caller may change the result without affecting later calls.
     */
    public Descriptor createDefaultLdapSettings() {
        return new Descriptor(
                false,
                "",
                "389",
                false,
                "",
                ""
                );
    }

    public LicenseEntry createDefaultHttpSettings() {
        return new LicenseEntry(
                false,
                "",
                "80",
                ""
        );
    }

    public LibraryInfo createDefaultProxySettings() {
        return new LibraryInfo(
                false,
                "",
                "80"
        );
    }

    public StatusFlags createDefaultOcspSettings() {
        return new StatusFlags(
                false,
                false,
                "",
                "80"
        );
    }

    public DisplaySettings createDefaultCertificateSettings() {
        return new DisplaySettings(
                false,
                false,
                "",
                "80",
                "",
                "",
                false
        );
    }

    /**
     * Passes one empty string, six false flags and 3600 as the final int argument.
     */
    public TalsaTorFileStorage createDefaultCmpSettings() {
        return new TalsaTorFileStorage(
                "",
                false,
                false,
                false,
                false,
                false,
                false,
                3600
        );
    }

    @SneakyThrows
    private void ensureReady() {
        // Error code 3 marks a library that could not be loaded
        if (library == null) {
            errorMessage = getInteractionErrorMessage();
            errorCode = 3;
            throw new EndUserException(errorMessage, errorCode);
        }

        // A false static EndUserLibrary.b is also treated as a load failure, with the text from
        // library.a() appended after a colon.
        if (!EndUserLibrary.b) {
            errorMessage = getInteractionErrorMessage() + ": " + library.a();
            errorCode = 3;
            throw new EndUserException(errorMessage, errorCode);
        }
        // On success the previous error state is cleared. errorCode becomes 0 and errorMessage a
        // success text chosen by status: 2 gives the Russian text, 3 the English, and any other
        // value the Ukrainian.
        errorCode = 0;
        switch (this.status) {
                case 2:
            errorMessage = "Выполнено успешно";
            break;

                case 3:
            errorMessage = "Executed successfully";
            break;

                default:
            errorMessage = "Виконано успішно";
        }
    }

    /**
     * Uses the library only when it exists and library.b() is true, and otherwise falls back to
     * Base642.decode. A library error yields null instead of an exception, and ensureReady is not
     * called, so this method does not depend on a loaded library.
     */
    public byte[] base64Decode(String data) {
        if (library != null && library.b()) {
            // One-slot out array: the library writes the decoded bytes into element 0, which is
            // read back only if the result is not an error.
            byte[][] b64 = new byte[][] { null };
            int result = library.BASE64Decode(data, b64);
            if (ResultCodes.isError(result)) {
                return null;
            }
            return b64[0];
        }
        return Base642.decode(data);
    }

    /**
     * Makes the same choice as base64Decode. A library error yields an empty string rather than
     * null, and the fallback wraps Base642.encode's result in a new String.
     */
    public String base64Encode(byte[] data) {
        if (library != null && library.b()) {
            String[] b64 = new String[] { null };
            int result = library.BASE64Encode(data, b64);
            if (ResultCodes.isError(result)) {
                return "";
            }
            return b64[0];
        }
        return
                new String(Base642.encode(data));
    }

    /**
     * After ensureReady, the key is read only when PermittedMediaRegistry.isPermitted() returns
     * true. Otherwise code 18 goes to throwError, which builds its message for that code like any
     * library error and throws.
     */
    public void readPrivateKey(byte[] jks, String password) {
        ensureReady();
        if(PermittedMediaRegistry.isPermitted()) {
            int result = library.ReadPrivateKeyBinary(jks, password);

            if (ResultCodes.isError(result)) {
                throwError(result);
            }
        }
        else
        {
            throwError(18);
        }
    }

    /**
     * Same permission gate and error flow as readPrivateKey, but the library reads the key from a
     * file path instead of a byte array.
     */
    public void readPrivateKeyFile(String fileName, String password) {
        ensureReady();
        if(PermittedMediaRegistry.isPermitted()) {
            int result = library.ReadPrivateKeyFile(fileName, password);

            if (ResultCodes.isError(result)) {
                throwError(result);
            }
        }
        else
        {
            throwError(18);
        }
    }

    public ChunkedPayload getJksPrivateKey(String path, String password) {
        ensureReady();
        // Both out slots start null; on success the library replaces element 0 of each with the
        // key bytes and the array of certificate byte arrays.
        byte[][] jks = { null };
        byte[][][] certs = new byte[][][] { null };
        int result = library.GetJKSPrivateKeyFile(path, password, jks, certs);
        if (ResultCodes.isError(result)) {
            throwError(result);
        }
        // Built only after a non-error result, since throwError never returns normally.
        return new ChunkedPayload(
                jks[0],
                certs[0]
        );
    }

    /**
     * Each single-element array is an out slot the library fills, read back at index 0. Every slot
     * starts as null, false or 0, so a field the library leaves unset reaches ValidityRecord with
     * that starting value.
     */
    public ValidityRecord parseCertificate(byte[] certificate) {
        ensureReady();
        String[] name = new String[] { null };
        String[] nfcc =  new String[] { null };
        String[] abbreviatedName =  new String[] { null };
        String[] locality =  new String[] { null };
        String[] region =  new String[] { null };
        String[] iso_3166 =  new String[] { null };
        String[] street =  new String[] { null };
        String[] org_name =  new String[] { null };
        String[] org_unit =  new String[] { null };
        String[] drfo =  new String[] { null };
        String[] dem =  new String[] { null };
        String[] edrpou =  new String[] { null };
        String[] upn =  new String[] { null };
        String[] email =  new String[] { null };
        String[] phone =  new String[] { null };
        String[] title =  new String[] { null };
        String[] region1 =  new String[] { null };
        String[] qualifiedValues =  new String[] { null };
        String[] legalValues =  new String[] { null };
        String[] identifierValues =  new String[] { null };
        String[] additionalInfo =  new String[] { null };
        String[] additionalDescription =  new String[] { null };

        // Fixed-length-6 buffers are filled in place by the library, and these same array objects
        // are stored in the record rather than an element of them.
        short[] identifiers =  new short[6];
        short[] values =  new short[6];

        boolean[] noLegal =  new boolean[] { false };

        short[] otherIdentifiers =  new short[6];
        short[] otherValues =  new short[6];

        int[] keyUsage =  new int[] { 0 };

        String[] notAfter = new String[] { null };
        String[] notBefore =  new String[] { null };

        boolean[] crlDistributionPointsCritical =  new boolean[] { false };
        int[]  keyUsageLength =  new int[] { 0 };
        String[] crlDistributionPoints =  new String[] { null };
        String[] issuerId = new String[] { null };
        String[] serial =  new String[] { null };
        String[] fingerPrt =  new String[] { null };
        String[] fingerPrtAlgText =  new String[] { null };
        String[] fingerPrtAlgOID =  new String[] { null };
        String[] issuerCertificateURL =  new String[] { null };
        String[] policies =  new String[] { null };
        boolean[] ocspNoCheckCritical =  new boolean[] { false };
        boolean[] ocspNoCheckExtIsAbsent =  new boolean[] { false };
        boolean[] ocspNoCheckDefinedInCRL =  new boolean[] { false };

        // Arguments must follow the ParseCertificate signature position by position. Most of them
        // are String[], so swapping two still compiles and quietly moves data into the wrong
        // field.
        int result = library.ParseCertificate(
                certificate,
                name,
                nfcc,
                abbreviatedName,
                locality,
                region,
                iso_3166,
                street,
                org_name,
                org_unit,
                drfo,
                dem,
                edrpou,
                upn,
                email,
                phone,
                title,
                region1,
                qualifiedValues,
                legalValues,
                identifierValues,
                additionalInfo,
                additionalDescription,
                identifiers,
                values,
                noLegal,
                otherIdentifiers,
                otherValues,
                keyUsage,
                notAfter,
                notBefore,
                crlDistributionPointsCritical,
                keyUsageLength,
                crlDistributionPoints,
                issuerId,
                serial,
                fingerPrt,
                fingerPrtAlgText,
                fingerPrtAlgOID,
                issuerCertificateURL,
                policies,
                ocspNoCheckCritical,
                ocspNoCheckExtIsAbsent,
                ocspNoCheckDefinedInCRL
        );

        if (ResultCodes.isError(result)) {
            throwError(result);
        }

        // The constructor takes the values in its own order, with abbreviatedName before nfcc
        // here, so check each position against ValidityRecord when editing.
        return new ValidityRecord(
                name[0], abbreviatedName[0], nfcc[0], locality[0], region[0],
                iso_3166[0], street[0], org_name[0], org_unit[0], drfo[0], dem[0],
                edrpou[0], upn[0], email[0], phone[0], title[0], region1[0], qualifiedValues[0],
                legalValues[0], identifierValues[0], additionalInfo[0], additionalDescription[0],
                identifiers, values, noLegal[0], otherIdentifiers, otherValues,
                keyUsage[0], notAfter[0], notBefore[0], crlDistributionPointsCritical[0], keyUsageLength[0],
                crlDistributionPoints[0], issuerId[0], serial[0], fingerPrt[0], fingerPrtAlgText[0], fingerPrtAlgOID[0],
                issuerCertificateURL[0], policies[0], ocspNoCheckCritical[0], ocspNoCheckExtIsAbsent[0], ocspNoCheckDefinedInCRL[0]
        );
    }

    /**
     * Reads the own certificate at index into a ScheduleRecord. It uses the same out-slot pattern
     * as parseCertificate, without the validity dates and key-usage length but with extra key,
     * file and storage slots.
     */
    public ScheduleRecord enumOwnCertificates(int index) {
        ensureReady();
        String[] name = new String[] { null };
        String[] nfcc =  new String[] { null };
        String[] abbreviatedName =  new String[] { null };
        String[] locality =  new String[] { null };
        String[] region =  new String[] { null };
        String[] iso_3166 =  new String[] { null };
        String[] street =  new String[] { null };
        String[] org_name =  new String[] { null };
        String[] org_unit =  new String[] { null };
        String[] drfo =  new String[] { null };
        String[] dem =  new String[] { null };
        String[] edrpou =  new String[] { null };
        String[] upn =  new String[] { null };
        String[] email =  new String[] { null };
        String[] phone =  new String[] { null };
        String[] title =  new String[] { null };
        String[] region1 =  new String[] { null };
        String[] qualifiedValues =  new String[] { null };
        String[] legalValues =  new String[] { null };
        String[] identifierValues =  new String[] { null };
        String[] additionalInfo =  new String[] { null };
        String[] additionalDescription =  new String[] { null };

        short[] identifiers =  new short[6];
        short[] values =  new short[6];

        boolean[] noLegal =  new boolean[] { false };

        short[] otherIdentifiers =  new short[6];
        short[] otherValues =  new short[6];

        int[] keyUsage =  new int[] { 0 };

        String[] crlDistributionPoints =  new String[] { null };
        String[] issuerId = new String[] { null };
        String[] serial =  new String[] { null };
        String[] fingerPrt =  new String[] { null };
        String[] fingerPrtAlgText =  new String[] { null };
        String[] fingerPrtAlgOID =  new String[] { null };
        String[] issuerCertificateURL =  new String[] { null };
        String[] policies =  new String[] { null };
        boolean[] ocspNoCheckCritical =  new boolean[] { false };
        boolean[] ocspNoCheckExtIsAbsent =  new boolean[] { false };
        boolean[] ocspNoCheckDefinedInCRL =  new boolean[] { false };

        // These slots exist only here: key length, id, bits, type and algorithm, file types,
        // chosen-certificate fields, and two flag words.
        int[] keyLength =  new int[] { 0 };
        String[] keyId =  new String[] { null };
        int[] keyBits =  new int[] { 0 };
        int[] keyType =  new int[] { 0 };
        String[] keyAlgorithm =  new String[] { null };
        String[] isCAValues =  new String[] { null };
        String[] compressedFileType =  new String[] { null };
        String[] fileType =  new String[] { null };
        String[] chosenCert =  new String[] { null };

        boolean[] isPermamentKey =  new boolean[] { false };
        int[] targetChosenCertIndex =  new int[] { 0 };
        String[] targetChosenCert =  new String[] { null };
        int[] certificateFlags =  new int[] { 0 };
        int[] storageFlags =  new int[] { 0 };
        String[] extraInfo =  new String[] { null };
        String[] extraDescription =  new String[] { null };

        int result = library.EnumOwnCertificates(
                index,
                name,
                nfcc,
                abbreviatedName,
                locality,
                region,
                iso_3166,
                street,
                org_name,
                org_unit,
                drfo,
                dem,
                edrpou,
                upn,
                email,
                phone,
                title,
                region1,
                qualifiedValues,
                legalValues,
                identifierValues,
                additionalInfo,
                additionalDescription,
                identifiers,
                values,
                noLegal,
                otherIdentifiers,
                otherValues,
                keyUsage,
                crlDistributionPoints,
                issuerId,
                serial,
                fingerPrt,
                fingerPrtAlgText,
                fingerPrtAlgOID,
                issuerCertificateURL,
                policies,
                ocspNoCheckCritical,
                ocspNoCheckExtIsAbsent,
                ocspNoCheckDefinedInCRL,
                keyLength,
                keyId,
                keyBits,
                keyType,
                keyAlgorithm,
                isCAValues,
                compressedFileType,
                fileType,
                chosenCert,
                isPermamentKey,
                targetChosenCertIndex,
                targetChosenCert,
                certificateFlags,
                storageFlags,
                extraInfo,
                extraDescription
        );

        if (ResultCodes.isError(result)) {
            // Result 7 returns null instead of throwing, so a caller stepping index up from 0 can
            // stop at the first null; any other error goes to throwError.
            if (result == 7) {
                return null;
            }
            throwError(result);
        }

        return new ScheduleRecord(
                name[0], nfcc[0], abbreviatedName[0], locality[0], region[0],
                iso_3166[0], street[0], org_name[0], org_unit[0], drfo[0], dem[0],
                edrpou[0], upn[0], email[0], phone[0], title[0], region1[0], qualifiedValues[0],
                legalValues[0], identifierValues[0], additionalInfo[0], additionalDescription[0],
                identifiers, values, noLegal[0], otherIdentifiers, otherValues, keyUsage[0],
                crlDistributionPoints[0], issuerId[0], serial[0], fingerPrt[0], fingerPrtAlgText[0], fingerPrtAlgOID[0],
                issuerCertificateURL[0], policies[0], ocspNoCheckCritical[0], ocspNoCheckExtIsAbsent[0], ocspNoCheckDefinedInCRL[0],
                keyLength[0], keyId[0], keyBits[0], keyType[0], keyAlgorithm[0], isCAValues[0], compressedFileType[0],
                fileType[0], chosenCert[0], isPermamentKey[0], targetChosenCertIndex[0], targetChosenCert[0],
                certificateFlags[0], storageFlags[0], extraInfo[0], extraDescription[0]
        );
    }

    /**
     * Hands the whole byte block to the library in one call; an error result throws through
     * throwError.
     */
    public void saveCertificates(byte[] certificates) {
        ensureReady();
        int result = library.SaveCertificates(certificates);
        if (ResultCodes.isError(result)) {
            throwError(result);
        }
    }

    @SneakyThrows
    public String sign(boolean internal, String data) {
        byte[] bytes = this.charset != null
                ? data.getBytes(this.charset)
                : data.getBytes();

        ensureReady();
        String[] signed = new String[] { null };
        // The signed result comes back as a String in slot 0 and is returned as is.
        int result = library.SignInternal(internal, bytes, signed);
        if (ResultCodes.isError(result)) {
            throwError(result);
        }
        return signed[0];
    }

    /**
     * Returns the subject text of the key at index in the key store file at path. Result 7 gives
     * null so callers can loop until null, and any other error throws.
     */
    public String enumJksPrivateKeys(
            String path,
            int index) {

        ensureReady();

        String[] subject = new String[] { null };
        int result = library.EnumJKSPrivateKeysFile(path, index, subject);
        if (ResultCodes.isError(result)) {
            if (result == 7) {
                return null;
            }
            throwError(result);
        }
        return subject[0];
    }

    /**
     * Applies the same charset rule and ordering as sign. The certificate list is copied into a
     * byte[][], so a list of two certificates becomes a byte[2][], and a null list throws
     * NullPointerException at toArray after ensureReady.
     */
    @SneakyThrows
    public String envelopToRecipients(
            List<byte[]> extraCertificates,
            boolean addExternalCertificates,
            boolean useOnlyExternalCertificate,
            String data) {

        byte[] bytes = this.charset != null
                ? data.getBytes(this.charset)
                : data.getBytes();

        ensureReady();
        String[] envelopedData = new String[] { null };

        int result = library.EnvelopToRecipientsWithDynamicKey(
                extraCertificates.toArray(new byte[extraCertificates.size()][]),
                addExternalCertificates,
                useOnlyExternalCertificate,
                bytes,
                envelopedData);

        if (ResultCodes.isError(result)) {
            throwError(result);
        }
        return envelopedData[0];
    }

    /**
     * Never returns normally: it stores errorCode, picks a message, then throws. Code 3 gets the
     * load-failure text. For other codes, a false library.b() gives the load text plus
     * library.a(), and a true one asks the library for the description of that code in the
     * language given by status.
     */
    @SneakyThrows
    public void throwError(int errorCode) {
        this.errorCode = errorCode;
        if (errorCode == 3) {
            errorMessage = getLoadErrorMessage();
        } else {
            if (!library.b()) {
                errorMessage = getLoadErrorMessage() + ": " + library.a();
            } else {
                String[] errorMessages = new String[] { null };
                library.GetErrorLangDescription(errorCode, status, errorMessages);
                errorMessage = errorMessages[0];
            }
        }
        throw new EndUserException(errorMessage, this.errorCode);
    }

    // The members above under the names EcpAuth calls them by.
    public void checkInitialized() {
        // Throws when the library is unusable and otherwise resets errorCode to 0 and errorMessage
        // to the success text, whereas isValid just returns false.
        ensureReady();
    }

    public String BASE64Encode(byte[] data) {
        return base64Encode(data);
    }

    public byte[] BASE64Decode(String data) {
        return base64Decode(data);
    }

    public void readPrivateKeyBinary(byte[] data, String password) {
        readPrivateKey(data, password);
    }

    public String signData(boolean internal, String data) {
        return sign(internal, data);
    }

    /**
     * Each of these getters returns a fresh object from the factory it calls, and the factory's
     * name need not match the getter's; for example, getTspSettings returns the LibraryInfo from
     * createDefaultProxySettings.
     */
    public TalsaTorFileStorage getFileStoreSettings() {
        return createDefaultCmpSettings();
    }

    public StatusFlags getOcspSettings() {
        return createDefaultOcspSettings();
    }

    public LibraryInfo getTspSettings() {
        return createDefaultProxySettings();
    }

    public LicenseEntry getCmpSettings() {
        return createDefaultHttpSettings();
    }

    public Descriptor getLdapSettings() {
        return createDefaultLdapSettings();
    }

    public DisplaySettings getProxySettings() {
        return createDefaultCertificateSettings();
    }

    /**
     * Returns false instead of throwing when library is null.
     */
    public boolean isValid() {
        return isInitialized();
    }

    /**
     * Load-failure text in the language chosen by status; throwError uses it for code 3 and as the
     * prefix when library.b() is false.
     */
    private String getLoadErrorMessage() {
        switch (this.status) {
            case 2:
                return "Возникла ошибка при загрузке криптографической библиотки";
            case 3:
                return "Error at loading cryptographic library";
            default:
                return "Виникла помилка при завантаженні криптографічної бібліотеки";
        }
    }

    /**
     * Same three-way language choice, used only by ensureReady for both of its failure checks.
     */
    private String getInteractionErrorMessage() {
        switch (this.status) {
            case 2:
                return "Возникла ошибка при загрузке библиотеки взаимодействия";
            case 3:
                return "Error at loading interaction library";
            default:
                return "Виникла помилка при завантаженні бібліотеки взаємодії";
        }
    }
}
