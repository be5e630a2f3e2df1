// Small replacement of the react-native-update hot-update client's bundle lookup: the installed
// update when there is one, else the bundle packaged with the app.
package cn.reactnative.modules.update

import android.content.Context
import java.io.File

object UpdateContext {
    @JvmStatic
    fun getBundleUrl(context: Context): String {
        val update = File(context.filesDir, "_update/index.bundlejs")
        return if (update.exists()) update.path else "assets://index.android.bundle"
    }
}
