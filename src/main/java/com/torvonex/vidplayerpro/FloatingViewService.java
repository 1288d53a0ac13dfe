/*
 * Runs a service that adds a draggable overlay window playing one video, with a seek bar,
 * play/pause, close and open-full-screen controls. The video path, title, start position and
 * duration text come from the start intent's extras, and each start rebuilds the overlay. A
 * runnable reposts itself every 100 ms to sync the seek bar and the elapsed-time label. A single
 * tap toggles the controls, which hide again five seconds later. When the video ends, the
 * completion listener works directly on the activity held in MediaConstants.videoviewactivity. It
 * advances that activity's playlist index and loads the next row through get_video and
 * init_phone_video_grid, which re-query MediaStore into the activity's cursor. It then starts
 * playback there and stops this service.
 */
package com.torvonex.vidplayerpro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Overlay window that plays one video with seek bar, play/pause, close and open-full-screen
 * controls. On completion it advances the playlist held by MediaConstants.videoviewactivity.
 */
public class FloatingViewService extends Service {
    /**
     * Path of the video the overlay plays. It is passed on to VideoViewActivity when the user
     * opens full screen.
     */
    String videoPath = null;
    String displayName;
    String durationText;
    /**
     * Millisecond offset read from START_FROM. It is -1 when the extra is absent.
     */
    int startPosition;
    TextView timeText;
    TextView leftTimeText;
    View controlsView;
    ImageView playPauseButton;


    private View floatingView;
    private WindowManager windowManager;


    VideoView videoView;
    SeekBar seekBar;

    GestureDetector gestureDetector;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The detector is fed from the root container's touch listener and only reports single
        // taps to gestureListener, which toggles the controls.
        gestureDetector = new GestureDetector(gestureListener);

    }

    /**
     * onDestroy is where the overlay leaves the screen, so every stopSelf call in this class also
     * removes the window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // floatingView stays null when setup never ran, and has no parent when addView failed, so
        // removal is skipped.
        if (floatingView != null && floatingView.getParent() != null) windowManager.removeView(floatingView);
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // With START_STICKY, a restarted service can receive a null intent. The resulting
        // exception lands in the catch below and stops the service.
        super.onStartCommand(intent, flags, startId);
        try {
            videoPath = intent.getExtras().getString("VIDEO_PATH");
            displayName = intent.getExtras().getString("VideoDisplayName");
            // A missing START_FROM gives -1, and that value is passed unchanged to seekTo in
            // setupFloatingView.
            startPosition = intent.getExtras().getInt("START_FROM", -1);
            durationText = intent.getExtras().getString("durations");
            setupFloatingView();
        } catch (Exception e) {
            stopSelf();
        }
        return START_STICKY;
    }

    @SuppressLint("WrongConstant")
    private void setupFloatingView() {
        // A new start replaces the overlay that is showing.
        if (floatingView != null && floatingView.getParent() != null) windowManager.removeView(floatingView);
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        // Full width and content height at the top of the screen. FLAG_NOT_FOCUSABLE keeps key
        // input and focus with the windows beneath, so the app underneath stays usable while the
        // overlay plays.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        params.x = 0;
        params.y = 0;
        // windowManager is fetched here rather than in onCreate, so onDestroy can only reach it
        // after this method has run at least once. The null check there covers the case where it
        // has not.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);

        final View expandedContainer = floatingView.findViewById(R.id.expanded_container);

        playPauseButton = (ImageView) floatingView.findViewById(R.id.play_pause_btn);

        leftTimeText = (TextView) floatingView.findViewById(R.id.left_time);
        leftTimeText.setText(durationText);
        timeText = (TextView) floatingView.findViewById(R.id.current_position);

        controlsView = floatingView.findViewById(R.id.music_controls);
        seekBar = (SeekBar) floatingView.findViewById(R.id.video_seekbar);
        videoView = (VideoView) floatingView.findViewById(R.id.pop_up_video);

        videoView.setVideoPath(videoPath);
        // Playback starts before the seek, so the video begins at startPosition rather than at
        // zero.
        videoView.start();


        videoView.seekTo(startPosition);
        // Starts the 100 ms update loop in updateTimeRunnable, which keeps reposting itself on
        // videoView.
        videoView.postDelayed(updateTimeRunnable, 100);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap will perform: a play icon while paused
                // and a pause icon while playing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_action_play));

                } else {
                    videoView.start();
                    playPauseButton.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.ic_action_pause));

                }
            }
        });
        //Method to change video in Floating video player
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {


                // Save Video Resume Position
                MediaConstants.videoviewactivity.mediaFile.setResumePosition(0);
                // The finished video's resume position is saved as 0, so the next time this path
                // is opened it starts from the beginning.
                PlaybackPreferences.setResumePositionByPath(MediaConstants.videoviewactivity, MediaConstants.videoviewactivity.mediaFile);


                // When the finished video was the last row (current + 1 equals count), the
                // activity only switches to its stopped look and queues its hide-controls
                // runnable. The overlay stays open and no next video is loaded. Example: with
                // count 5, current 4 takes this branch.
                if (MediaConstants.videoviewactivity.current + 1 == MediaConstants.videoviewactivity.count) {

                    MediaConstants.videoviewactivity.play_btn.setVisibility(View.VISIBLE);
                    MediaConstants.videoviewactivity.pause_btn.setVisibility(View.GONE);
                    MediaConstants.videoviewactivity.playbutton.setVisibility(View.VISIBLE);
                    MediaConstants.videoviewactivity.music_controls.post(MediaConstants.videoviewactivity.hideScreenControllsRunnable);
                    return;

                }
                MediaConstants.videoviewactivity.videoLoaded = false;
                if (MediaConstants.videoviewactivity.current + 1 == MediaConstants.videoviewactivity.count) {
                    MediaConstants.videoviewactivity.current = 0;
                } else if (MediaConstants.videoviewactivity.current + 1 < MediaConstants.videoviewactivity.count) {
                    // Moves the activity's index one row forward. Example: with count 5, current 2
                    // becomes 3, and that index is passed to get_video.
                    MediaConstants.videoviewactivity.current = MediaConstants.videoviewactivity.current + 1;
                }

                // Stops the activity's current playback before get_video loads the new path into
                // the same VideoView.
                MediaConstants.videoviewactivity.videoview.stopPlayback();

                get_video(MediaConstants.videoviewactivity.current);

                // oneTimeOnly is static on VideoViewActivity, so this runs once for the whole
                // process. The next line sets the same maximum again on every completion anyway.
                if (VideoViewActivity.oneTimeOnly == 0) {
                    MediaConstants.videoviewactivity.seekbar_vplay.setMax((int) MediaConstants.videoviewactivity.finalTime);
                    VideoViewActivity.oneTimeOnly = 1;
                }

                MediaConstants.videoviewactivity.seekbar_vplay.setMax((int) MediaConstants.videoviewactivity.finalTime);

                MediaConstants.videoviewactivity.playbutton.setVisibility(View.GONE);
                MediaConstants.videoviewactivity.play_btn.setVisibility(View.INVISIBLE);

                MediaConstants.videoviewactivity.pause_btn.setVisibility(View.VISIBLE);
                MediaConstants.videoviewactivity.seekbar_vplay.setVisibility(View.VISIBLE);
                MediaConstants.videoviewactivity.videoview.setZOrderOnTop(false);

                // A saved position is applied only once per loaded video. get_video sets played to
                // false and reloads the saved position, and this block flips played to true after
                // seeking.
                if (MediaConstants.videoviewactivity.mediaFile.getResumePosition() > 0) {
                    if (!MediaConstants.videoviewactivity.played) {
                        // Resume video
                        MediaConstants.videoviewactivity.videoview.seekTo(MediaConstants.videoviewactivity.mediaFile.getResumePosition());
                        MediaConstants.videoviewactivity.played = true;
                    }
                }
                MediaConstants.videoviewactivity.videoview.start();
                // The seek bar is brought up to the freshly started position at once; the
                // activity's updateSeekBarTime runnable then keeps it current every 100 ms.
                MediaConstants.videoviewactivity.timeElapsed = MediaConstants.videoviewactivity.videoview.getCurrentPosition();

                MediaConstants.videoviewactivity.seekbar_vplay.setProgress((int) MediaConstants.videoviewactivity.timeElapsed);
                MediaConstants.videoviewactivity.durationHandler.postDelayed(MediaConstants.videoviewactivity.updateSeekBarTime, 100);

                MediaConstants.videoviewactivity.rel_bar.setVisibility(View.VISIBLE);

                // The activity's controls are hidden three seconds after the next video starts.
                MediaConstants.videoviewactivity.music_controls.postDelayed(MediaConstants.videoviewactivity.hideScreenControllsRunnable, 3000);
                // stopSelf removes the overlay in onDestroy. The click then runs whatever handler
                // the activity has attached to open_pop_up_video.
                stopSelf();
                MediaConstants.videoviewactivity.open_pop_up_video.performClick();

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The periodic setProgress calls in updateTimeRunnable also fire this callback,
                // with fromUser false. Seeking only on user drags stops every tick from seeking
                // the video.
                if (videoView != null && fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        videoView.setKeepScreenOn(true);


        final ImageView closeBtn = (ImageView) floatingView.findViewById(R.id.close_btn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through stopSelf, so onDestroy removes the window and playback ends
                // with the view.
                stopSelf();

            }
        });

        ImageView open = (ImageView) floatingView.findViewById(R.id.open_full_video);

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open-full-screen path hands the current playback position to
                // VideoViewActivity as START_FROM, so the video continues there.
                // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from a service
                // context rather than from an activity.
                Intent intent = new Intent(FloatingViewService.this, VideoViewActivity.class);
                intent.putExtra("videofilename", videoPath);
                intent.putExtra("durations", durationText);
                intent.putExtra("START_FROM", videoView.getCurrentPosition());
                intent.putExtra("VideoDisplayName", displayName);
                intent.putExtra("pos2", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                stopSelf();
            }
        });


        // Touches on the root container move the window. The position at ACTION_DOWN is stored in
        // the fields below so each move is measured from where the drag began.
        floatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is passed to the gesture detector first, so a tap is reported to
                // gestureListener even though this switch also consumes it.
                gestureDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:

                        int xDiff = (int) (event.getRawX() - initialTouchX);
                        int yDiff = (int) (event.getRawY() - initialTouchY);

                        // A touch whose movement stays under 10 pixels on each axis is treated as
                        // a tap rather than a drag.
                        if (xDiff < 10 && yDiff < 10) {
                            if (isFloatingViewNull()) {
                                expandedContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The new window position is the start position plus the finger's travel.
                        // Example: params.x 0 at a down at raw x 200, then a move to raw x 260,
                        // gives params.x 60.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Toggles the control bar and the play/pause button together. The pending hide is removed
     * first, so repeated taps restart the five-second timer instead of stacking runnables.
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            controlsView.removeCallbacks(hideControlsRunnable);
            int visibility = controlsView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
            controlsView.setVisibility(visibility);
            playPauseButton.setVisibility(visibility);

            controlsView.postDelayed(hideControlsRunnable, 5000);

            return super.onSingleTapConfirmed(e);
        }
    };

    /**
     * Only hides controls that are visible. Exceptions are caught because the runnable can still
     * be queued on controlsView when it fires.
     */
    private Runnable hideControlsRunnable = new Runnable() {

        public void run() {
            try {
                if (controlsView.getVisibility() == View.VISIBLE) {
                    playPauseButton.setVisibility(View.GONE);
                    controlsView.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private Runnable updateTimeRunnable = new Runnable() {
        @SuppressLint("NewApi")
        public void run() {

            try {
                // Pending copies are removed before the repost at the end, so at most one update
                // stays queued on videoView.
                videoView.removeCallbacks(updateTimeRunnable);
                // get current position in milliseconds
                double currentPosition = videoView.getCurrentPosition();

                //Update seek bar
                if (currentPosition > 0) {
                    // The seek bar range is set from the duration only once playback reports a
                    // position above 0, on every such tick.
                    seekBar.setMax(videoView.getDuration());
                    seekBar.setProgress((int) currentPosition);

                }
                // Hours are split off and minutes and seconds come from what remains. Example:
                // 3,725,000 ms gives h 1, a remainder of 125,000 ms, 2 minutes and 5 seconds, so
                // the label shows "01:02:05". Under an hour, 75,000 ms shows "01:15".
                double remainingTime = currentPosition % (60 * 60 * 1000);

                int minutes = (int) (remainingTime / (1000 * 60));
                int seconds = (int) ((remainingTime % (1000 * 60)) / 1000);

                String text = "";
                int h = (int) (currentPosition / (1000 * 60 * 60));
                if (h > 0) {
                    text = String.format("%02d:%02d:%02d", h, minutes, seconds);
                } else {
                    text = String.format("%02d:%02d", minutes, seconds);
                }
                timeText.setText(text);
                videoView.postDelayed(updateTimeRunnable, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private boolean isFloatingViewNull() {
        return floatingView == null;
    }

    /**
     * Loads row pos of the activity's video query into the activity. It re-runs the query with the
     * activity's current filename, then reads path, display name and duration from row pos. It
     * formats the duration, puts the path into the activity's VideoView and restores its saved
     * resume position. It also updates the title and time labels and resets played so the resume
     * seek can run once.
     */
    public static void get_video(int pos) {
        init_phone_video_grid(MediaConstants.videoviewactivity.filename);
        try {
            MediaConstants.videoviewactivity.video_column_index = MediaConstants.videoviewactivity.videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // The result of moveToPosition is not checked. The reads below assume pos is a valid row
        // in the new cursor.
        MediaConstants.videoviewactivity.videocursor.moveToPosition(pos);
        MediaConstants.videoviewactivity.filename = MediaConstants.videoviewactivity.videocursor.getString(MediaConstants.videoviewactivity.video_column_index);
        MediaConstants.videoviewactivity.mediaFile.setPath(MediaConstants.videoviewactivity.filename);
        MediaConstants.videoviewactivity.videoDisplayName = MediaConstants.videoviewactivity.videocursor.getString(MediaConstants.videoviewactivity.videocursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

        MediaConstants.videoviewactivity.video_column_index = MediaConstants.videoviewactivity.videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        MediaConstants.videoviewactivity.videocursor.moveToPosition(pos);
        MediaConstants.videoviewactivity.duration_column_index = MediaConstants.videoviewactivity.videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        MediaConstants.videoviewactivity.durations = MediaConstants.videoviewactivity.videocursor.getString(MediaConstants.videoviewactivity.duration_column_index);

        // The same duration column is read as an int for the label and as a double for finalTime,
        // which the completion listener uses as the activity's seek bar maximum.
        int duration_ms = MediaConstants.videoviewactivity.videocursor.getInt(MediaConstants.videoviewactivity.duration_column_index);
        MediaConstants.videoviewactivity.finalTime = MediaConstants.videoviewactivity.videocursor.getDouble(MediaConstants.videoviewactivity.duration_column_index);

        // Uses the same split as the overlay's time label. Example: 5,430,000 ms gives hh 1, a
        // remainder of 1,830,000 ms, 30 minutes and 0 seconds, so the text is "01:30:00".
        int remaining_ms = duration_ms % (60 * 60 * 1000);

        int minutes_duration = remaining_ms / (1000 * 60);
        int seconds_duration = (remaining_ms % (1000 * 60)) / 1000;

        String text_duration = "";
        int hh = duration_ms / (1000 * 60 * 60);

        if (hh > 0) {
            text_duration = String.format("%02d:%02d:%02d", hh, minutes_duration, seconds_duration);
        } else {
            text_duration = String.format("%02d:%02d", minutes_duration, seconds_duration);
        }

        MediaConstants.videoviewactivity.durations = text_duration;

        MediaConstants.videoviewactivity.videocursor.moveToPosition(pos);
        MediaConstants.videoviewactivity.videocursor.getString(MediaConstants.videoviewactivity.video_column_index);

        MediaConstants.videoviewactivity.video_column_index = MediaConstants.videoviewactivity.videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

        MediaConstants.videoviewactivity.videocursor.moveToPosition(pos);
        MediaConstants.videoviewactivity.videocursor.moveToPosition(pos);

        // Volume and brightness bars are disabled while the new video is loaded.
        MediaConstants.videoviewactivity.volumebar.setEnabled(false);
        MediaConstants.videoviewactivity.brightbar.setEnabled(false);

        MediaConstants.videoviewactivity.videoLoaded = true;
        MediaConstants.videoviewactivity.videoview.stopPlayback();
        MediaConstants.videoviewactivity.videoview.setVideoPath(MediaConstants.videoviewactivity.filename);

        // The saved position is looked up by the new path. The completion listener then seeks to
        // it if it is above 0 and played is still false.
        MediaConstants.videoviewactivity.mediaFile.setResumePosition(PlaybackPreferences.getResumePositionByPath(MediaConstants.videoviewactivity, MediaConstants.videoviewactivity.filename));
        // The title drops the extension. A display name with no '.' is shown whole.
        int dot = MediaConstants.videoviewactivity.videoDisplayName.lastIndexOf('.');
        MediaConstants.videoviewactivity.video_title.setText(dot < 0 ? MediaConstants.videoviewactivity.videoDisplayName : MediaConstants.videoviewactivity.videoDisplayName.substring(0, dot));
        MediaConstants.videoviewactivity.videoview.seekTo(100);

        MediaConstants.videoviewactivity.current_position.setText("00:00");
        MediaConstants.videoviewactivity.durationss.setText(text_duration);
        MediaConstants.videoviewactivity.current_position.setText(text_duration);
        MediaConstants.videoviewactivity.scroll_position.setText(text_duration);

        MediaConstants.videoviewactivity.played = false;
    }


    /*****************************************
     * Queries the device videos and finds the index of the current one
     ********************************************/
    public static void init_phone_video_grid(String videoPath) {

        String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        // The previous query's cursor is done with once a new one replaces it.
        if (MediaConstants.videoviewactivity.videocursor != null) MediaConstants.videoviewactivity.videocursor.close();
        MediaConstants.videoviewactivity.videocursor = MediaConstants.videoviewactivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

        MediaConstants.videoviewactivity.count = MediaConstants.videoviewactivity.videocursor.getCount();


        if (MediaConstants.videoviewactivity.videocursor != null
                && MediaConstants.videoviewactivity.count > 0) {
            // i starts at 1 while the first moveToNext lands on position 0, so current ends up one
            // more than the matching row's cursor position. Example: a match on the third row
            // (position 2) sets current to 3.
            int i = 1;
            while (MediaConstants.videoviewactivity.videocursor.moveToNext()) {
                String videopath = MediaConstants.videoviewactivity.videocursor
                        .getString(MediaConstants.videoviewactivity.videocursor
                                .getColumnIndex(MediaStore.Video.Media.DATA));
                if (videopath.equals(videoPath)) {
                    MediaConstants.videoviewactivity.current = i;
                    return;
                }
                i++;
            }

        }
        // The cursor stays open for get_video to read, also when no row matches: get_video reads
        // the row it is given. The next query closes it.
    }

}
