package app.claim.state

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.claim.ui2.ViewContract
import app.logging.AppLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.models.appeals.AppealItem
import ua.gov.lanrodex.models.appeals.AppealType
import ua.gov.lanrodex.models.messages.MessageItem

/**
 * Actions on the items of appeals, documents, employment history and messages: downloading an
 * attached file and marking an item as read. Callers ask for the storage permission before they
 * call downloadAppealFile.
 */
class AppealActions {

    /**
     * Streams the file off the main thread (GET PensFileAttach?id&eaId for the pension case "EPP",
     * GET AppealAttach/{id} for the others), saves it under its name in the downloads folder and
     * opens it through the FileProvider. The loader is shown while it runs; the result consumers
     * hide it and report a failure on the view.
     */
    fun downloadAppealFile(
        fileName: String,
        fileId: String,
        eaId: String,
        subSys: String,
        activity: AppCompatActivity,
        view: ViewContract?
    ) {
        // Without a view there is nowhere to report to, so nothing is started.
        val listener = view ?: run {
            AppLogger.logValues(this, "Download of $fileName skipped: no view")
            return
        }
        AppLogger.logValues(this, "Download file $fileId ($subSys)")
        // Shown before the request starts; the consumers hide it.
        listener.showProgress()
        val api = App.dagger.createStorage()
        // The subsystem is compared with the enum's name, for example "EPP".
        val request = if (subSys == AppealType.EPP.toString()) {
            api.attachPensFile(fileId, eaId)
        } else {
            api.attachAppealFile(fileId)
        }
        // subscribeOn puts the request and the mapper's stream on an IO thread; observeOn runs the
        // consumers on the main thread, where they touch views.
        request
            .subscribeOn(Schedulers.io())
            .flatMap(KmesDownloadMapper(this, fileName, listener))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                KmesSaveConsumer(this, listener, activity, fileName),
                KmesErrorConsumer(this, listener, fileName)
            )
    }

    /**
     * Tells the server (POST R4V with Id and Subsys) that the item was viewed. Once the server has
     * taken it, the appeal or message is set to read ("R") and its row redrawn.
     */
    fun markAsRead(
        id: Int,
        subSys: String,
        adapter: RecyclerView.Adapter<*>,
        position: Int,
        item: AppealItem?,
        message: MessageItem? = null
    ) {
        val body = HashMap<String, String>()
        // The body is a map of strings, so the id goes as text.
        body["Id"] = id.toString()
        body["Subsys"] = subSys
        App.dagger.createStorage().submitBadge(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<Response<Void>>() {
                override fun onSuccess(response: Response<Void>) {
                    if (response.isSuccessful) {
                        // Only the non-null one of the two is changed.
                        item?.viewStatus = "R"
                        message?.viewStatus = "R"
                        // Checked against the current count, since the list may have changed while
                        // the request ran.
                        if (position >= 0 && position < adapter.itemCount) {
                            adapter.notifyItemChanged(position)
                        }
                    } else {
                        // On failure it is only logged; the item keeps its old status.
                        AppLogger.logValues(this@AppealActions, "Mark as read $subSys $id failed: ${response.code()}")
                    }
                }

                override fun onError(e: Throwable) {
                    AppLogger.logValues(this@AppealActions, "Mark as read $subSys $id OnError $e")
                }
            })
    }
}
