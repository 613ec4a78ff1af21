/*
 * Helpers that drive the app the way a user and the device would, on Robolectric's paused main
 * looper. Each gesture clicks a view and then idles the looper so posted work runs, and waitFor
 * keeps idling while background threads finish. Dialogs are read and pressed through
 * ShadowDialog's latest dialog, and views are found by their visible text. Activities the app
 * starts are taken from the shadow's queue and built with setup(). The photo helpers act as
 * gallery or camera by writing a JPEG where the app asked and answering RESULT_OK.
 */
package com.rendalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rendalin.activities.R;
import com.rendalin.activities.RendaLinActivity;
import com.rendalin.dialog.AlertMessage;
import com.rendalin.dialog.VoitureDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the app as its host would: from the launcher intent, idling the main looper meanwhile. */
public class AppRun {

	/** Idles the main looper until the condition holds (background work posts back to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls for up to 15 seconds. Each round idles the main looper so results posted by
		// background threads run, then sleeps 10 ms to give those threads time; the assertion
		// fails the test with "timed out". The last idle runs anything posted by the same step
		// that made the condition true.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher activity, waits until it opens the tab host, and starts that. */
	public static RendaLinActivity startApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher class comes from the manifest's launch intent. Because it starts the next
		// activity only later, that intent is awaited and then used as is for RendaLinActivity;
		// the one-element array lets the lambda store it.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		final Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(RendaLinActivity.class, next[0]).setup().get();
	}

	/** The activity shown in the tab host's current tab. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(RendaLinActivity host) {
		// The cast is unchecked: the caller's expected type decides it, and a wrong guess fails
		// with ClassCastException where the result is assigned.
		return (T) host.getLocalActivityManager().getCurrentActivity();
	}

	// ---- the user's gestures, and what the screen shows

	/** The view showing this text, the last one (the tab bar comes after the tab's content); null when none. */
	public static View find(View v, String text) {
		// Searches depth-first, and a later match replaces an earlier one, so the last one in tree
		// order wins. contentEquals accepts any CharSequence, styled text included. Callers click
		// the result directly, so a label that is not found ends in NullPointerException.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		View found = null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				found = f;
		}
		return found;
	}

	/** Every text the view shows, each followed by "\n". */
	public static String texts(View v) {
		// Preorder: a TextView's own text comes before its children's, so a title above an OK
		// button gives "Title\nOK\n".
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** The texts of the dialog on screen, "" when none. */
	public static String shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest one, so isShowing() is checked; otherwise a closed
		// alert's text would still match.
		return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
	}

	public static void waitShown(String text) throws Exception {
		// Waits until the dialog on screen contains text, failing after waitFor's timeout.
		waitFor(() -> shown().contains(text));
	}

	/** Taps the button with this label in the dialog on screen. */
	public static void press(String label) {
		// A closed alert is still the latest dialog, so a dialog below it must be pressed with the
		// two-argument form.
		press(ShadowDialog.getLatestDialog(), label);
	}

	public static void press(Dialog d, String label) {
		// Idling after the click runs whatever the button posted, such as the next dialog.
		find(d.getWindow().getDecorView(), label).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void tap(Activity a, int id) {
		// Idles after the click so that posted work and any dialog it opens are in place before
		// the next step; replies from background work still need waitFor.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The wheel of the picker dialog on screen on this row, then OK. */
	public static void pick(int row) {
		// The wheel is set through VoitureDialog's static pickerView, and OK confirms that row.
		VoitureDialog.pickerView.setCurrentItem(row);
		press("OK");
	}

	/** Taps the view that opens a picker, then picks the row. */
	public static void pick(Activity a, int id, int row) {
		tap(a, id);
		pick(row);
	}

	/** Taps the view that opens the number dialog, types the value and confirms. */
	public static void number(Activity a, int id, String value) {
		tap(a, id);
		// The value goes into AlertMessage's static edit field, the input of the number dialog the
		// tap opened.
		AlertMessage.edit.setText(value);
		press("OK");
	}

	/** Taps the tab with this label; its screen. */
	public static <T extends Activity> T tab(RendaLinActivity host, String label) {
		// The last view with this label is the tab bar's, since the bar follows the tab's content;
		// idling lets the tab switch before the current activity is read.
		find(host.getWindow().getDecorView(), label).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return tab(host);
	}

	/** Signs in on the account screen with the seed password. */
	public static <T extends Activity> T signIn(T account, String mail) throws Exception {
		return signIn(account, mail, "test1234");
	}

	/** Signs in on the account screen with this password. */
	public static <T extends Activity> T signIn(T account, String mail, String password) throws Exception {
		type(account, R.id.edit_email, mail);
		type(account, R.id.edit_mdp, password);
		tap(account, R.id.btn_connexion);
		// Returns only once the static isConnected flag turns true, after the backend has accepted
		// the pair.
		waitFor(() -> RendaLinActivity.isConnected);
		return account;
	}

	/** Taps the account tab and signs in there. */
	public static <T extends Activity> T signedIn(RendaLinActivity host, String mail) throws Exception {
		return signIn(tab(host, host.getString(R.string.tab_bar4)), mail);
	}

	/** Runs the activity started last, which must be a cls. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be taken once. Another class fails the assertion, and a missing intent ends in
		// NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The result the finished activity gives back, delivered to the one that started it. */
	public static void giveBack(Activity started, Activity to, Intent request) {
		// Robolectric matches the result to the request intent, so request must be the intent the
		// started activity was launched with.
		shadowOf(to).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** Taps the button, then "Album", and answers as the gallery does: a picture where it was asked for; its intent. */
	public static Intent album(Activity a, int button) throws Exception {
		// The gallery answers with an empty intent, so the only picture is the file written to the
		// path in EXTRA_OUTPUT.
		return photo(a, button, "Album", true, new Intent());
	}

	/** Taps the button, then "Appareil photo", and answers as a camera does: a picture where it was asked for, no intent. */
	public static Intent camera(Activity a, int button) throws Exception {
		// The provider is registered under the media authority before the tap, so the app's call
		// to the media provider reaches MediaScan. A camera returns no data, hence null.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		return photo(a, button, "Appareil photo", true, null);
	}

	/** Taps the button, then the choice; the app chosen writes a picture where it was asked for, or not, and answers OK. */
	public static Intent photo(Activity a, int button, String choice, boolean written, Intent data) throws Exception {
		// External storage reads as mounted before the tap, so any check the app makes on it
		// passes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(a, button);
		press(choice);
		Intent pick = shadowOf(a).getNextStartedActivity();
		// When written is true, a JPEG is put at the path of EXTRA_OUTPUT; with written false that
		// extra is never read, as for the ACTION_PICK intent in pickLogo.
		if (written)
			picture(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The answer is RESULT_OK in both cases, with data as given.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
		return pick;
	}

	/** The device's media provider as far as a camera intent needs it: the file given to a camera is scanned where it is. */
	public static class MediaScan extends ContentProvider {
		/**
		 * Whatever the method, arg is taken as a file path and returned as a file Uri under
		 * EXTRA_STREAM, the way a scan of that file would report it.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Nothing to prepare; the other operations answer empty, so only call() matters.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes a 400x300 JPEG. */
	public static void picture(File file) throws Exception {
		// Compresses a blank 400x300 bitmap at quality 90; try-with-resources closes the stream so
		// the file is complete before the app reads it.
		try (FileOutputStream f = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
	}
}
