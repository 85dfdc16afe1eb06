/*
 * Base activity that asks for the storage and fine-location permissions. A subclass calls
 * checkFilePermissions. The generated dispatcher then either runs initFilePermissions at once or
 * asks the user first, and the answer comes back through onRequestPermissionsResult.
 */
package com.evnedor.wificam.ui.activity;

import android.Manifest;
import android.app.Activity;

import androidx.annotation.NonNull;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BasePermissionsActivity  extends Activity {
	@NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION})
	void initFilePermissions() {}

	protected void checkFilePermissions(){
		BasePermissionsActivityPermissionsDispatcher.initFilePermissionsWithPermissionCheck(BasePermissionsActivity.this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull  int[] grantResults){
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		// The result must be passed on, because otherwise initFilePermissions would never run
		// after the user grants the request.
		BasePermissionsActivityPermissionsDispatcher.onRequestPermissionsResult(BasePermissionsActivity.this,requestCode,grantResults);
	}
}
