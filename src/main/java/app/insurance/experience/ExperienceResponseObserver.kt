package app.insurance.experience

import app.claim.state.ClaimStorage
import app.logging.AppLogger
import g.a.e.a_2
import o.w
import ua.gov.lanrodex.models.experience.ExperienceResponse

/**
 * Stores the loaded experience on the view model or shows the server error.
 */
class ExperienceResponseObserver(private val viewModel:ExperienceViewModel) : a_2<w<*>>() {
	override fun a(response: w<*>?) {
		// A null response throws here rather than reaching the error branch.
		if (response!!.a()) {
			viewModel.experience = response.b as ExperienceResponse?
			AppLogger.logValues(this, ("Received insurance quantity " + viewModel.experience?.getItems()?.size))
		} else {
			ClaimStorage.showResponseError(viewModel.view, response)
		}
		// hideProgress then showProgress leaves the indicator in whatever state that final
		// showProgress call sets.
		viewModel.view?.hideProgress()
		viewModel.view?.showProgress()
	}
	override fun a(e: Throwable) {
		AppLogger.log(viewModel, "OnError $e")
		ClaimStorage.handleSocketTimeout(e, viewModel.view)
		// Opposite order to the success path, so this ends on hideProgress.
		viewModel.view?.showProgress()
		viewModel.view?.hideProgress()
	}

}
