// Stand-in for the AAI SDK's microphone: 16-bit little-endian mono 16 kHz PCM from the file that
// the system property aai.audio names, delivered in real time.
package com.tencent.aai.audio.data

import com.tencent.aai.exception.ClientException
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AudioRecordDataSource(isSaveAudioRecordFiles: Boolean) {
    private var input: InputStream? = null

    /** Opens the audio and returns its file. */
    fun start(): File {
        val path = System.getProperty("aai.audio") ?: throw ClientException("no audio: aai.audio is not set")
        val file = File(path)
        if (!file.isFile) throw ClientException("no audio file: $path")
        input = file.inputStream().buffered()
        return file
    }

    /** Fills frame with the next samples, waiting as long as they last; 0 at the end. */
    fun read(frame: ShortArray): Int {
        val bytes = ByteArray(frame.size * 2)
        val count = input!!.readNBytes(bytes, 0, bytes.size) / 2
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(frame, 0, count)
        Thread.sleep(count / 16L)
        return count
    }

    fun stop() {
        input?.close()
    }
}
