/*
 * Contract for writing one log line under a given tag.
 */
package app.claim.state

interface Logger2 {

    fun log(tag: String, log: String)
}
