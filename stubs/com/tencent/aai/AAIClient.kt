// Stand-in for Tencent's AAI SDK client and its cloud recognizer, which can't be reached here: a
// worker records from the microphone stand-in, then answers from the transcript beside the audio.
package com.tencent.aai

import android.content.Context
import com.tencent.aai.auth.AbsCredentialProvider
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.model.AudioRecognizeConfiguration
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult
import java.io.File
import kotlin.concurrent.thread
import kotlin.math.log10
import kotlin.math.sqrt

class AAIClient(
    context: Context,
    appId: Int,
    projectId: Int,
    private val secretId: String?,
    private val credentialProvider: AbsCredentialProvider,
) {
    @Volatile private var stopped = false

    fun startAudioRecognize(
        request: AudioRecognizeRequest,
        resultListener: AudioRecognizeResultListener,
        stateListener: AudioRecognizeStateListener,
        configuration: AudioRecognizeConfiguration,
    ) {
        stopped = false
        thread {
            val source = request.source
            val audio = try {
                source.start()
            } catch (e: ClientException) {
                resultListener.onFailure(request, e, null, e.message!!)
                return@thread
            }
            stateListener.onStartRecord(request)
            val frame = ShortArray(configuration.minVolumeCallbackTime * 16)
            while (!stopped) {
                val count = source.read(frame)
                if (count == 0) break
                stateListener.onNextAudioData(frame, count)
                val rms = sqrt((0 until count).sumOf { frame[it].toDouble() * frame[it] } / count)
                stateListener.onVoiceVolume(request, (rms * 100 / Short.MAX_VALUE).toInt())
                stateListener.onVoiceDb(if (rms == 0.0) 0f else (20 * log10(rms)).toFloat())
                if (configuration.silentDetectTimeOut && rms == 0.0) {
                    stateListener.onSilentDetectTimeOut()
                    break
                }
            }
            source.stop()
            stateListener.onStopRecord(request)
            // The stub fails authentication only when the id or key is empty, and only after
            // recording, whereas the real service checks the credentials themselves.
            if (secretId.isNullOrEmpty() || credentialProvider.secretKey.isNullOrEmpty()) {
                val message = "authentication failed"
                resultListener.onFailure(request, null, ServerException(message), message)
                return@thread
            }
            val transcript = File("$audio.txt")
            val segments = if (transcript.exists()) transcript.readLines().map { it.trim() }.filter { it.isNotEmpty() } else listOf()
            segments.forEachIndexed { seq, line ->
                val words = line.split(Regex("\\s+"))
                for (n in 1..words.size) {
                    resultListener.onSliceSuccess(request, AudioRecognizeResult(words.take(n).joinToString(" ")), seq)
                }
                resultListener.onSegmentSuccess(request, AudioRecognizeResult(line), seq)
            }
            resultListener.onSuccess(request, segments.joinToString(" "))
        }
    }

    fun stopAudioRecognize() {
        stopped = true
    }
}
