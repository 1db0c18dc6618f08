/*
 * Robolectric tests of the rating prompt as MainActivity raises it on launch. Each launch builds a
 * fresh activity and reads the latest alert dialog, while preferences persist between launches
 * within a test, so the launch count builds up. The store package is installed before each test
 * because the second test shows the prompt is skipped without it.
 */
package com.velledor.birdsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private MainActivity activity;

	@Before
	public void installStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
	}

	/** Launches the app and returns the rating prompt that it shows, or null. */
	private AlertDialog launch() {
		// Reset so a dialog left from an earlier launch isn't taken for this launch's prompt.
		ShadowAlertDialog.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void promptsFromTheThirdLaunchUntilRated() {
		assertNull(launch());
		assertNull(launch());
		// The third launch prompts; Later keeps the prompt coming, which the fourth launch proves.
		launch().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		launch().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper tasks so the click's effects are done before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.velledor.birdsounds",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(launch());
	}

	@Test
	public void noPromptWhenAdsAreRemovedOfflineOrWithoutAStore() {
		// Two launches bring the count to two, so the next launch would prompt unless a condition
		// blocks it.
		launch();
		launch();
		app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("adsremoved", true).commit();
		assertNull(launch());
		app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("adsremoved", false).commit();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(launch());
		shadowOf(cm).setActiveNetworkInfo(network);

		shadowOf(app.getPackageManager()).removePackage("com.android.vending");
		assertNull(launch());
		installStore();
		// With ads shown, a network and the store all restored, the prompt returns, so each null
		// above came from its own condition.
		assertNotNull(launch());
	}
}
