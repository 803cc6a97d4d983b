/*
 * Robolectric tests for the media list and its video player. Each list test builds MediaPlugin
 * from an intent holding PostItem rows and a showImages flag, then reads the laid-out ListView
 * rows and the activity that a row click starts. The player tests build VideoPlayer with a link
 * and a title, press its buttons against the shadow VideoView, and count the messages left on the
 * paused main looper to see that the work the player queues ends with the activity.
 */
package com.peldelin.u14439p24206.embedded.MediaPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.peldelin.u14439p24206.R;
import com.peldelin.u14439p24206.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPluginTest {
	/**
	 * Exactly 33 characters, so it is over the 30 that the list shows before cutting a title and
	 * adding "...".
	 */
	private static final String LONG_TITLE = "A title of thirty-three letters!!";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every post gets the same description, "About it", so tests can check how the title is joined
	 * to it. An empty url with a stream in astrm is what the tests use as an audio post; a file
	 * path in url makes a video post.
	 */
	private static PostItem post(String title, String url, String astrm, String pathcover) {
		PostItem post = new PostItem();
		post.title = title;
		post.description = "About it";
		post.url = url;
		post.astrm = astrm;
		post.pathcover = pathcover;
		return post;
	}

	/**
	 * The posts go in as an ArrayList, which is Serializable, so they travel in the intent.
	 * setup() runs create, start and resume, so the rows are already laid out and getChildAt
	 * returns them.
	 */
	private ListView list(boolean showImages, PostItem... posts) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlugin.class)
				.putExtra("posts", new ArrayList<PostItem>(List.of(posts))).putExtra("showImages", showImages);
		return Robolectric.buildActivity(MediaPlugin.class, intent).setup().get().findViewById(R.id.embedded_media_list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id the row's drawable was inflated from, which tells the stock music and
	 * video icons apart.
	 */
	private static int imageRes(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.embedded_media_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void postsShowShortTitlesAndTheirImagesAndAVideoOpensThePlayer() {
		// The first post has a 5-letter title and a stream URL; the second has the 33-letter title
		// and a local video path.
		ListView list = list(false, post("Short", "", "http://127.0.0.1/a.mp3", ""),
				post(LONG_TITLE, "/sdcard/v.mp4", "", ""));

		View audio = list.getChildAt(0);
		assertEquals("Short", text(audio, R.id.embedded_media_post_title));
		assertEquals("About it", text(audio, R.id.embedded_media_description));
		assertEquals(R.drawable.embedded_media_music, imageRes(audio));
		View video = list.getChildAt(1);
		// 33 letters become the first 30 plus "...", and the full title moves into the
		// description, on a line above "About it".
		assertEquals(LONG_TITLE.substring(0, 30) + "...", text(video, R.id.embedded_media_post_title));
		assertEquals(LONG_TITLE + "\nAbout it", text(video, R.id.embedded_media_description));
		assertEquals(R.drawable.embedded_media_video, imageRes(video));

		// Position 1 is the video row; the started intent is then taken from the application
		// shadow.
		list.performItemClick(video, 1, 1);
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals("/sdcard/v.mp4", player.getStringExtra("link"));
		assertEquals(LONG_TITLE, player.getStringExtra("title"));
	}

	@Test
	public void coversShowOnlyWhenAsked() throws Exception {
		// An 80 by 80 PNG written to a temporary folder, so the cover is a real file that can be
		// decoded.
		File cover = folder.newFile("cover.png");
		Files.write(cover.toPath(), TestServer.png(80, 80));
		PostItem post = post("Clip", "/sdcard/v.mp4", "", cover.getPath());

		// With showImages true the row shows the decoded cover as a BitmapDrawable; with false the
		// same post falls back to the video icon.
		assertTrue(((ImageView) list(true, post).getChildAt(0).findViewById(R.id.embedded_media_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.embedded_media_video, imageRes(list(false, post).getChildAt(0)));
	}

	/**
	 * Builds the player already resumed, with the same link and title that a row click passes.
	 */
	private ActivityController<VideoPlayer> player() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
				.putExtra("link", "/sdcard/v.mp4").putExtra("title", "Clip");
		return Robolectric.buildActivity(VideoPlayer.class, intent).setup();
	}

	/**
	 * Counts the messages still queued on the main looper, which Robolectric runs in paused mode.
	 */
	private static int pendingMessages() {
		return ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).internalGetSize();
	}

	@Test
	public void playerPlaysPausesStopsAndSteps() {
		ActivityController<VideoPlayer> controller = player();
		VideoPlayer player = controller.get();
		VideoView video = player.findViewById(R.id.embedded_media_videoView1);
		ShadowVideoView shadow = shadowOf(video);
		ImageView playPause = player.findViewById(R.id.embedded_media_Vplaupausbutt);
		assertEquals("/sdcard/v.mp4", shadow.getVideoPath());
		assertEquals("Clip", player.getTitle());
		// At the start the seek bar's thumb offset is 0.
		assertEquals(0, ((SeekBar) player.findViewById(R.id.embedded_media_VseekBar)).getThumbOffset());

		// A 60-second length gives the end of the video that the next button must stop at.
		shadow.setDuration(60000);
		playPause.performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.embedded_media_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		playPause.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.embedded_media_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());

		// Each step is {button, starting position, expected position} in ms. Next adds 3000 (10000
		// to 13000) but stops at the length (58000 to 60000); previous takes 3000 off (10000 to
		// 7000) but stops at 0 (2000 to 0).
		int[][] steps = {{R.id.embedded_media_Vnextbutt, 10000, 13000}, {R.id.embedded_media_Vnextbutt, 58000, 60000},
				{R.id.embedded_media_Vprevbutt, 10000, 7000}, {R.id.embedded_media_Vprevbutt, 2000, 0}};
		for (int[] step : steps) {
			video.seekTo(step[1]);
			player.findViewById(step[0]).performClick();
			assertEquals(step[2], video.getCurrentPosition());
		}

		// Starts playback again, so stop is tested from a playing state: it must pause, rewind to
		// 0 and bring back the play icon.
		playPause.performClick();
		player.findViewById(R.id.embedded_media_Vstopbutt).performClick();
		assertFalse(video.isPlaying());
		assertEquals(0, video.getCurrentPosition());
		assertEquals(R.drawable.embedded_media_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		// While the player lives, exactly one message waits on the queue; after the activity is
		// destroyed and the looper has run everything due, none may remain.
		assertEquals(1, pendingMessages());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pendingMessages());
	}

	@Test
	public void playerClosesFiveSecondsAfterAnError() throws Exception {
		VideoPlayer player = player().get();
		// Calls the error listener directly, with what 1 and extra 0. The activity must not finish
		// at once, only later, and TestServer.await is what waits for that.
		shadowOf((VideoView) player.findViewById(R.id.embedded_media_videoView1)).getOnErrorListener().onError(null, 1, 0);
		assertFalse(player.isFinishing());
		TestServer.await(player::isFinishing);
	}
}
