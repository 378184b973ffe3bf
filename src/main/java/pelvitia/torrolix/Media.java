/*
 * Plays one video whose address arrives as the "video" string extra of the launching intent. It
 * uses a VideoView with standard media controls and a progress bar that is hidden once the player
 * is prepared. onCreate binds both views before calling startPlayer, which needs them. Playback is
 * stopped either from onBackPressed or from onDestroy through stopPlayer.
 */
package pelvitia.torrolix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class Media extends AppCompatActivity   {

	SharedPreferences sharedPreferences;
	private ProgressBar progressBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
		setContentView(R.layout.mediavideo);
		videos = (VideoView) findViewById(R.id.media);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		startPlayer();
	}

	private VideoView  videos;
	private final OnCompletionListener videoViewOnCompletionListener = new OnCompletionListener(){
		public void onCompletion (MediaPlayer mp) {
			Log.e("onCompletion(", "MediaPlayer.onCompletion()");
			Media.this.finish();
			TorroLixApplication.activityResumed();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlayer();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	private void startPlayer() {

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("VideoPlaying", true);
		editor.commit();

		Intent intent = getIntent();
		// The launching intent must carry extras with a "video" entry; getExtras() returns null
		// when none were put, and Uri.parse needs a non-null string.
		String videoPath = intent.getExtras().getString("video");

		videos.setVideoURI(Uri.parse(videoPath));
		MediaController mediaController=new MediaController(this);
		mediaController.setAnchorView(videos);
		videos.setMediaController(mediaController);

		videos.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

				progressBar.setVisibility(View.GONE);
			}
		});




		// start() can be called before preparation finishes; VideoView defers the real start until
		// the media is prepared, and the progress bar stays visible until then.
		videos.start();
		videos.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				Log.d("ERROR ==== ", String.valueOf(what));
				Log.d("ERROR ==== ", String.valueOf(extra));
				// Returning false leaves the error unhandled here, so VideoView falls back to its
				// own default error handling.
				return false;
			}
		});
	}


	private void stopPlayer() {

		TorroLixApplication.activityResumed();
		// The isPlaying check skips stopPlayback when back handling has already stopped the video
		// before onDestroy.
		if (videos.isPlaying()) {
			videos.stopPlayback();
		}

	}

	@Override
	public void onBackPressed() {

		 
		super.onBackPressed();
		try
		{
			// super.onBackPressed runs first and finishes the activity; the stop and suspend that
			// follow are best-effort, and any exception they throw is ignored.
			if ( (videos != null) && (videos.isPlaying()) ) {
				Log.d("TAG------->", "player is running");
				videos.stopPlayback(); 
				Log.d("Tag------->", "player is stopped");
				videos.suspend();
				Log.d("TAG------->", "player is released");
			}
		}catch (Exception e){  }



	}




}
