package app.support;

/**
 * Result codes of the signing library (EndUserLibrary): 0 is success, anything else an error.
 */
public final class ResultCodes {
    public static final int NONE = 0;

    /**
     * Holds constants only and is never instantiated.
     */
    private ResultCodes() {
    }

    /**
     * Only 0 is success. Negative and positive codes are both errors.
     */
    public static boolean isError(int result) {
        return result != NONE;
    }
}
