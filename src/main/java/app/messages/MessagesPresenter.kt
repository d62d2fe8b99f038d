/*
 * Loads messages, merges in strong-auth items and keeps the result, newest first, in messageItems.
 * The request runs on the io scheduler and its callbacks run on the main thread, so the view calls
 * happen there. A failed response or an error leaves messageItems as it was, and attach resets it
 * to null.
 */
package app.messages

import app.appeal.state.AppUtils
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.logging.AppLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import ua.gov.lanrodex.App
import ua.gov.lanrodex.models.messages.MessageItem
import ua.gov.lanrodex.models.messages.MessageResponse

class MessagesPresenter : Presenter<ViewContract>() {
    /**
     * Null after attach and until a successful load with a non-null messages list.
     */
    var messageItems: List<MessageItem?>? = null

    /**
     * showProgress runs at the start. Both the success path and the error path end with release
     * and then hideProgress.
     */
    fun loadMessages(withStrongAuth: Boolean) {
        view?.showProgress()
        App.dagger.createStorage().getMessages(withStrongAuth).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableSingleObserver<Response<MessageResponse>>() {
                override fun onSuccess(response: Response<MessageResponse>) {
                    val w1 = response
                    if (w1.isSuccessful) {
                        // w2 and body are the same response body.
                        val w2 = w1.body()
                        val messageItemList = w2?.messages
                        val body = w1.body()
                        // Each strong item becomes a MessageItem whose id is ntmId.hashCode() (0
                        // for a null ntmId) and whose status is "R", so the adapter shows it as
                        // read, with no mark-as-read click.
                        val items = body?.strongItems
                        // Strong items are appended to the regular messages
                        val list = items?.map { next ->
                            MessageItem(
                                next?.ntmText,
                                next?.ntmId.hashCode(),
                                "R",
                                next?.ntmRegisterDt
                            )
                        }
                        // When messages is null, the converted strong items are dropped and
                        // messageItems becomes null below.
                        if (list != null && messageItemList != null) {
                            // addAll changes the list from the response body in place. The sort
                            // then copies it in ascending order with null dates first, and
                            // reversing puts the dates "b", "a" and null in the order "b", "a",
                            // null.
                            messageItemList.addAll(list)
                        }
                        // Sorted by registration date in descending order
                        this@MessagesPresenter.messageItems =
                            if (messageItemList != null) messageItemList.sortedWith(
                                MessageDateComparator<MessageItem?>()
                            ).reversed() else null
                        AppLogger.logValues(
                            this,
                            StringBuilder("Received messages quantity ")
                                .append(this@MessagesPresenter.messageItems?.size).toString()
                        )
                    } else {
                        AppUtils.helper.showResponseError(this@MessagesPresenter.view, w1)
                    }
                    this@MessagesPresenter.view?.release()
                    this@MessagesPresenter.view?.hideProgress()
                }

                override fun onError(e: Throwable) {
                    AppUtils.helper.handleSocketTimeout(e, this@MessagesPresenter.view)
                    AppLogger.logValues(
                        this@MessagesPresenter,
                        "OnError $e"
                    )
                    this@MessagesPresenter.view?.release()
                    this@MessagesPresenter.view?.hideProgress()
                }
            })
    }

    override fun attach() {
        // After this, messageItems stays null until loadMessages succeeds again.
        messageItems = null
    }
}
