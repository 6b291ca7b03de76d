/*
 * Logs when each utterance starts, finishes or fails, tagged TTS and showing the utterance id.
 */
package com.pridenix.echodot.feature.translate

import android.speech.tts.UtteranceProgressListener
import android.util.Log

/**
 * Logs the progress of the translations that are spoken.
 */
class InitTtsProgressListener : UtteranceProgressListener() {

    override fun onStart(utteranceId: String?) {
        Log.d("TTS", "start $utteranceId")
    }

    override fun onDone(utteranceId: String?) {
        Log.d("TTS", "done $utteranceId")
    }

    /**
     * Abstract in UtteranceProgressListener, so it must be overridden even though it is
     * deprecated.
     */
    @Deprecated("Deprecated in Java")
    override fun onError(utteranceId: String?) {
        Log.e("TTS", "error $utteranceId")
    }
}
