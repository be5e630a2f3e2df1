// Stand-in for the AAI SDK's listeners, through which the recognizer reports results and states.
package com.tencent.aai.listener

import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult

interface AudioRecognizeResultListener {
    fun onSliceSuccess(request: AudioRecognizeRequest, result: AudioRecognizeResult, seq: Int)
    fun onSegmentSuccess(request: AudioRecognizeRequest, result: AudioRecognizeResult, seq: Int)
    fun onSuccess(request: AudioRecognizeRequest, text: String)
    fun onFailure(
        request: AudioRecognizeRequest,
        clientException: ClientException?,
        serverException: ServerException?,
        errorMessage: String,
    )
}

interface AudioRecognizeStateListener {
    fun onStartRecord(request: AudioRecognizeRequest)
    fun onStopRecord(request: AudioRecognizeRequest)
    fun onVoiceVolume(request: AudioRecognizeRequest, volume: Int)
    fun onVoiceDb(decibels: Float)
    fun onNextAudioData(shorts: ShortArray, length: Int)
    fun onSilentDetectTimeOut()
}
