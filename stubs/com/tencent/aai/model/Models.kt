// Stand-in for the AAI SDK's request, configuration and result. The engine, filter and audio flow
// settings are the cloud service's and the real microphone's, which the stand-ins do not apply.
package com.tencent.aai.model

import com.tencent.aai.audio.data.AudioRecordDataSource

class AudioRecognizeRequest(val source: AudioRecordDataSource) {
    class Builder {
        private var source: AudioRecordDataSource? = null

        fun pcmAudioDataSource(source: AudioRecordDataSource) = apply { this.source = source }
        fun setEngineModelType(type: String) = this
        fun setFilterDirty(filter: Int) = this
        fun setFilterModal(filter: Int) = this
        fun setFilterPunc(filter: Int) = this
        fun setConvert_num_mode(mode: Int) = this
        fun setNeedvad(needVad: Int) = this
        fun build() = AudioRecognizeRequest(source!!)
    }
}

class AudioRecognizeConfiguration(val silentDetectTimeOut: Boolean, val minVolumeCallbackTime: Int) {
    class Builder {
        private var silentDetectTimeOut = false
        private var minVolumeCallbackTime = 80

        fun setSilentDetectTimeOut(on: Boolean) = apply { silentDetectTimeOut = on }
        fun audioFlowSilenceTimeOut(millis: Int) = this
        fun minVolumeCallbackTime(millis: Int) = apply { minVolumeCallbackTime = millis }
        fun build() = AudioRecognizeConfiguration(silentDetectTimeOut, minVolumeCallbackTime)
    }
}

class AudioRecognizeResult(val text: String)
