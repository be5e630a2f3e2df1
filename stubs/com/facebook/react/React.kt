// Stand-in for React Native's host API: its bridge is native code for Android devices and can't run
// on the JVM, so only the members that the app calls are here.
package com.facebook.react

import android.app.Application
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
    val reactHost: ReactHost
}

interface ReactHost

abstract class ReactNativeHost(val application: Application) {
    abstract fun getPackages(): List<ReactPackage>
    abstract fun getJSMainModuleName(): String
    abstract fun getJSBundleFile(): String?
    abstract fun getUseDeveloperSupport(): Boolean
}

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

/** Autolinking's generated list: no npm package with native code is linked in this build. */
class PackageList(host: ReactNativeHost) {
    val packages: MutableList<ReactPackage> = ArrayList()
}
