package app.claim.state

/**
 * Single callback carrying username, password, context and authId, all as strings.
 */
interface DownloadListener {
    fun onAuthResult(username: String, password: String, context: String, authId: String)
}
