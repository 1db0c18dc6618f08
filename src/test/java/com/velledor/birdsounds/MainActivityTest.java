/*
 * Robolectric tests of MainActivity as a user drives it: the bird grid, the per-bird popup with
 * play, tone and save, the volume bar, the action bar items, back handling and the ad callbacks,
 * and the language switch. Each test starts from an activity set up in launch; several build
 * further activities, and preferences persist across them within a test. Popup items are driven by
 * id: 1 plays, 2 to 4 set tones and 5 saves.
 */
package com.velledor.birdsounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.yrkfgo.assxqx4.AdListener;
import com.yrkfgo.assxqx4.Bun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		// Gives every data source the activity sets a 300 ms duration and no preparation delay, so
		// the shadow player knows each sound and can reach STARTED.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Taps the bird at position in the grid and returns the popup that it opens. */
	private PopupMenu tapBird(int position) {
		GridView gv = (GridView) activity.findViewById(R.id.gv);
		// performItemClick needs the tapped view, so the adapter builds one for that position; the
		// id passed is just the position.
		gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
		// Read from the shadow's record of the last popup shown, so it must be called right after
		// the tap.
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	/** Builds the options menu the way the window does for the action bar. */
	private Menu actionBarMenu() {
		Menu menu = new RoboMenu(activity);
		// The activity's own menu code fills the menu, as it would for the action bar, rather than
		// the test inflating it.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** The ad SDK with an ad cached: counts the ads that it shows. */
	private static Bun adCached(MainActivity activity, int[] shown) {
		// shown is an array so the anonymous subclass can bump a count the test reads; overriding
		// showCachedAd replaces Bun's throw with that count.
		return new Bun(activity, activity, true) {
			@Override
			public void showCachedAd(Activity a, AdListener.AdType adType) {
				shown[0]++;
			}
		};
	}

	/**
	 * Lower-cases the display name and drops all but a to z, then accepts a prefix either way;
	 * e.g. "Blue Jay" becomes "bluejay", matching the entry bluejay.
	 */
	private static boolean sameBird(String entryName, String name) {
		String plain = name.toLowerCase().replaceAll("[^a-z]", "");
		return entryName.startsWith(plain) || plain.startsWith(entryName);
	}

	@Test
	public void startShowsTheBirdGridVolumeBarAndActionBar() {
		GridView gv = (GridView) activity.findViewById(R.id.gv);
		String[] names = activity.getResources().getStringArray(R.array.birds);
		// 66 cells, one per name, and each cell's picture and the rawIds entry at the same index
		// must name the bird in the cell's text, so the three lists stay in step.
		assertEquals(66, gv.getAdapter().getCount());
		assertEquals(66, names.length);
		for (int i = 0; i < names.length; i++) {
			ViewGroup cell = (ViewGroup) gv.getAdapter().getView(i, null, gv);
			ImageView picture = (ImageView) cell.getChildAt(0);
			// getCreatedFromResId recovers which drawable resource the cell loaded.
			int drawableId = shadowOf(picture.getDrawable()).getCreatedFromResId();
			assertTrue(names[i], sameBird(activity.getResources().getResourceEntryName(drawableId), names[i]));
			assertTrue(names[i], sameBird(activity.getResources().getResourceEntryName(activity.rawIds[i]), names[i]));
			assertEquals(names[i], ((TextView) cell.getChildAt(1)).getText().toString());
		}
		assertNotNull(activity.findViewById(R.id.sbVolume));
		assertTrue(activity.getSupportActionBar().isShowing());
		Menu menu = actionBarMenu();
		assertEquals(activity.getString(R.string.shake), menu.findItem(R.id.shake).getTitle().toString());
		assertEquals(activity.getString(R.string.share), menu.findItem(R.id.fbshare).getTitle().toString());
	}

	@Test
	public void tappingABirdOpensItsPopup() {
		// Position 3 is Blue Jay, as the play test's sound and toast show.
		Menu menu = tapBird(3).getMenu();
		String[] expected = { "Play", "Set as ringtone", "Set as SMS tone", "Set as alarm", "Save" };
		assertEquals(expected.length, menu.size());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], menu.getItem(i).getTitle().toString());
	}

	@Test
	public void playPlaysThatBirdsSound() {
		// performIdentifierAction runs the popup's click handler for item 1, Play.
		tapBird(3).getMenu().performIdentifierAction(1, 0);
		Uri sound = Uri.parse("android.resource://com.velledor.birdsounds/" + R.raw.bluejay);
		ShadowMediaPlayer player = shadowOf(activity.mMediaPlayer);
		assertEquals(DataSource.toDataSource(activity, sound), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals("Playing Blue Jay", ShadowToast.getTextOfLatestToast());

		// Playing again must release the first player, whose shadow state then becomes END.
		MediaPlayer first = activity.mMediaPlayer;
		tapBird(3).getMenu().performIdentifierAction(1, 0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void setAsToneCopiesRegistersAndMakesTheSoundTheDefault() throws Exception {
		String[] flags = { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
				MediaStore.Audio.Media.IS_ALARM };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
				RingtoneManager.TYPE_ALARM };
		int[] toasts = { R.string.ring_tone, R.string.sms_tone, R.string.alarm_tone };
		// Position 36 is the owl; the expected bytes are read by a path relative to the module
		// directory, so the test must run from there.
		File file = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/owl.mp3");
		byte[] sound = Files.readAllBytes(Paths.get("src/main/res/raw/owl.ogg"));
		for (int i = 0; i < flags.length; i++) {
			// Deleted first so each pass proves that its own action wrote the file.
			file.delete();
			// Ids 2, 3 and 4 are ringtone, SMS tone and alarm, matched by index with flags, types
			// and toasts.
			tapBird(36).getMenu().performIdentifierAction(2 + i, 0);
			assertArrayEquals(sound, Files.readAllBytes(file.toPath()));
			List<InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
			// Only the latest insert is checked, since earlier passes leave theirs in the record.
			ContentValues values = inserts.get(inserts.size() - 1).getContentValues();
			assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
			assertTrue(values.getAsBoolean(flags[i]));
			// Only that a default is set for the type is checked, not which URI it points to.
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]));
			assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void saveCopiesTheSoundToTheStorageRoot() throws Exception {
		// Save writes to the storage root, not the ringtones folder, and toasts the file path.
		tapBird(36).getMenu().performIdentifierAction(5, 0);
		File file = new File(Environment.getExternalStorageDirectory(), "owl.mp3");
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/owl.ogg")), Files.readAllBytes(file.toPath()));
		assertEquals(file.getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void volumeBarFollowsAndSetsTheMusicVolume() {
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Set before building a new activity because the bar takes its position at setup; the
		// activity from launch is replaced.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SeekBar sb = (SeekBar) activity.findViewById(R.id.sbVolume);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), sb.getMax());
		assertEquals(7, sb.getProgress());
		// Moving the bar writes the stream volume back.
		sb.setProgress(3);
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void shakeItemTogglesThePreferenceAndIcon() {
		// The shake preference is unset in a fresh test, so the item starts with the plain shake
		// icon.
		MenuItem shake = actionBarMenu().findItem(R.id.shake);
		assertEquals(R.drawable.shake, shadowOf(shake.getIcon()).getCreatedFromResId());
		// Each selection flips the "shake" preference between yes and no, swaps the icon on the
		// same item and toasts the new state.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shake);
		assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(activity).getString("shake", null));
		assertEquals(R.drawable.cancelshake, shadowOf(shake.getIcon()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.shaker_enabled), ShadowToast.getTextOfLatestToast());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shake);
		assertEquals("no", PreferenceManager.getDefaultSharedPreferences(activity).getString("shake", null));
		assertEquals(R.drawable.shake, shadowOf(shake.getIcon()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.shaker_disabled), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOpensTheAppPageInABrowser() {
		MenuItem share = actionBarMenu().findItem(R.id.fbshare);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, share);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://social.example/app-page", intent.getDataString());
	}

	@Test
	public void backClosesOnTheSecondPressOnlineAndAtOnceWithAdsRemoved() {
		// With no ad cached, the first back only keeps the activity open and the second finishes
		// it.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		int[] shown = { 0 };
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the counting ad SDK, two presses show one ad and finish.
		activity.bun = adCached(activity, shown);
		activity.onBackPressed();
		activity.onBackPressed();
		assertEquals(1, shown[0]);
		assertTrue(activity.isFinishing());

		// The ads-removed flag carries into the next activity, where one press finishes at once
		// and no ad shows, so the count stays 1.
		activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("adsremoved", true).commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.bun = adCached(activity, shown);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(1, shown[0]);
	}

	@Test
	public void adCallbacksDecideWhetherLeavingFinishes() {
		// While an ad shows, stopping must not finish the activity; once it closes, the next stop
		// does.
		activity.onSmartWallAdShowing();
		controller.pause().stop();
		assertFalse(activity.isFinishing());
		activity.onSmartWallAdClosed();
		// restart and resume bring the activity back so it can stop again.
		controller.restart().resume().pause().stop();
		assertTrue(activity.isFinishing());

		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The opt-in dialog acts the same way: opting in lets the next stop finish the activity,
		// and opting out below finishes it at once.
		activity.showingDialog();
		controller.pause().stop();
		assertFalse(activity.isFinishing());
		activity.optinResult(true);
		controller.restart().resume().pause().stop();
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.optinResult(false);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setLanguageSwitchesLocaleAndRestartsTheApp() {
		Locale before = Locale.getDefault();
		try {
			// Switching language sets the JVM default locale, finishes the activity and starts
			// MainActivity again.
			activity.setLanguage(activity, "fr");
			assertEquals("fr", Locale.getDefault().getLanguage());
			assertTrue(activity.isFinishing());
			Intent restart = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		} finally {
			Locale.setDefault(before);
		}
	}
}
