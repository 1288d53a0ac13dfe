/*
 * Plays one media store video full screen and moves to the next row when it ends. onCreate wires
 * the controls, asks FloatingViewService to find the intent's file among the store rows, and then
 * calls play. play loads a row through FloatingViewService.get_video and then reads filename,
 * finalTime and mediaFile. Two main-thread loops run beside playback: updateSeekBarTime moves the
 * seek bar every 100 ms, and hideScreenControllsRunnable hides the controls 3000 ms after they
 * were shown. The resume position is written through PlaybackPreferences on completion (as 0),
 * when the pop-up is opened, and in onPause.
 */
package com.torvonex.vidplayerpro;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.torvonex.vidplayerpro.playback.TimeFormat;

/**
 * Full-screen player for the file in the "videofilename" extra. FloatingViewService drives this
 * object through MediaConstants.videoviewactivity, also after the screen is left, so the fields
 * it uses keep their names.
 */
public class VideoViewActivity extends Activity {
    static int oneTimeOnly = 0;
    /**
     * Holds the path and the resume point; onPause, the completion handler and the pop-up button
     * each write it back under its path.
     */
    PlaybackPosition mediaFile = new PlaybackPosition();
    /**
     * current is the 0-based media store row of the file playing, count the number of rows.
     */
    int current, count, video_column_index, duration_column_index;
    boolean videoLoaded, played;
    /**
     * Positions in ms, held as doubles; play makes finalTime the seek bar's maximum, and
     * timeElapsed is refreshed from the view every 100 ms.
     */
    double finalTime, timeElapsed;
    String filename, videoDisplayName, durations;
    Cursor videocursor;
    VideoView videoview;
    SeekBar seekbar_vplay, volumebar, brightbar;
    ImageView play_btn, pause_btn, playbutton, open_pop_up_video;
    View music_controls, rel_bar;
    TextView video_title, current_position, durationss, scroll_position;
    Handler durationHandler = new Handler();
    AudioManager audioManager;

    /**
     * Reschedules itself every 100 ms, so it keeps running until its callbacks are removed; play
     * removes it before posting it again, so repeated plays keep a single loop.
     */
    Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            timeElapsed = videoview.getCurrentPosition();
            seekbar_vplay.setProgress((int) timeElapsed);
            current_position.setText(TimeFormat.toFormattedTime((int) timeElapsed));
            durationHandler.postDelayed(this, 100);
        }
    };

    /**
     * Hides both control bars; play and a tap on the video post it 3000 ms after the controls are
     * shown.
     */
    Runnable hideScreenControllsRunnable = new Runnable() {
        public void run() {
            music_controls.setVisibility(View.GONE);
            rel_bar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the FloatingViewService calls below, which reach this object through this
        // field.
        MediaConstants.videoviewactivity = this;
        setContentView(R.layout.activity_video_view);
        videoview = (VideoView) findViewById(R.id.videoview);
        seekbar_vplay = (SeekBar) findViewById(R.id.seekbar_vplay);
        volumebar = (SeekBar) findViewById(R.id.volumebar);
        brightbar = (SeekBar) findViewById(R.id.brightbar);
        play_btn = (ImageView) findViewById(R.id.play_btn);
        pause_btn = (ImageView) findViewById(R.id.pause_btn);
        playbutton = (ImageView) findViewById(R.id.playbutton);
        open_pop_up_video = (ImageView) findViewById(R.id.open_pop_up_video);
        music_controls = findViewById(R.id.music_controls);
        rel_bar = findViewById(R.id.rel_bar);
        video_title = (TextView) findViewById(R.id.video_title);
        current_position = (TextView) findViewById(R.id.current_position);
        durationss = (TextView) findViewById(R.id.durationss);
        scroll_position = (TextView) findViewById(R.id.scroll_position);

        // One listener serves both play buttons; showPlaying then swaps them for the pause button.
        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoview.start();
                showPlaying(true);
            }
        };
        play_btn.setOnClickListener(playListener);
        playbutton.setOnClickListener(playListener);
        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoview.pause();
                showPlaying(false);
            }
        });
        // Tapping the video shows the controls and restarts the 3000 ms hide timer; removing the
        // pending hide first stops an earlier tap from hiding them early.
        videoview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                music_controls.setVisibility(View.VISIBLE);
                rel_bar.setVisibility(View.VISIBLE);
                music_controls.removeCallbacks(hideScreenControllsRunnable);
                music_controls.postDelayed(hideScreenControllsRunnable, 3000);
            }
        });
        seekbar_vplay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateSeekBarTime moves the bar too: only a drag seeks
                if (fromUser) {
                    videoview.seekTo(progress);
                    scroll_position.setText(TimeFormat.toFormattedTime(progress));
                    scroll_position.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scroll_position.setVisibility(View.GONE);
            }
        });

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The bar's range is the music stream's own index range, so each progress step is one
        // volume step; flags 0 changes the volume without showing the system volume panel.
        volumebar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumebar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Starts at the system brightness setting, or 128 when the setting is absent; moving the
        // bar changes only this window's brightness, progress / 255, so 51 gives 0.2.
        brightbar.setProgress(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128));
        brightbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.screenBrightness = progress / 255f;
                getWindow().setAttributes(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Stores 0 so the finished file starts from the top next time, then stops on the last row:
        // with count 3 and current 2, 2 + 1 == 3 shows the play buttons instead of loading another
        // row.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaFile.setResumePosition(0);
                PlaybackPreferences.setResumePositionByPath(VideoViewActivity.this, mediaFile);
                if (current + 1 == count) {
                    showPlaying(false);
                    return;
                }
                // get_video looks up the finished file again: current becomes the next row
                play(current + 1, -1);
            }
        });

        open_pop_up_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live position is saved and also passed to the service as START_FROM, so the
                // pop-up continues where full screen stopped; playback is stopped before the
                // service starts and the activity finishes.
                mediaFile.setResumePosition(videoview.getCurrentPosition());
                PlaybackPreferences.setResumePositionByPath(VideoViewActivity.this, mediaFile);
                Intent intent = new Intent(VideoViewActivity.this, FloatingViewService.class);
                intent.putExtra("VIDEO_PATH", filename);
                intent.putExtra("VideoDisplayName", videoDisplayName);
                intent.putExtra("START_FROM", videoview.getCurrentPosition());
                intent.putExtra("durations", durations);
                videoview.stopPlayback();
                startService(intent);
                finish();
            }
        });

        filename = getIntent().getStringExtra("videofilename");
        // init_phone_video_grid numbers the rows from 1, get_video takes the 0-based row and looks
        // the same file up again.
        FloatingViewService.init_phone_video_grid(filename);
        // START_FROM comes from the pop-up's full-screen button; when it is absent, -1 makes play
        // use the stored resume position. The decrement afterwards makes current the 0-based row
        // that the completion handler counts from.
        play(current - 1, getIntent().getIntExtra("START_FROM", -1));
        current--;
    }

    /**
     * Loads media store row pos and plays it from startFrom, or from its stored resume position
     * when startFrom is -1.
     */
    private void play(int pos, int startFrom) {
        // Called first, because filename, finalTime and mediaFile are read below only after the
        // row pos has been loaded.
        FloatingViewService.get_video(pos);
        // get_video disables these bars for a load behind the pop-up; on this screen they work
        volumebar.setEnabled(true);
        brightbar.setEnabled(true);
        PlaybackPreferences.setLastPlayedMedia(this, filename);
        seekbar_vplay.setMax((int) finalTime);
        // For example, startFrom 30000 seeks to 30000, while startFrom -1 seeks to the stored
        // position, such as 40000 saved by an earlier onPause.
        videoview.seekTo(startFrom >= 0 ? startFrom : mediaFile.getResumePosition());
        played = true;
        videoview.start();
        showPlaying(true);
        durationHandler.removeCallbacks(updateSeekBarTime);
        durationHandler.postDelayed(updateSeekBarTime, 100);
        music_controls.postDelayed(hideScreenControllsRunnable, 3000);
    }

    /**
     * While playing, only pause_btn shows; while paused, play_btn and the large playbutton show.
     */
    private void showPlaying(boolean playing) {
        pause_btn.setVisibility(playing ? View.VISIBLE : View.GONE);
        play_btn.setVisibility(playing ? View.GONE : View.VISIBLE);
        playbutton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the screen is left, so reopening the same path
        // resumes from here.
        mediaFile.setResumePosition(videoview.getCurrentPosition());
        PlaybackPreferences.setResumePositionByPath(this, mediaFile);
    }
}
