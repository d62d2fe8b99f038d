package app.zalritor.watch

import app.logging.AppLogger

/**
 * Only hides progress and logs; the user sees no message.
 */
class DownloadErrorConsumer<T>(
    val presenter: ZalriTorPresenter
) : g.a.c.b_2<Any> {

    override fun a(value: Any?) {
        val e: Throwable = value as Throwable
        presenter.view?.showProgress()
        AppLogger.logValues(
            presenter, "Can't download Verification file. Subscribe Exception. " +
                    "${e.cause}. ${e.stackTrace}"
        )
    }
}
