/*
 * Robolectric shadow whose one method always answers false, so every intent is handled as an
 * ordinary activity intent rather than a sandbox one.
 */
package com.cyvotec.qyxt.im;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Host set-up: LocalActivityManager asks this hidden class, which fails under Robolectric on SDK 35.
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
