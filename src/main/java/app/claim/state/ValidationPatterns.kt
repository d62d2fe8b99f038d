/*
 * Holds compiled, case-insensitive regular expressions for form fields in one shared object. Every
 * pattern is anchored at both ends, so find() on it tests the whole input. Several accept empty
 * text: the two name patterns use *, and the combined passport and document-number patterns each
 * have an empty alternative.
 */
package app.claim.state

import java.util.regex.Pattern

object ValidationPatterns {

    val latinNamePattern = Pattern.compile("^[a-z\\s]*$", Pattern.CASE_INSENSITIVE)
    val cyrillicNamePattern = Pattern.compile("^[а-яёїієґ]*$", Pattern.CASE_INSENSITIVE)
    val emailPattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE)
    val oldPassportPattern = Pattern.compile("^[0-9]{8}-[0-9]{5}$", Pattern.CASE_INSENSITIVE)
    val taxNumberPattern = Pattern.compile("^[0-9]{10}$", Pattern.CASE_INSENSITIVE)
    val nineDigitPattern = Pattern.compile("^[0-9]{9}$", Pattern.CASE_INSENSITIVE)
    /**
     * Accepts +380 followed by exactly nine digits, thirteen characters in all.
     */
    val phonePattern = Pattern.compile("^\\+380[0-9]{9}$", Pattern.CASE_INSENSITIVE)
    val passportPattern = Pattern.compile("^[а-яёїієґ]{2}[0-9]{6}$", Pattern.CASE_INSENSITIVE)
    val newPassportPattern = Pattern.compile("^[а-яёїієґ]{2}[0-9]{5}$", Pattern.CASE_INSENSITIVE)
    /**
     * UA followed by 27 digits, 29 characters in all.
     */
    val ibanPattern = Pattern.compile("^UA[0-9]{27}$", Pattern.CASE_INSENSITIVE)
    /**
     * Same expression as taxNumberPattern.
     */
    val tenDigitPattern = Pattern.compile("^[0-9]{10}$", Pattern.CASE_INSENSITIVE)
    val eightDigitPattern = Pattern.compile("^[0-9]{8}$", Pattern.CASE_INSENSITIVE)
    val passportCombinedPattern = Pattern.compile("(^\$)|(^\\d{10}\$)|(^[ҐІЇЄАВ-ЕЖ-ЬЮЯ][ҐІЇЄА-ЕЖ-ЙЛ-ЬЮЯ][ҐІЇЄА-ЕЖ-ЬЮЯ] \\d{6}\$)|(^БК[ҐІЇЄА-ЕЖ-ЬЮЯ]{2}\\d{6}\$)|(^[А-Я]{2}\\d{8}\$)|(^П\\d{9}\$)", Pattern.CASE_INSENSITIVE)
    val fullNamePattern = Pattern.compile("^([А-Я]|[ІЇЄ]|[A-Z]){2,10}$", Pattern.CASE_INSENSITIVE)
    /**
     * Six to twenty digits; five or twenty-one digits fail.
     */
    val digitsPattern = Pattern.compile("^([0-9]){6,20}$", Pattern.CASE_INSENSITIVE)
    val documentNumberPattern = Pattern.compile("(^\$)|(^([А-Яа-я]|[іІїЇєЄґҐ]){2}([0-9]{6})\$)|(^([0-9]{9})\$)|(^([А-Яа-я]|[іІїЇєЄґҐ]){2}([0-9]{5})\$)", Pattern.CASE_INSENSITIVE)

    // The object and its patterns under the other names the callers use.
    @JvmStatic
    fun getInstance(): ValidationPatterns = this

    /**
     * This property and getInstance both return the object itself, and each upper-case name or
     * ninePattern yields the same Pattern object as its field.
     */
    @get:JvmName("instanceValue")
    val instance: ValidationPatterns get() = this

    val ninePattern: Pattern get() = nineDigitPattern

    val CYRILLIC_NAME_PATTERN: Pattern get() = cyrillicNamePattern

    val LATIN_NAME_PATTERN: Pattern get() = latinNamePattern

    val EMAIL_PATTERN: Pattern get() = emailPattern

    val PHONE_PATTERN: Pattern get() = phonePattern
}
