package com.belvarel.app.ui;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belvarel.app.BaseActivity;

/**
 * Plays the video whose Uri is the intent's data, with play/pause controls.
 */
public class VideoViewerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(getIntent().getData());
		videoView.start();
	}
}
