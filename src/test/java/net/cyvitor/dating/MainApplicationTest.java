/*
 * Boots MainApplication under Robolectric and checks the host it builds: the modules collected
 * through Example.modules, the JS entry and bundle, the developer and engine flags, the react
 * host, and RNConfig's constants against the app's package name and version.
 */
package net.cyvitor.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.defaults.DefaultReactNativeHost;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsAndSetsUpTheReactNativeHost() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactNativeHost host = app.getReactNativeHost();
        Map<String, NativeModule> modules = Example.modules(host, new ReactApplicationContext(app));
        // Names key the map, so two means two distinct names: ASRModule and RNConfig, which is
        // read below.
        assertEquals(2, modules.size());
        assertTrue(modules.containsKey("ASRModule"));
        assertEquals("index", host.getJSMainModuleName());
        assertEquals("assets://index.android.bundle", host.getJSBundleFile());
        assertFalse(host.getUseDeveloperSupport());
        assertFalse(((DefaultReactNativeHost) host).isNewArchEnabled());
        // isHermesEnabled is a nullable Boolean, hence assertEquals with true rather than
        // assertTrue.
        assertEquals(true, ((DefaultReactNativeHost) host).isHermesEnabled());
        assertNotNull(app.getReactHost());

        Map<String, Object> config = new HashMap<>();
        config.put("packageName", "net.cyvitor.dating");
        config.put("versionName", "1.0");
        // This must be the Integer 1; a Long 1 would not equal the boxed int that RNConfigModule
        // stores.
        config.put("versionCode", 1);
        assertEquals(config, ((ReactContextBaseJavaModule) modules.get("RNConfig")).getConstants());
    }
}
