package app.galleno.list

import app.claim.state.ClaimStorage
import app.logging.AppLogger
import g.a.e.a_2
import o.w
import ua.gov.lanrodex.models.kmes.KmesListResponse

/**
 * Unlike the experience observer, a null response goes to the error branch instead of throwing.
 */
class KmesListObserver(private val viewModel: KmesListViewModel): a_2<w<*>>() {
	override fun a(response: w<*>?) {
		if (response != null && response.a()) {
			viewModel.response = response.b as KmesListResponse?
		} else {
			ClaimStorage.showResponseError(viewModel.view, response)
		}
		// Ends on hideProgress after either branch.
		viewModel.view?.showProgress()
		viewModel.view?.hideProgress()
	}

	override fun a(e: Throwable) {
		viewModel.view?.showProgress()
		viewModel.view?.hideProgress()
		AppLogger.log(viewModel, "OnError $e")
		ClaimStorage.handleSocketTimeout(e, viewModel.view)
	}

}
