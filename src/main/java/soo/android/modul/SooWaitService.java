package soo.android.modul;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The module's background service; the paint screen stops it when it starts. It offers no binding.
 */
public class SooWaitService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
