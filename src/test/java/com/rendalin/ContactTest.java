/*
 * Drives the contact form on the tab labelled by tab_bar5 and checks toasts, field errors, the
 * current tab and the backend's outbox table. A refused send shows its toast right away on the
 * click, while a real send's reply arrives later and is awaited with waitFor.
 */
package com.rendalin;

import static com.rendalin.AppRun.find;
import static com.rendalin.AppRun.tab;
import static com.rendalin.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.rendalin.activities.App4mobActivity;
import com.rendalin.activities.HomeActivity;
import com.rendalin.activities.R;
import com.rendalin.activities.RendaLinActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The contact form of the about tab, sent through wSSend to the backend's outbox. */
public class ContactTest extends BackendTest {
	/**
	 * The same toast follows every refused send, whichever field is at fault.
	 */
	private static final String REQUIRED = "Les champs \"Mail\" et \"Message\" sont obligatoires.";

	private RendaLinActivity host;

	/** Starts the app and taps the about tab. */
	private App4mobActivity aboutTab() throws Exception {
		host = AppRun.startApp();
		return tab(host, host.getString(R.string.tab_bar5));
	}

	private static void send(App4mobActivity a) {
		// Clicks the button labelled "Envoyer" without idling the looper.
		find(a.getWindow().getDecorView(), "Envoyer").performClick();
	}

	@Test
	public void messageIsSentAndTheHomeTabComesBack() throws Exception {
		App4mobActivity a = aboutTab();
		type(a, R.id.editSurname, "Ali Ben Salah");
		type(a, R.id.editMail, "ali@exemple.tn");
		type(a, R.id.editSujet, "Suggestion");
		type(a, R.id.editMsg, "Ajoutez le filtre par boîte.");
		send(a);
		// A successful send switches the tab host back to the home tab.
		AppRun.waitFor(() -> AppRun.tab(host) instanceof HomeActivity);
		assertEquals("Votre email a bien été envoyé.", ShadowToast.getTextOfLatestToast());
		// The outbox row holds the sender as the name followed by the mail in angle brackets.
		assertEquals("contact|Ali Ben Salah <ali@exemple.tn>|Suggestion|Ajoutez le filtre par boîte.",
				sql("SELECT kind, sender, subject, body FROM outbox"));
	}

	@Test
	public void mailAndMessageAreCheckedBeforeSending() throws Exception {
		App4mobActivity a = aboutTab();
		send(a);
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
		EditText mail = (EditText) a.findViewById(R.id.editMail);
		EditText msg = (EditText) a.findViewById(R.id.editMsg);
		// An incomplete mail sets the field's error as soon as it is typed, without any send.
		type(a, R.id.editMail, "ali@exemple");
		type(a, R.id.editMsg, "Bonjour");
		assertEquals("S'il vous plaît entrer une adresse email valide.", mail.getError().toString());
		// Resetting the toast record makes the next assertion prove a new toast rather than the
		// earlier one.
		ShadowToast.reset();
		send(a);
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
		type(a, R.id.editMail, "ali@exemple.tn");
		type(a, R.id.editMsg, "");
		assertEquals("S'il vous plaît entrez votre message.", msg.getError().toString());
		ShadowToast.reset();
		send(a);
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
		// Three refused sends wrote nothing and left the about tab in place.
		assertEquals("0", sql("SELECT COUNT(*) FROM outbox"));
		assertTrue(AppRun.tab(host) == a);
	}

	@Test
	public void failedSendingSaysSoAndStaysOnTheForm() throws Exception {
		App4mobActivity a = aboutTab();
		// With the outbox table dropped the backend cannot store the message, so the app must
		// report a connection error and keep the form.
		sql("DROP TABLE outbox");
		type(a, R.id.editMail, "ali@exemple.tn");
		type(a, R.id.editMsg, "Bonjour");
		send(a);
		AppRun.waitFor(() -> "Erreur de connexion !!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppRun.tab(host) == a);
	}
}
