/*
 * Removes one permission from the app's shadow PackageInfo so that later permission checks treat
 * it as never requested. requestedPermissions and requestedPermissionsFlags are parallel arrays,
 * so both are rebuilt without the same index.
 */
package com.cocos.analytics.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Takes a permission that the manifest grants away from the app under test. */
final class Permissions {
	static void revoke(final Context context, final String permission) {
		PackageInfo info = shadowOf(context.getPackageManager())
				.getInternalMutablePackageInfo(context.getPackageName());
		List<String> kept = new ArrayList<>(Arrays.asList(info.requestedPermissions));
		int index = kept.indexOf(permission);
		// indexOf returns -1 for a permission that is absent or already removed, and remove(-1)
		// throws. Each permission can therefore be revoked only once per test.
		kept.remove(index);
		int[] flags = new int[kept.size()];
		// Copies every flag except the one at the removed index. For example, removing index 1 of
		// three keeps flags 0 and 2 in order.
		for (int i = 0, j = 0; i < info.requestedPermissionsFlags.length; i++) {
			if (i != index) {
				flags[j++] = info.requestedPermissionsFlags[i];
			}
		}
		info.requestedPermissions = kept.toArray(new String[0]);
		info.requestedPermissionsFlags = flags;
	}
}
