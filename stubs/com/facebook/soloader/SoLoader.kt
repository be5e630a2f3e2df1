// Stand-in for SoLoader: on the JVM there is no native React Native library to load.
package com.facebook.soloader

import android.content.Context

interface ExternalSoMapping

object SoLoader {
    /**
     * This does nothing, while SoLoader's init sets up native library loading.
     */
    @JvmStatic
    fun init(context: Context, mapping: ExternalSoMapping) {}
}
