/*
 * Each start request creates a new MyLocationBase and asks it once for a location. Only the
 * detailed callback is used, and a fix without details is dropped. onBind returns null, so the
 * service can be started but not bound.
 */
package com.zennolin.ecar.android.utils.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zennolin.ecar.android.location.MyLocationBase;
import com.zennolin.ecar.android.location.NetworkLocation;
import com.zennolin.ecar.android.model.dal.UserService;

/**
 * 后台定位: each fix is saved by UserService, which sends the
 * "com.zennolin.ecar.android.service.loc" broadcast that LocationReceiver reads.
 */
public class locService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new MyLocationBase(this, new NetworkLocation.LocationCallback() {

			@Override
			public void locationChanged(double lat, double lng, String loc) {
			}

			@Override
			public void locationDataArrived(double lat, double lng, String loc, float radius, float degree,
					String[] detailsArr) {
				if (detailsArr != null) {
					new UserService(locService.this, null).refreshCurrentLocation(lat, lng, loc, detailsArr);
				}
			}
		}).getLocation();
		// The system does not restart the service after its process is killed; a new start request
		// is needed.
		return START_NOT_STICKY;
	}
}
