/*
 * Holds the last list response for the view. attach clears it, so a re-attached view never reads
 * data from an earlier request.
 */
package app.galleno.list

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.models.kmes.KmesListResponse

class KmesListViewModel: Presenter<ViewContract>(){
	var response: KmesListResponse? = null
	override fun attach() {
		response = null
	}
}
