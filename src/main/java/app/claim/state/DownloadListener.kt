package app.claim.state

/**
 * Asked to download one file: its display name, its id, its eaId and the sub-system it belongs to,
 * all as strings (empty when unknown).
 */
interface DownloadListener {
    fun startDownload(fileName: String, fileId: String, eaId: String, subSys: String)
}
