// Stand-in for React Native's device event module: its bridge can't run on the JVM.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
    fun interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}
