package com.rendalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rendalin.activities.App4mobActivity;
import com.rendalin.activities.HomeActivity;
import com.rendalin.activities.R;
import com.rendalin.activities.RendaLinActivity;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the contact form of the about tab, sent through wSSend to the backend's outbox. */
public class ContactTest extends BackendTest {
	private static final String REQUIRED = "Les champs \"Mail\" et \"Message\" sont obligatoires.";

	private RendaLinActivity host;

	/** Starts the app and taps the about tab. */
	private App4mobActivity aboutTab() throws Exception {
		host = AppRun.startApp();
		withText(host.getWindow().getDecorView(), host.getString(R.string.tab_bar5)).performClick();
		return AppRun.tab(host);
	}

	private static View withText(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void type(App4mobActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void send(App4mobActivity a) {
		withText(a.getWindow().getDecorView(), "Envoyer").performClick();
	}

	private static int outbox() throws Exception {
		try (Connection c = backend.connexion();
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM outbox")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void messageIsSentAndTheHomeTabComesBack() throws Exception {
		App4mobActivity a = aboutTab();
		type(a, R.id.editSurname, "Ali Ben Salah");
		type(a, R.id.editMail, "ali@exemple.tn");
		type(a, R.id.editSujet, "Suggestion");
		type(a, R.id.editMsg, "Ajoutez le filtre par boîte.");
		send(a);
		AppRun.waitFor(() -> AppRun.tab(host) instanceof HomeActivity);
		assertEquals("Votre email a bien été envoyé.", ShadowToast.getTextOfLatestToast());
		try (Connection c = backend.connexion(); ResultSet rs = c.createStatement()
				.executeQuery("SELECT kind, sender, subject, body FROM outbox")) {
			assertTrue(rs.next());
			assertEquals("contact", rs.getString(1));
			assertEquals("Ali Ben Salah <ali@exemple.tn>", rs.getString(2));
			assertEquals("Suggestion", rs.getString(3));
			assertEquals("Ajoutez le filtre par boîte.", rs.getString(4));
		}
	}

	@Test
	public void mailAndMessageAreCheckedBeforeSending() throws Exception {
		App4mobActivity a = aboutTab();
		send(a);
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
		EditText mail = (EditText) a.findViewById(R.id.editMail);
		EditText msg = (EditText) a.findViewById(R.id.editMsg);
		type(a, R.id.editMail, "ali@exemple");
		type(a, R.id.editMsg, "Bonjour");
		assertEquals("S'il vous plaît entrer une adresse email valide.", mail.getError().toString());
		ShadowToast.reset();
		send(a);
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
		type(a, R.id.editMail, "ali@exemple.tn");
		type(a, R.id.editMsg, "");
		assertEquals("S'il vous plaît entrez votre message.", msg.getError().toString());
		ShadowToast.reset();
		send(a);
		assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
		assertEquals(0, outbox());
		assertTrue(AppRun.tab(host) == a);
	}

	@Test
	public void failedSendingSaysSoAndStaysOnTheForm() throws Exception {
		App4mobActivity a = aboutTab();
		try (Connection c = backend.connexion()) {
			c.createStatement().execute("DROP TABLE outbox");
		}
		type(a, R.id.editMail, "ali@exemple.tn");
		type(a, R.id.editMsg, "Bonjour");
		send(a);
		AppRun.waitFor(() -> "Erreur de connexion !!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppRun.tab(host) == a);
	}
}
