/*
 * Builds a fresh map from the app's own PackageInfo on every getConstants call; RNConfigPackage
 * creates the module for each context.
 */
package net.cyvitor.dating.modules;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands JS the app's configuration, read from its package info, as the constants of RNConfig.
 */
public class RNConfigModule extends ReactContextBaseJavaModule {

    public RNConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNConfig";
    }

    @Override
    public Map<String, Object> getConstants() {
        ReactApplicationContext context = getReactApplicationContext();
        try {
            // Flags 0 request no optional sections of the record.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Map<String, Object> constants = new HashMap<>();
            constants.put("packageName", info.packageName);
            constants.put("versionName", info.versionName);
            // versionCode is an int and goes in boxed as an Integer, which MainApplicationTest
            // compares against 1.
            constants.put("versionCode", info.versionCode);
            return constants;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is rethrown unchecked because getConstants cannot declare the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
