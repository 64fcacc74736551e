/*
 * Plays an intro video from a fixed URL in a VideoView with a MediaController attached. A progress
 * bar is visible from initView until the player reports that video rendering has started. The back
 * button pauses playback, sets a white background and finishes the activity. initView must run
 * before initData, because initData uses the fields it fills.
 */
package com.gartevik.sharecat.setup;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.BaseActivity;

public class VideoActvity extends BaseActivity {
    private VideoView videoView;
    private ProgressBar image_progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_layout);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        videoView = findViewById(R.id.rly_container);
        image_progressbar = findViewById(R.id.image_progressbar);
        // Shown before the path is set, covering the wait until the first frame renders.
        image_progressbar.setVisibility(View.VISIBLE);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            //返回
            @Override
            public void onClick(View v) {
                videoFinish();
            }
        });
    }

    @Override
    protected void initData() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The info listener is attached inside onPrepared, because that is where the
                // VideoView hands out its MediaPlayer.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            //video started,hide the progress bar
                            image_progressbar.setVisibility(View.GONE);
                        }
                        // Runs for every info event, not only rendering start, and returning true
                        // marks each event as handled.
                        videoView.setBackgroundColor(Color.TRANSPARENT);
                        return true;
                    }
                });
            }
        });
        // Calling start right after setting the path only asks for playback; VideoView begins
        // playing once preparation finishes.
        videoView.setVideoPath("https://media.example/app_intro.mp4");
        //让VideoView获取焦点
        videoView.requestFocus();
        //开始播放
        videoView.start();
        /*创建MediaController对象*/
        MediaController mediaController = new MediaController(this);
        //VideoView与MediaController建立关联
        videoView.setMediaController(mediaController);
    }

    /**
     * Called from the back button; the null check lets it finish the activity even if videoView
     * was not found in the layout.
     */
    private void videoFinish() {
        if (videoView != null) {
            videoView.pause();
            videoView.setBackgroundColor(Color.WHITE);
        }
        finish();
    }

}
