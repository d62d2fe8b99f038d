package app.claim.state

/**
 * Reports how writing a PDF ended. The names are the callers' own: onStart is called once the file
 * is written (success), onFinish when it could not be written (failure).
 */
interface ProgressListener {
    fun onStart()
    fun onFinish()
}
