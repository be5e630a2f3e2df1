// Stand-in for React Native's bridge, which is native code for Android devices and can't run on the
// JVM: events emitted to JS wait, in order, in the context's queue for the JS side to read.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import java.util.concurrent.LinkedBlockingQueue

interface NativeModule {
    fun getName(): String
}

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
    open fun getConstants(): Map<String, Any?>? = null
}

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
    fun reject(code: String, message: String?, throwable: Throwable?)
}

annotation class ReactMethod

interface WritableMap {
    fun putString(key: String, value: String?)
    fun putInt(key: String, value: Int)
    fun putDouble(key: String, value: Double)
}

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = object : HashMap<String, Any?>(), WritableMap {
        override fun putString(key: String, value: String?) { put(key, value) }
        override fun putInt(key: String, value: Int) { put(key, value) }
        override fun putDouble(key: String, value: Double) { put(key, value) }
    }
}

open class ReactApplicationContext(base: Context) : ContextWrapper(base) {
    /** Each event emitted to JS: its name and its params. */
    val events = LinkedBlockingQueue<Pair<String, Any?>>()
    private val emitter = RCTDeviceEventEmitter { name, data -> events.put(name to data) }

    /**
     * Only RCTDeviceEventEmitter casts here, and other types throw; React Native returns any JS
     * module.
     */
    fun <T> getJSModule(type: Class<T>): T = type.cast(emitter)
}
