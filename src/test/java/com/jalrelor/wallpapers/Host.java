package com.jalrelor.wallpapers;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a start under Robolectric: the SDK sandbox flag that LocalActivityManager
 * trips over at SDK 35 is turned off, then MainActivity is built as Android builds it.
 */
final class Host {
	static ActivityController<MainActivity> start() throws ClassNotFoundException {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS",
				Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (proxy, method, args) -> false));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}
}
