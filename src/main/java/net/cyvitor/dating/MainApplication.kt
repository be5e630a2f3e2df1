/*
 * Sets up the Android application process for React Native on top of a push-notification base
 * class. The host adds two app modules to the autolinked packages, reads the JS bundle from the
 * path UpdateContext returns and turns developer support off. Each read of reactHost builds from
 * that host through getDefaultReactHost. onCreate runs the base setup and then starts SoLoader.
 */
package net.cyvitor.dating

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.tencent.qcloud.rntimpush.TencentCloudPushApplication
import cn.reactnative.modules.update.UpdateContext
import net.cyvitor.dating.modules.RNConfigPackage
import net.cyvitor.dating.modules.asr.ASRPackage

class MainApplication : TencentCloudPushApplication(), ReactApplication {

    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
            private var newArchEnabled: Boolean = false
            private val hermesEnabled: Boolean = true

            override fun getPackages(): List<ReactPackage> =
                PackageList(this).packages.apply {
                  add(ASRPackage())
                  add(RNConfigPackage())
                }

            override fun getJSMainModuleName(): String = "index"

            // The JS bundle location is resolved by the hot-update module.
            override fun getJSBundleFile(): String {
              return UpdateContext.getBundleUrl(this@MainApplication)
            }

            // Always false, so JS loads from getJSBundleFile rather than a development server.
            override fun getUseDeveloperSupport(): Boolean {
              return false
            }


            // newArchEnabled is never reassigned here, so this stays false.
            override val isNewArchEnabled: Boolean
              get() = newArchEnabled

            override val isHermesEnabled: Boolean
              get() = hermesEnabled

        }

  override val reactHost: ReactHost
    get() = getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
      super.onCreate()
      // The merged mapping lets SoLoader resolve libraries packed into merged native files.
      SoLoader.init(this, OpenSourceMergedSoMapping)
  }

}
