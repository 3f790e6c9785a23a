// Stand-in for Anko's doAsync (Anko is not served by the registries here): runs the block on a background thread.
package org.jetbrains.anko

/**
 * Unlike Anko's, returns no Future and starts a new thread each call.
 */
fun <T> T.doAsync(task: T.() -> Unit) {
    Thread { task() }.start()
}
