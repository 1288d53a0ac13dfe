/*
 * Robolectric tests of VideoViewActivity and FloatingViewService over three store rows written in
 * setUp, each backed by a real file under a temporary folder. Players are built with the
 * videofilename extra and driven by calling their listeners and advancing the main looper, so the
 * 100 ms seek bar loop and the 3000 ms hide timer run on demand. The tests follow the intents
 * passed between the full-screen player and the pop-up service. At each hand-over they check
 * positions, texts and stored resume points.
 */
package com.torvonex.vidplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The player and the pop-up player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    File holiday;
    String first, second, last;

    @Before
    public void setUp() throws Exception {
        MediaFixture.registerMediaStore();
        holiday = temp.newFolder("Holiday");
        // The durations are chosen for the time text: 125000 ms shows as 02:05, 60000 as 01:00,
        // and 3725000 (1 h 2 min 5 s) as 01:02:05.
        MediaFixture.addVideo(holiday, "first.mp4", 10, 125000);
        MediaFixture.addVideo(holiday, "second.mp4", 10, 60000);
        MediaFixture.addVideo(temp.newFolder("Movies"), "last.mkv", 10, 3725000);
        first = new File(holiday, "first.mp4").getPath();
        second = new File(holiday, "second.mp4").getPath();
        last = new File(temp.getRoot(), "Movies/last.mkv").getPath();
    }

    static ActivityController<VideoViewActivity> open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("videofilename", path);
        // setup runs the activity through create, start and resume, so onCreate has already loaded
        // and started the file.
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void tapOnAVideoRowPlaysItWithItsControls() {
        HomeActivity home = MediaFixture.openHome();
        ListView albums = (ListView) home.findViewById(R.id.gcGridViewServices);
        // Tapping the Holiday row opens the album's video list, found by its fragment tag; tapping
        // first.mp4 there only records the player intent, and the player is then built from it by
        // hand.
        albums.getAdapter().getView(AlbumsTest.position(albums, "Holiday", R.id.gcTextViewServiceTitle), null, albums)
                .findViewById(R.id.itemOfAlbum).performClick();
        MediaFixture.idle();
        ListView videos = (ListView) home.getSupportFragmentManager()
                .findFragmentByTag(home.getString(R.string.title_fragment_gallary)).getView().findViewById(R.id.PhoneImageGrid);
        videos.getAdapter().getView(AlbumsTest.position(videos, "first.mp4", R.id.filename), null, videos)
                .findViewById(R.id.itemOfAlbum).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(first, intent.getStringExtra("videofilename"));

        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(player.videoview);
        assertEquals(first, video.getVideoPath());
        assertTrue(player.videoview.isPlaying());
        // The title drops the extension, the seek bar's maximum is the row's duration, and the
        // path is stored as the last played media.
        assertEquals("first", text(player.video_title));
        assertEquals("02:05", text(player.durationss));
        assertEquals(125000, player.seekbar_vplay.getMax());
        assertEquals(first, PlaybackPreferences.getLastPlayedMedia(player));

        // A user drag to 30000 ms seeks the view and shows 00:30 in the scroll label.
        shadowOf(player.seekbar_vplay).getOnSeekBarChangeListener().onProgressChanged(player.seekbar_vplay, 30000, true);
        assertEquals(30000, player.videoview.getCurrentPosition());
        assertEquals("00:30", text(player.scroll_position));
        MediaFixture.idle();
        // Advancing 100 ms runs updateSeekBarTime once, which copies the view's 30000 ms position
        // into the bar and the position text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(30000, player.seekbar_vplay.getProgress());
        assertEquals("00:30", text(player.current_position));

        player.pause_btn.performClick();
        assertTrue(!player.videoview.isPlaying() && player.play_btn.getVisibility() == View.VISIBLE);
        player.play_btn.performClick();
        assertTrue(player.videoview.isPlaying() && player.pause_btn.getVisibility() == View.VISIBLE);

        // After 3000 ms the hide runnable posted by play has run; a tap on the video then shows
        // the controls again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, player.music_controls.getVisibility());
        assertEquals(View.GONE, player.rel_bar.getVisibility());
        player.videoview.performClick();
        assertEquals(View.VISIBLE, player.music_controls.getVisibility());

        player.volumebar.setProgress(3);
        // Volume progress maps straight to the music stream index, and brightness 51 becomes 51 /
        // 255 = 0.2 on the window.
        assertEquals(3, player.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        player.brightbar.setProgress(51);
        assertEquals(0.2f, player.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void resumesFromTheStoredPositionAndStoresItOnLeaving() {
        PlaybackPosition stored = new PlaybackPosition();
        stored.setPath(second);
        stored.setResumePosition(40000);
        // 40000 is stored for second before the player opens; with no START_FROM, the player seeks
        // there.
        PlaybackPreferences.setResumePositionByPath(RuntimeEnvironment.getApplication(), stored);
        ActivityController<VideoViewActivity> controller = open(second);
        assertEquals(40000, controller.get().videoview.getCurrentPosition());

        controller.get().videoview.seekTo(50000);
        // Pausing the controller calls onPause, which stores the live 50000 ms position under the
        // same path.
        controller.pause();
        assertEquals(50000, PlaybackPreferences.getResumePositionByPath(controller.get(), second));
    }

    @Test
    public void completionPlaysTheNextRowAndAfterTheLastShowsPlay() {
        VideoViewActivity player = open(first).get();
        // first is row 0; completions then move to second and last, in the order setUp inserted
        // them.
        assertEquals(0, player.current);
        shadowOf(player.videoview).getOnCompletionListener().onCompletion(null);
        assertEquals(second, shadowOf(player.videoview).getVideoPath());
        assertEquals("second", text(player.video_title));
        assertEquals(1, player.current);
        shadowOf(player.videoview).getOnCompletionListener().onCompletion(null);
        assertEquals(last, shadowOf(player.videoview).getVideoPath());
        assertEquals("01:02:05", text(player.durationss));

        // On the last row, current + 1 equals the count of 3, so the view keeps last, both play
        // buttons show, and the stored position for last is 0.
        shadowOf(player.videoview).getOnCompletionListener().onCompletion(null);
        assertEquals(last, shadowOf(player.videoview).getVideoPath());
        assertEquals(View.VISIBLE, player.play_btn.getVisibility());
        assertEquals(View.VISIBLE, player.playbutton.getVisibility());
        assertEquals(0, PlaybackPreferences.getResumePositionByPath(player, last));
    }

    @Test
    public void completionAfterThePlayingRowIsGoneStillPlaysARowOfTheStore() {
        VideoViewActivity player = open(first).get();
        // The playing row is deleted first, so the next lookup cannot find first; the test only
        // requires that one of the remaining rows, second or last, plays.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + " = ?", new String[]{first});
        shadowOf(player.videoview).getOnCompletionListener().onCompletion(null);
        assertTrue(List.of(second, last).contains(shadowOf(player.videoview).getVideoPath()));
    }

    @Test
    public void popUpPlaysFromTheLivePositionAndOpensFullAgain() {
        VideoViewActivity player = open(first).get();
        player.videoview.seekTo(20000);
        // Opening the pop-up finishes the player and starts the service with the path, display
        // name, 20000 ms position and duration text as extras.
        player.open_pop_up_video.performClick();
        assertTrue(player.isFinishing());
        Intent popUp = shadowOf(player).getNextStartedService();
        assertEquals(first, popUp.getStringExtra("VIDEO_PATH"));
        assertEquals("first.mp4", popUp.getStringExtra("VideoDisplayName"));
        assertEquals(20000, popUp.getIntExtra("START_FROM", 0));
        assertEquals("02:05", popUp.getStringExtra("durations"));

        // startCommand with start id 1 delivers that intent; the service resumes at 20000 ms and
        // shows the full duration in leftTimeText.
        FloatingViewService service = Robolectric.buildService(FloatingViewService.class, popUp).create().startCommand(0, 1).get();
        assertEquals(first, shadowOf(service.videoView).getVideoPath());
        assertEquals(20000, service.videoView.getCurrentPosition());
        assertTrue(service.videoView.isPlaying());
        assertEquals("02:05", text(service.leftTimeText));
        service.playPauseButton.performClick();
        assertTrue(!service.videoView.isPlaying());
        service.playPauseButton.performClick();
        // The pop-up's seek bar and its 100 ms text update work like the full-screen ones.
        shadowOf(service.seekBar).getOnSeekBarChangeListener().onProgressChanged(service.seekBar, 30000, true);
        assertEquals(30000, service.videoView.getCurrentPosition());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:30", text(service.timeText));

        // The full-screen button hands the live 30000 ms position back as START_FROM and stops the
        // service; a new player seeks to that position instead of the stored one.
        service.playPauseButton.getRootView().findViewById(R.id.open_full_video).performClick();
        Intent full = shadowOf(service).getNextStartedActivity();
        assertEquals(first, full.getStringExtra("videofilename"));
        assertEquals(30000, full.getIntExtra("START_FROM", 0));
        assertTrue(shadowOf(service).isStoppedBySelf());

        VideoViewActivity again = Robolectric.buildActivity(VideoViewActivity.class, full).setup().get();
        assertEquals(30000, again.videoview.getCurrentPosition());
    }

    @Test
    public void popUpCompletionMovesThePlayerOnAndOpensThePopUpAgain() {
        VideoViewActivity player = open(first).get();
        player.open_pop_up_video.performClick();
        FloatingViewService service = Robolectric.buildService(FloatingViewService.class, shadowOf(player).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Completion inside the service moves the player that opened it on to second, stores 0 for
        // first, and starts the service again for second with the duration 01:00.
        shadowOf(service.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(second, player.filename);
        assertEquals(0, PlaybackPreferences.getResumePositionByPath(player, first));
        Intent next = shadowOf(player).getNextStartedService();
        assertEquals(second, next.getStringExtra("VIDEO_PATH"));
        assertEquals("01:00", next.getStringExtra("durations"));

        FloatingViewService close = Robolectric.buildService(FloatingViewService.class, next).create().startCommand(0, 1).get();
        View firstOverlay = close.videoView.getRootView();
        // A second start command with the same intent replaces the overlay: after idling, the
        // first overlay has no parent, and close_btn stops the service.
        close.onStartCommand(next, 0, 2);
        MediaFixture.idle();
        assertNull(firstOverlay.getParent());
        close.playPauseButton.getRootView().findViewById(R.id.close_btn).performClick();
        assertTrue(shadowOf(close).isStoppedBySelf());
    }
}
