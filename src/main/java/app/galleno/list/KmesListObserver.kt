/*
 * Handles the list request result. A successful response stores its body in the view model;
 * otherwise the response error is shown through the view.
 */
package app.galleno.list

import app.mobile.main.common.AppUtils
import app.logging.AppLogger
import io.reactivex.observers.DisposableSingleObserver
import retrofit2.Response
import ua.gov.lanrodex.models.kmes.KmesListResponse

class KmesListObserver(private val viewModel: KmesListViewModel): DisposableSingleObserver<Response<KmesListResponse>>() {
	override fun onSuccess(response: Response<KmesListResponse>) {
		if (response != null && response.isSuccessful) {
			// body() may be null, so response can stay null even after a success.
			viewModel.response = response.body()
		} else {
			AppUtils.showResponseError(viewModel.view, response)
		}
		// Takes the loader down after either branch, then lets the view fill the list.
		viewModel.view?.hideProgress()
		viewModel.view?.release()
	}

	override fun onError(e: Throwable) {
		viewModel.view?.hideProgress()
		viewModel.view?.release()
		AppLogger.log(viewModel, "OnError $e")
		// The view model's response is left untouched here, so after a fresh attach the view finds
		// null.
		AppUtils.handleSocketTimeout(e, viewModel.view)
	}

}
