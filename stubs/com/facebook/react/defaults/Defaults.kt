// Stand-in for React Native's default host classes: its bridge is native code for Android devices
// and can't run on the JVM.
package com.facebook.react.defaults

import android.app.Application
import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost

abstract class DefaultReactNativeHost(application: Application) : ReactNativeHost(application) {
    open val isNewArchEnabled: Boolean get() = false
    open val isHermesEnabled: Boolean? get() = null
}

object DefaultReactHost {
    /**
     * This returns an empty host, while React Native's builds a working one.
     */
    @JvmStatic
    fun getDefaultReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost =
        object : ReactHost {}
}
