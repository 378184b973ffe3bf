/*
 * Starts another activity from a worker thread: each traitementDesDonnees call stores the context,
 * replaces the shared static progress dialog, builds the Intent off the main thread and posts
 * message 0 to the handler, which starts the activity without a transition. The context must be an
 * Activity because of the cast.
 */
package pelvitia.torrolix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class Chargement_activity {

	public static ProgressDialog progressDialog;
	private Context mContext;
	private Intent intent;
	/**
	 * Bound to the looper of the thread that creates this object; only message 0 does anything.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(0, 0);

			}

		}

	};

	public Chargement_activity() {
	}

	public void traitementDesDonnees(final Context context,
			final Class<?> cls) {
		mContext = context;

		progressDialog = new ProgressDialog(context);

		progressDialog.setMessage("Chargement en cours...");

		new Thread(new Runnable() {

			@Override
			public void run() {

				intent = new Intent(context, cls);
				handler.sendEmptyMessage(0);

			}

		}).start();

	}

	public void traitementDesDonnees(final Context context, final Class<?> cls,
			final HashMap<String, String> map) {

		mContext = context;

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Chargement en cours...");

		// Only this overload shows the dialog, and each map entry becomes a string extra.
		progressDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {

				intent = new Intent(context, cls);
				for (Map.Entry<String, String> ite : map.entrySet()) {
					intent.putExtra(ite.getKey(), ite.getValue().toString());
				}

				handler.sendEmptyMessage(0);

			}

		}).start();

	}

}
