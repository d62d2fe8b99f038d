/*
 * Supplies threads for an executor, giving every thread the same fixed name.
 */
package app.auth.ecp

import java.util.concurrent.ThreadFactory

internal object BackgroundThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable, "my-background-thread")
    }
}
