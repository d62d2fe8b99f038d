package app.insurance.experience

import app.core.main.state.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.experience.ExperienceResponse

/**
 * Stores the loaded experience on the view model or shows the server error.
 */
class ExperienceResponseObserver(private val viewModel:ExperienceViewModel) : DisposableSingleObserver<Response<ExperienceResponse>>() {
	override fun onSuccess(response: Response<ExperienceResponse>) {
		if (response.isSuccessful) {
			viewModel.experience = response.body()
			AppLogger.logValues(this, ("Received insurance quantity " + viewModel.experience?.items?.size))
		} else {
			AppUtils.showResponseError(viewModel.view, response)
		}
		// The loader is hidden and the view redrawn from the view model, on success and on failure
		// alike.
		viewModel.view?.hideProgress()
		viewModel.view?.release()
	}
	override fun onError(e: Throwable) {
		AppLogger.log(viewModel, "OnError $e")
		AppUtils.handleSocketTimeout(e, viewModel.view)
		// Same ending as the success path, so the loader never stays on after an error.
		viewModel.view?.hideProgress()
		viewModel.view?.release()
	}

}
