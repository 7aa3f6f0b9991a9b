/*
 * Animates a loading label on a background thread by cycling the text with zero to three trailing
 * dots every 400 ms. Each step is pushed to the dashboard fragment while it is attached, until
 * stopThread sets the flag.
 */
package com.brinerio.emarketplace

class LoadingTextViewThread(private val text: String) : Thread() {
    /**
     * Volatile, so the loop sees the flag set by stopThread from another thread; it is checked
     * only after each full four-step cycle, so stopping can take up to about 1.6 s.
     */
    @Volatile
    private var isInteruptionOcuured = false

    override fun run() {
        // An interrupt during sleep raises InterruptedException, which is caught below and also
        // ends the thread.
        try {
            while (!isInteruptionOcuured) {
                for (i in 0..3) {
                    when (i) {
                        0 -> sendTextToUI(text)
                        1 -> sendTextToUI("$text.")
                        2 -> sendTextToUI("$text..")
                        3 -> sendTextToUI("$text...")
                    }
                    sleep(400)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun sendTextToUI(statusText: String) {
        val fragmentInstance = CreatorDashboardFragment.getFragmentInstance()
        if (fragmentInstance != null && fragmentInstance.isAdded) {
            fragmentInstance.setTextToLoading(statusText)
        }
    }

    fun stopThread() {
        isInteruptionOcuured = true
    }

}
