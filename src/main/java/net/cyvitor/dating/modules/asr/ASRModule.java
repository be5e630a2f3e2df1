/*
 * Bridges a speech recognition client (AAIClient) to React Native JavaScript, using promises for
 * commands and device events for results. initialize stores a client in a field, and
 * startRecognize reads that field later, so initialize must resolve first or the start is rejected
 * with CLIENT_NULL. startRecognize builds a request, two listener objects and a configuration,
 * then starts recognition on a new thread. The listeners turn SDK callbacks into the events
 * "onRecognizeResult", "onRecognizeStatus", "onVoiceVolume" and "onVoiceDb". The volatile
 * isRecognizing flag is shared by the bridge thread, the worker thread and the callbacks, and it
 * gates both startRecognize and stopRecognize.
 */
package net.cyvitor.dating.modules.asr;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

public class ASRModule extends ReactContextBaseJavaModule {

    private static final String TAG = "ASRModule";
    private static final String MODULE_NAME = "ASRModule";
    
    /**
     * Stays null until initialize succeeds, and each initialize call replaces it; the worker
     * thread and stopRecognize both read it.
     */
    private AAIClient aaiClient;
    /**
     * Volatile so that writes from the worker thread and SDK callbacks are seen by checks on the
     * bridge thread. It is set true just before the worker starts. It is cleared on a final
     * result, on a failure callback, on a start exception, on a null client and after a successful
     * stop.
     */
    private volatile boolean isRecognizing = false;

    public ASRModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this string in NativeModules, so changing it breaks
        // the lookup there.
        return MODULE_NAME;
    }
    
    /**
     * 发送事件到JS层
     */
    private void sendEvent(String eventName, WritableMap params) {
        // Every JavaScript subscriber to eventName receives params; a map passed here is consumed
        // and must not be emitted a second time.
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * 初始化语音识别服务
     * 
     * @param appId 应用ID
     * @param secretId SecretId
     * @param secretKey SecretKey
     * @param promise Promise对象
     */
    @ReactMethod
    public void initialize(int appId, String secretId, String secretKey, Promise promise) {
        try {
            // appId and secretId go straight to the client, while secretKey is wrapped in a
            // LocalCredentialProvider.
            aaiClient = new AAIClient(
                getReactApplicationContext(), 
                appId, 
                0, 
                secretId, 
                new LocalCredentialProvider(secretKey)
            );
            
            // Resolves as soon as the constructor returns; nothing shown contacts the service at
            // this point.
            promise.resolve(true);
        } catch (Exception e) {
            Log.e(TAG, "初始化时发生未知错误: " + e.getMessage());
            promise.reject("UNKNOWN_ERROR", e.getMessage(), e);
        }
    }
    
    /**
     * 开始语音识别
     * 
     * @param engineModelType 引擎模型类型
     * @param filterDirty 是否过滤脏词
     * @param filterModal 是否过滤语气词
     * @param filterPunc 是否过滤标点符号
     * @param convertNumMode 数字转换模式
     * @param needVad 是否需要VAD
     * @param silentDetectTimeOut 是否允许静音自动超时
     * @param audioFlowSilenceTimeOut 无音频流超时的时长
     * @param promise Promise对象
     */
    @ReactMethod
    public void startRecognize(
            String engineModelType, 
            int filterDirty, 
            int filterModal, 
            int filterPunc, 
            int convertNumMode, 
            int needVad, 
            boolean silentDetectTimeOut, 
            int audioFlowSilenceTimeOut,
            final Promise promise) {
        
        // Rejects a second start while one is running, but the flag is only set further down,
        // after the request, listeners and configuration are built.
        if (isRecognizing) {
            promise.reject("ALREADY_RECOGNIZING", "语音识别已经在进行中");
            return;
        }
        
        // This catch covers only the builders and listener setup and reports REQUEST_ERROR; errors
        // from starting recognition occur on the worker thread and are reported there as
        // START_ERROR.
        try {
            // 创建识别请求
            final AudioRecognizeRequest request = new AudioRecognizeRequest.Builder()
                    .pcmAudioDataSource(new AudioRecordDataSource(false))
                    .setEngineModelType(engineModelType)
                    .setFilterDirty(filterDirty)
                    .setFilterModal(filterModal)
                    .setFilterPunc(filterPunc)
                    .setConvert_num_mode(convertNumMode)
                    .setNeedvad(needVad)
                    .build();
            
            // 创建监听器
            final AudioRecognizeResultListener resultListener = new AudioRecognizeResultListener() {
                @Override
                public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
                    Log.d(TAG, "onSLiceSuccess: " + result.getText());
                    WritableMap params = Arguments.createMap();
                    params.putString("type", "slice");
                    params.putString("text", result.getText());
                    params.putInt("seq", seq);
                    sendEvent("onRecognizeResult", params);
                }
                
                @Override
                public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
                    Log.d(TAG, "onSegmentSuccess: " + result.getText());
                    WritableMap params = Arguments.createMap();
                    params.putString("type", "segment");
                    params.putString("text", result.getText());
                    params.putInt("seq", seq);
                    sendEvent("onRecognizeResult", params);
                }
                
                @Override
                public void onSuccess(AudioRecognizeRequest request, String text) {
                    Log.d(TAG, "onSuccess: " + text);
                    WritableMap params = Arguments.createMap();
                    params.putString("type", "final");
                    params.putString("text", text);
                    isRecognizing = false;
                    sendEvent("onRecognizeResult", params);
                }
                
                @Override
                public void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException, String errorMessage) {
                    Log.d(TAG, "onFailure: " + (clientException != null ? clientException.getMessage() : null));
                    WritableMap params = Arguments.createMap();
                    params.putString("type", "error");
                    // If both exceptions are present, only the client message is sent; if neither
                    // is present, the fixed unknown-error text is sent.
                    if (clientException != null) {
                        params.putString("error", "客户端错误: " + clientException.getMessage());
                    } else if (serverException != null) {
                        params.putString("error", "服务端错误: " + serverException.getMessage());
                    } else {
                        params.putString("error", "未知错误");
                    }
                    // Cleared before emitting, for the same reason as in onSuccess.
                    isRecognizing = false;
                    sendEvent("onRecognizeResult", params);
                }
            };
            
            final AudioRecognizeStateListener stateListener = new AudioRecognizeStateListener() {
                // Every state callback here that emits uses the "onRecognizeStatus" event, told
                // apart by its status field: started, stopped, volumeChanged, dbChanged or
                // silentDetectTimeOut.
                @Override
                public void onStartRecord(AudioRecognizeRequest request) {
                    Log.d(TAG, "onStartRecord");
                    WritableMap params = Arguments.createMap();
                    params.putString("status", "started");
                    sendEvent("onRecognizeStatus", params);
                }
                
                @Override
                public void onStopRecord(AudioRecognizeRequest request) {
                    Log.d(TAG, "onStopRecord");
                    WritableMap params = Arguments.createMap();
                    params.putString("status", "stopped");
                    sendEvent("onRecognizeStatus", params);
                }
                
                @Override
                public void onVoiceVolume(AudioRecognizeRequest request, int volume) {
                    Log.d(TAG, "onVoiceVolume: " + volume);
                    WritableMap params = Arguments.createMap();
                    params.putString("status", "volumeChanged");
                    params.putInt("volume", volume);
                    sendEvent("onRecognizeStatus", params);
                    
                    // 单独发送音量事件
                    WritableMap volumeParams = Arguments.createMap();
                    volumeParams.putInt("volume", volume);
                    sendEvent("onVoiceVolume", volumeParams);
                }
                
                @Override
                public void onVoiceDb(float decibels) {
                    Log.d(TAG, "onVoiceDb: " + decibels);
                    WritableMap params = Arguments.createMap();
                    params.putString("status", "dbChanged");
                    // The float is widened to a double, because WritableMap has no float setter.
                    params.putDouble("db", decibels);
                    sendEvent("onRecognizeStatus", params);
                    
                    // 单独发送分贝事件
                    WritableMap dbParams = Arguments.createMap();
                    dbParams.putDouble("db", decibels);
                    sendEvent("onVoiceDb", dbParams);
                }
                
                @Override
                public void onNextAudioData(short[] shorts, int length) {
                    Log.d(TAG, "onNextAudioData: " + shorts.length + " " + length);
                }
                
                @Override
                public void onSilentDetectTimeOut() {
                    Log.d(TAG, "onSilentDetectTimeOut");
                    WritableMap params = Arguments.createMap();
                    params.putString("status", "silentDetectTimeOut");
                    sendEvent("onRecognizeStatus", params);
                }
            };
            
            // 配置参数
            final AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration.Builder()
                    .setSilentDetectTimeOut(silentDetectTimeOut)
                    .audioFlowSilenceTimeOut(audioFlowSilenceTimeOut)
                    .minVolumeCallbackTime(80)
                    .build();
            
            // 在新线程中开始识别
            isRecognizing = true;
            // The bridge call returns at once, and the promise is settled from this thread after
            // startAudioRecognize returns or throws. aaiClient is read only when the thread runs,
            // so a missing client is found here, after the flag has already been set.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (aaiClient != null) {
                        try {
                            // The flag was set before this thread started, and is cleared again on
                            // exception so a later startRecognize is not blocked by a start that
                            // failed.
                            aaiClient.startAudioRecognize(request, resultListener, stateListener, configuration);
                            // Resolving means only that the start call returned; results and
                            // errors arrive later as events.
                            promise.resolve(true);
                        } catch (Exception e) {
                            isRecognizing = false;
                            Log.e(TAG, "启动识别失败: " + e.getMessage());
                            promise.reject("START_ERROR", e.getMessage(), e);
                        }
                    } else {
                        // Cleared so that a later startRecognize, after initialize, is accepted.
                        isRecognizing = false;
                        promise.reject("CLIENT_NULL", "语音识别客户端未初始化");
                    }
                }
            }).start();
            
        } catch (Exception e) {
            Log.e(TAG, "创建识别请求失败: " + e.getMessage());
            promise.reject("REQUEST_ERROR", e.getMessage(), e);
        }
    }
    
    /**
     * 停止语音识别
     * 
     * @param promise Promise对象
     */
    @ReactMethod
    public void stopRecognize(Promise promise) {
        // This check also rejects a stop after onSuccess or onFailure has already cleared the
        // flag, since the session has ended.
        if (!isRecognizing) {
            promise.reject("NOT_RECOGNIZING", "没有正在进行的语音识别");
            return;
        }
        
        try {
            if (aaiClient != null) {
                // The flag is cleared only after stopAudioRecognize returns normally; if it
                // throws, the flag stays true and the promise rejects with STOP_ERROR.
                aaiClient.stopAudioRecognize();
                isRecognizing = false;
                promise.resolve(true);
            } else {
                promise.reject("CLIENT_NULL", "语音识别客户端未初始化");
            }
        } catch (Exception e) {
            Log.e(TAG, "停止识别失败: " + e.getMessage());
            promise.reject("STOP_ERROR", e.getMessage(), e);
        }
    }
    
    /**
     * 添加事件监听器（空实现）
     * 
     * @param eventName 事件名称
     */
    @ReactMethod
    public void addListener(String eventName) {
    }
    
    /**
     * 移除事件监听器（空实现）
     * 
     * @param count 需要移除的监听器数量
     */
    @ReactMethod
    public void removeListeners(Integer count) {
    }
}
