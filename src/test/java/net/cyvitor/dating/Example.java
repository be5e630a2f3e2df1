/*
 * Acts as the app's JS side under Robolectric: it takes MainApplication's host, builds its modules
 * with modules(), prints RNConfig's constants, then drives ASRModule with credentials from system
 * properties. After starting recognition it blocks on the context's event queue and prints each
 * event until one with type final or error arrives, and only then stops. Printed stands in for
 * each JS promise by printing how it settled. MainApplicationTest reuses modules().
 */
package net.cyvitor.dating;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import net.cyvitor.dating.modules.asr.ASRModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: does React Native's part, loading the app and calling its modules as JS would. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws InterruptedException {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactNativeHost host = app.getReactNativeHost();
        System.out.println("JS main module: " + host.getJSMainModuleName() + ", bundle: " + host.getJSBundleFile());
        ReactApplicationContext context = new ReactApplicationContext(app);
        Map<String, NativeModule> modules = modules(host, context);
        System.out.println("RNConfig: " + ((ReactContextBaseJavaModule) modules.get("RNConfig")).getConstants());

        ASRModule asr = (ASRModule) modules.get("ASRModule");
        // Integer.getInteger gives 0 when asr.appId is unset or not a number, and the two secret
        // properties are null when unset.
        asr.initialize(Integer.getInteger("asr.appId", 0), System.getProperty("asr.secretId"),
                System.getProperty("asr.secretKey"), new Printed("initialize"));
        asr.startRecognize("16k_zh", 0, 0, 0, 1, 0, false, 5000, new Printed("startRecognize"));
        Object type;
        do {
            // take blocks with no timeout, so the loop hangs if neither a final nor an error event
            // ever comes.
            Pair<String, Object> event = context.getEvents().take();
            System.out.println(event.getFirst() + " " + event.getSecond());
            type = ((Map<?, ?>) event.getSecond()).get("type");
        } while (!"final".equals(type) && !"error".equals(type));
        asr.stopRecognize(new Printed("stopRecognize"));
    }

    /** The native modules of the host's packages, by name, as React Native collects them. */
    static Map<String, NativeModule> modules(ReactNativeHost host, ReactApplicationContext context) {
        Map<String, NativeModule> modules = new HashMap<>();
        for (ReactPackage reactPackage : host.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // A later module with the same name replaces an earlier one.
                modules.put(module.getName(), module);
            }
        }
        return modules;
    }

    private static class Printed implements Promise {
        private final String call;

        Printed(String call) {
            this.call = call;
        }

        public void resolve(Object value) { System.out.println(call + " resolved " + value); }
        public void reject(String code, String message) { System.out.println(call + " rejected " + code + ": " + message); }
        /**
         * The throwable is dropped, so only the code and message are printed.
         */
        public void reject(String code, String message, Throwable throwable) { reject(code, message); }
    }
}
