/*
 * Shows the bird grid and lets the user play a call, install it as ringtone, notification or alarm
 * tone, or copy it to external storage. The choice is made through a popup menu, and the tapped
 * grid position is kept in pos. A shake detector plays a random call when the "shake" preference
 * is "yes", and a seek bar drives the music stream volume. A single MediaPlayer field is released
 * and replaced on each new playback. An ad object is set up in onCreate, and isAdShowing, set by
 * its callbacks, decides whether onStop finishes the activity.
 */
package com.velledor.birdsounds;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.yrkfgo.assxqx4.AdListener;
import com.yrkfgo.assxqx4.Bun;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends SherlockActivity implements
		PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener,
		AdListener ,AdListener.OptinListener {
	int Volume = 0;
	SharedPreferences.Editor prefsEditor = null;
	/**
	 * Index i must be the same bird as names[i] and GridAdapter.imgIds[i]; both pos and the random
	 * shake index read from this array.
	 */
	int[] rawIds = { R.raw.avocet, R.raw.baldibis, R.raw.blackbird,
			R.raw.bluejay, R.raw.canary, R.raw.cardinal, R.raw.commonmyna,
			R.raw.commonstarling, R.raw.crimsonrosella, R.raw.crow, R.raw.duck,
			R.raw.eaglet, R.raw.emubird, R.raw.falcon, R.raw.figbird,
			R.raw.flamingo, R.raw.flicker, R.raw.galah, R.raw.goldfinch,
			R.raw.goose, R.raw.greybutcherbird, R.raw.grosbeak, R.raw.hawk,
			R.raw.hoopoe, R.raw.hummingbird, R.raw.killdeer, R.raw.kingfisher,
			R.raw.littlecorella, R.raw.loon, R.raw.magpielark, R.raw.merlin,
			R.raw.mockingbird, R.raw.nightingale, R.raw.noisyminer,
			R.raw.olivebac, R.raw.ostrich, R.raw.owl, R.raw.parrot,
			R.raw.peacock, R.raw.pelican, R.raw.penguine, R.raw.piedcurrawong,
			R.raw.pigeon, R.raw.quail, R.raw.rainbowlorikeet,
			R.raw.redwattlebird, R.raw.robin, R.raw.rooster, R.raw.sandpiper,
			R.raw.seagull, R.raw.sedgewarbler, R.raw.silvereye, R.raw.skylark,
			R.raw.sparrow, R.raw.spottedpardalote, R.raw.superbfairywren,
			R.raw.swallow, R.raw.swift, R.raw.towhee, R.raw.turkey,
			R.raw.waxwing, R.raw.whipbird, R.raw.williewagtail,
			R.raw.woodpecker, R.raw.wren, R.raw.yellowtailedblackcockatoo };

	private PopupMenu popupMenu;

	/**
	 * Grid position of the last tapped cell, set before the popup is shown and read later by
	 * onMenuItemClick, saveas and saveToRoot.
	 */
	private int pos;
	SeekBar sb;
	/**
	 * Static so GridAdapter can read it; it stays empty until onCreate loads the string array.
	 */
	static String[] names = {};
	AudioManager am;
	static SharedPreferences appSharedPrefs = null;
	boolean isexitadshown = false;

	MediaPlayer mMediaPlayer;
	private ShakeListener mShaker;
	MediaPlayer player;
	private static final String GooglePlayStorePackageNameOld = "com.google.market";
	private static final String GooglePlayStorePackageNameNew = "com.android.vending";
	private static final int PLAY = 1;
	private static final int SET_RINGTONE = 2;
	private static final int SET_SMS_TONE = 3;
	private static final int SET_ALARM = 4;
	private static final int SAVE = 5;
	/**
	 * Scans every installed package, including those listed through GET_UNINSTALLED_PACKAGES, and
	 * returns true at the first match with either store package name.
	 */
	boolean isGooglePlayAvailable() {
		PackageManager pm = this.getApplication().getPackageManager();
		List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		for (PackageInfo pi : apps) {
			if (pi.packageName.equals(MainActivity.GooglePlayStorePackageNameOld) ||
					pi.packageName.equals(MainActivity.GooglePlayStorePackageNameNew)) {
				return true;
			}
		}

		return false;
	}
	  @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Null-checked because the player only exists after the first playback.
	        if (mMediaPlayer != null) {
	            mMediaPlayer.stop();
	            mMediaPlayer.release();
	            mMediaPlayer = null;
	        }
	    }
 
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the GridAdapter is built, since its constructor reads names.
		names = getResources().getStringArray(R.array.birds);
		setContentView(R.layout.activity_main);
		// AppRater.app_launched runs only when the "adsremoved" flag in the "prefs" file is false,
		// a network is active and a store package is installed.
		if (!getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("adsremoved", false))
			if(isNetworkConnected())
				if(isGooglePlayAvailable())
				{
					AppRater.app_launched(this);
				}
		
		// The shake setting lives in the default shared preferences, a separate store from the
		// "prefs" file that holds "adsremoved".
		appSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());

		prefsEditor = appSharedPrefs.edit();
		 
		 
		final GridView gv = (GridView) findViewById(R.id.gv);
		
	 
		gv.setAdapter(new GridAdapter(this));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				v.setSelected(true);
				popupMenu = new PopupMenu(MainActivity.this, v);
				popupMenu.getMenu().add(Menu.NONE, PLAY, 0, getResources().getString(R.string.play));
				popupMenu.getMenu().add(Menu.NONE, SET_RINGTONE, 0, getResources().getString(R.string.set_ringtone));
				popupMenu.getMenu().add(Menu.NONE, SET_SMS_TONE, 0, getResources().getString(R.string.set_sms));
				popupMenu.getMenu().add(Menu.NONE, SET_ALARM, 0, getResources().getString(R.string.set_alarm));
				popupMenu.getMenu().add(Menu.NONE, SAVE, 0, getResources().getString(R.string.save));
				popupMenu.setOnMenuItemClickListener(MainActivity.this);
				// Stored before the popup opens, so the menu handler acts on this cell.
				pos = position;
				popupMenu.show();
			}
		});
		
		final Vibrator vibe = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		// If the ShakeListener constructor throws UnsupportedOperationException, mShaker stays
		// null; onResume, onPause and onCreateOptionsMenu all check for that.
		try{
			mShaker = new ShakeListener(this);

			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {

				@Override
				public void onShake() {

					// The preference is read on every shake, so toggling it from the menu takes
					// effect at once.
					if (appSharedPrefs.getString("shake", "no").equals("yes")) {
						vibe.vibrate(100);
						Random r = new Random();
						// The bound is names.length, so rawIds needs at least that many entries;
						// for example, 66 names give indexes 0 to 65.
						int randomInt = r.nextInt(names.length);

						Uri path = Uri.parse("android.resource://"
								+ MainActivity.this.getPackageName() + "/"
								+ rawIds[randomInt]);
						// The previous player is released before the field is replaced, so only
						// one player is held at a time.
						if (mMediaPlayer != null)
							mMediaPlayer.release();
						mMediaPlayer = MediaPlayer.create(MainActivity.this,
								path);
						mMediaPlayer.start();
						Toast.makeText(MainActivity.this,
								"Playing " + names[randomInt],
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		
		}catch(UnsupportedOperationException e)
		{
			// shakeMenuItem is only assigned in onCreateOptionsMenu, which is why it is checked
			// for null here; onCreateOptionsMenu hides it too.
			if (shakeMenuItem != null)
				shakeMenuItem.setVisible(false);
			Toast.makeText(this, "Your device doesn't support shaking events", Toast.LENGTH_SHORT).show();
		}
		sb = (SeekBar) findViewById(R.id.sbVolume);
		
		am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		// The bar spans 0 to the music stream's maximum and starts at the current volume.
		// setProgress runs before the listener is attached, so this first value does not call
		// setStreamVolume.
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		sb.setMax(maxVolume);

		sb.setProgress(curVolume);
		sb.setOnSeekBarChangeListener(this);
		Bun.setOptinListener(this);
				
		// bun is only built here, so every later use of bun relies on onCreate having run.
		if(bun == null)
			bun = new Bun(this, this, true);
		bun.callSmartWallAd();
		 
		bun.startNotificationAd(true);
		     bun.startIconAd();



	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Flag 0 changes the music stream volume without showing the system volume UI.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		Volume = progress;

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	Bun bun;

	/**
	 * Any non-null active network info counts as connected; its connection state is not checked.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isAdShowing;
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The activity finishes whenever it stops, unless an ad or opt-in dialog has set
		// isAdShowing, so leaving the app discards it.
		if(!isAdShowing)
			finish();
	}

	void showFullScreenad(String back) {
		try {
			if (isNetworkConnected()) {
			 
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		// If ads are removed, there is no network, or the exit step has already run, back proceeds
		// normally, after a cached ad is tried unless ads are removed. Otherwise the first press
		// only sets isexitadshown, so the next press takes the first branch.
		boolean adsremoved = getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("adsremoved", false);
		if(isexitadshown || !isNetworkConnected() ||adsremoved  )
		{ try{if (!adsremoved) bun.showCachedAd(this, AdListener.AdType.smartwall);
		
		}
		catch(Exception e)
		{ }
		super.onBackPressed(); }
		else
		{
		showFullScreenad("back");
		isexitadshown = true;}
		 

	}

	void showFullScreenadLess() {
		try {
			if (isNetworkConnected()) {
				 
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		// Kept in a field so the shake error handler in onCreate can hide it if the menu already
		// exists.
		shakeMenuItem = menu.findItem(R.id.shake);
		// Hidden on a device without shake support, where mShaker stayed null in onCreate.
		shakeMenuItem.setVisible(mShaker != null);
		// The icon follows the stored setting: the shake icon while it is "no", the cancel icon
		// otherwise.
		if (appSharedPrefs.getString("shake", "no").equals("no"))
			shakeMenuItem.setIcon(R.drawable.shake);
		else
			shakeMenuItem.setIcon(R.drawable.cancelshake);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	MenuItem shakeMenuItem;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.shake:
			// Any stored value other than "no" counts as enabled, so the toggle then writes "no".
			String shakeStatus = appSharedPrefs.getString("shake", "no");
			prefsEditor = appSharedPrefs.edit();

			if (shakeStatus.equals("no")) {
				prefsEditor.putString("shake", "yes");
				// commit writes synchronously, so the next shake already sees the new value.
				prefsEditor.commit();
				item.setIcon(R.drawable.cancelshake);
				Toast.makeText(this,  getResources().getString(R.string.shaker_enabled),
						Toast.LENGTH_SHORT).show();

			} else {
				prefsEditor.putString("shake", "no");
				prefsEditor.commit();
				item.setIcon(R.drawable.shake);
				Toast.makeText(this,  getResources().getString(R.string.shaker_disabled),
						Toast.LENGTH_SHORT).show();
				
			}
			return true;
		 
		case R.id.fbshare:
		 
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/app-page"));
			startActivity(browserIntent);
			return true;
	    	
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * When the new locale differs from the default, this sets the default, updates the resources,
	 * finishes, and relaunches the app through its launch intent with CLEAR_TOP. An equal locale
	 * changes nothing. GridAdapter builds sections only when the default language is English.
	 */
	public void setLanguage(Context context, String languageToLoad) {
		Locale locale = new Locale(languageToLoad);
		Locale systemLocale = Locale.getDefault();
		if ((systemLocale != null)&&(systemLocale.equals(locale))) {
		  //    do nothing
		}
		else
		{
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
			finish();
			Intent i = getBaseContext().getPackageManager()
		             .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		
		}
		
	}

	@Override
	public boolean onMenuItemClick(android.view.MenuItem item) {
		// Runs for every popup choice unless ads were removed.
		if (!getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("adsremoved", false))
			showFullScreenadLess();

		switch (item.getItemId()) {
		case PLAY:
			// Same release-then-create sequence as the shake handler, using the tapped position
			// instead of a random one.
			Uri path = Uri.parse("android.resource://"
					+ this.getPackageName() + "/" + rawIds[pos]);
			if (mMediaPlayer != null)
				mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(this,
					path);
			mMediaPlayer.start();
			Toast.makeText(this, getResources().getString(R.string.playing) + names[pos], Toast.LENGTH_SHORT).show();
			break;
		case SET_RINGTONE:
			// The type goes straight to RingtoneManager.setActualDefaultRingtoneUri. The toast
			// appears only when saveas succeeds.
			if (!saveas(RingtoneManager.TYPE_RINGTONE))
				break;
			Toast.makeText(this,  getResources().getString(R.string.ring_tone),
					Toast.LENGTH_SHORT).show();
			break;
		case SET_SMS_TONE:
			if (!saveas(RingtoneManager.TYPE_NOTIFICATION))
				break;
			Toast.makeText(this,  getResources().getString(R.string.sms_tone),
					Toast.LENGTH_SHORT).show();
			break;
		case SET_ALARM:
			if (!saveas(RingtoneManager.TYPE_ALARM))
				break;
			Toast.makeText(this,  getResources().getString(R.string.alarm_tone),
					Toast.LENGTH_SHORT).show();
			break;
		case SAVE:
			if (!saveToRoot())
				break;
			// Shows the same path and lower-cased file name that saveToRoot wrote.
			Toast.makeText(this, Environment.getExternalStorageDirectory().getPath() + "/" + names[pos].toLowerCase() + ".mp3", Toast.LENGTH_SHORT).show();
			break;
		}
		// Always returns false, whichever item was chosen.
		return false;
	}

	/**
	 * Copies the selected call's raw resource into a buffer sized by available() and filled by one
	 * read. It writes the buffer to the external storage root as the lower-cased name plus ".mp3",
	 * and returns false if reading or writing throws.
	 */
	public boolean saveToRoot() {
		InputStream fIn = getBaseContext().getResources().openRawResource(
				rawIds[pos]);
		byte[] buffer;
		try {
			buffer = new byte[fIn.available()];
			fIn.read(buffer);
			fIn.close();
		} catch (IOException e1) {
			return false;
		}

		String path = Environment.getExternalStorageDirectory().getPath() + "/";
		String filename = names[pos].toLowerCase() + ".mp3";

		if (!new File(path).exists()) {
			new File(path).mkdirs();
		}

		// If the FileOutputStream constructor throws, save is still null and the first catch
		// returns without closing. The IOException branch is reached only after the stream was
		// opened.
		FileOutputStream save = null;
		try {
			save = new FileOutputStream(path + filename);
			save.write(buffer);
			save.flush();
			save.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			try { save.close(); } catch (IOException e2) { }
			return false;
		}

		return true;
	}

	/**
	 * Writes the selected call into media/audio/ringtones under external storage and asks the
	 * media scanner to index it. It then inserts a MediaStore row flagged for the given type and
	 * sets that row as the system default for the type. It returns false only when reading or
	 * writing the file fails.
	 */
	public boolean saveas(int type) {
		InputStream fIn = getBaseContext().getResources().openRawResource(
				rawIds[pos]);
		byte[] buffer;
		try {
			buffer = new byte[fIn.available()];
			fIn.read(buffer);
			fIn.close();

		} catch (IOException e1) {
			return false;
		}

		String path = Environment.getExternalStorageDirectory().getPath() + "/media/audio/ringtones/";

		// For example, a name "Blue Jay" gives "blue jay.mp3".
		String filename = names[pos].toLowerCase() + ".mp3";

		if (!new File(path).exists()) {
			new File(path).mkdirs();
		}

		FileOutputStream save = null;
		try {
			save = new FileOutputStream(path + filename);
			save.write(buffer);
			save.flush();
			save.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			try { save.close(); } catch (IOException e2) { }
			return false;
		}

		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + path + filename)));
		File file = new File(path,filename);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, filename);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
		// Only the ringtone, notification and alarm types set a tone flag. Any other type sets none.
		if (RingtoneManager.TYPE_RINGTONE == type) {
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		} else if (RingtoneManager.TYPE_NOTIFICATION == type) {
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		} else if (RingtoneManager.TYPE_ALARM == type) {
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
		}

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
				.getAbsolutePath());
		Uri newUri = this.getContentResolver().insert(uri, values);
		// Uses the URI returned by the first insert; type is passed through from the menu
		// unchanged as a RingtoneManager constant.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
		this.getContentResolver().insert(
				MediaStore.Audio.Media.getContentUriForPath(file
						.getAbsolutePath()), values);

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The shaker is resumed and paused with the activity, and skipped when the device had no
		// shake support.
		if (mShaker != null)
			mShaker.resume();
	}

	@Override
	public void onPause() {
		if (mShaker != null)
			mShaker.pause();
		super.onPause();

	}

	@Override
	public void onSmartWallAdShowing() {
		// While this is true, onStop does not finish the activity.
		isAdShowing = true;
	}

	@Override
	public void onSmartWallAdClosed() 
	{ isAdShowing = false;}

	@Override
	public void onAdError(String message) {
		
	}

	@Override
	public void onSDKIntegrationError(String message) {
		
	}

	 

	@Override
	public void noAdAvailableListener() {
		
		
	}

	@Override
	public void onAdCached(AdListener.AdType adType) {
		
	}

	/**
	 * Declining finishes the activity; accepting clears the flag that showingDialog set, so later
	 * stops finish it again.
	 */
	@Override
	public void optinResult(boolean isOpted_in) {
		if(isOpted_in)
		isAdShowing = false;
		else
			finish();
		
	}

	@Override
	public void showingDialog() {
		// Keeps onStop from finishing the activity while the opt-in dialog covers it.
		isAdShowing = true;
		
	}
}
