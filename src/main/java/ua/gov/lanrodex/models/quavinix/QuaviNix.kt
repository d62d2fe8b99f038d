/*
 * A mutable holder whose nullable fields all start as null and carry no serialization annotations.
 */
package ua.gov.lanrodex.models.quavinix

class QuaviNix {
    var date_birth: String? = null
    var ftn: String? = null
    var st: String? = null
    var ln: String? = null
    var pens_vid: String? = null
    var content: Array<String>? = null
    var pp_type: String? = null
    var id_pp: String? = null
    var pp_num: String? = null
    var date_start: String? = null
    var or_num: String? = null
    var date_stop: String? = null
    var nm: String? = null
    var foto_data: String? = null

    /**
     * Prints every field except foto_data, and content shows the array reference rather than its
     * elements, because Array has no content-based toString.
     */
    override fun toString(): String {
        return "ClassPojo [date_birth = $date_birth, ftn = $ftn, st = $st, ln = $ln, pens_vid = $pens_vid , content = $content, pp_type = $pp_type, id_pp = $id_pp, pp_num = $pp_num, date_start = $date_start, or_num = $or_num, date_stop = $date_stop, nm = $nm]"
    }

}
