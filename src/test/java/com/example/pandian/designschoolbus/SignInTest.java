/*
 * Checks sign-in, the forgot-password dialog, the change-password form and logout against the
 * backend behind the inherited server field. signIn and change type into a screen's fields and
 * click, and forgotPassword fills and confirms the dialog. Each test then reads the toast, the
 * next screen started, the session preferences and the server's student record. assertNoUrlCarries
 * runs over every request the server logged, so the sign-in and change-password tests also prove
 * that no password went into a URL.
 */
package com.example.pandian.designschoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

    /**
     * Opens a fresh login screen and submits, returning it so the caller can check which screen
     * the answer started.
     */
    private Activity signIn(String id, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.l_editText2, id);
        type(login, R.id.l_editText3, password);
        // Clears toasts already shown; without this the wait below could end at once on an earlier
        // attempt's toast.
        ShadowToast.reset();
        click(login, R.id.l_login);
        await("the sign-in answer", () -> toast() != null);
        return login;
    }

    /** No request's URL, which servers and proxies log, carries any of the passwords. */
    private void assertNoUrlCarries(String... passwords) {
        // A plain substring check works because a password such as pass1001 has no characters that
        // URL encoding changes, so it would appear as is in any query. The failing request serves
        // as the assertion message.
        for (String request : server.requests()) {
            for (String password : passwords) {
                assertFalse(request, request.contains(password));
            }
        }
    }

    @Test
    public void rightPasswordSavesSessionAndOpensWelcome() {
        // a Wi-Fi tablet: no mobile radio at all
        ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Mobile info is null rather than disconnected, as on a device with no radio, and sign-in
        // must still go through on Wi-Fi alone.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity login = signIn("S1001", "pass1001");
        // The toast keeps its leading space, so the match is exact.
        assertEquals(" Welcome to S1001", toast());
        assertEquals("Studentdetails", nextScreen(login));
        assertEquals("S1001", session().getString("fid", null));
        assertEquals("BA11", session().getString("bid", null));
        // pwd must be stored, but no session value may equal the typed password.
        assertNotNull(session().getString("pwd", null));
        assertFalse(session().getAll().containsValue("pass1001"));
        assertEquals("1", session().getString("status", null));
        assertNoUrlCarries("pass1001");
    }

    @Test
    public void wrongPasswordOrNoBackendStaysOnLogin() throws Exception {
        Activity login = signIn("S1001", "wrong");
        assertEquals("check your username and password", toast());
        assertNull(nextScreen(login));
        // A refused sign-in leaves no status in the session.
        assertNull(session().getString("status", null));

        // An unreachable backend must give the same toast as a wrong password and also keep the
        // login screen.
        offline();
        login = signIn("S1001", "pass1001");
        assertEquals("check your username and password", toast());
        assertNull(nextScreen(login));
    }

    @Test
    public void savedSessionGoesStraightToWelcome() {
        // With a saved session, the login screen is expected to move on at once without any
        // typing.
        saveSession("S1002");
        assertEquals("Studentdetails", nextScreen(open(LoginActivity.class)));
    }

    private Activity forgotPassword(String email) {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.forgetpassword);
        // The link shows an AlertDialog; the latest one is taken as the forgot-password prompt,
        // and its positive button sends the address.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A toast starting with " Your Mail Id send" does not end the wait; only a different
        // toast, the answer, does.
        await("the forgot-password answer", () -> !toast().startsWith(" Your Mail Id send"));
        return login;
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmails() {
        Activity login = forgotPassword("nobody@example.com");
        assertEquals("Check your EmailID", toast());
        assertNull(nextScreen(login));

        login = forgotPassword("leena.rahman@example.com");
        // Trimmed, so spaces around the toast text don't matter; a known address also leads to
        // LoginActivity.
        assertEquals("Username and Password send your emailid", toast().trim());
        assertEquals("LoginActivity", nextScreen(login));
    }

    private void change(Activity screen, String current, String next, String confirm) {
        // Fills the current, new and confirmation fields in that order. The button shares its id
        // with the Settings entry that opened the form.
        type(screen, R.id.currentpassword, current);
        type(screen, R.id.changepwd, next);
        type(screen, R.id.conformpwd, confirm);
        click(screen, R.id.changepassword);
    }

    @Test
    public void changePasswordChecksEntriesThenStoresTheNewOne() {
        saveSession("S1001");
        Activity settings = open(Settings.class);
        click(settings, R.id.changepassword);
        Activity screen = follow(settings);
        // These four bad entries are asserted without await and must leave the server's password
        // and the screen unchanged, so they are expected to be settled on the device.
        change(screen, "wrong", "new1001", "new1001");
        assertEquals("Enter Your Current Password", toast());
        change(screen, "pass1001", "", "new1001");
        assertEquals("Field is Vaccent", toast());
        change(screen, "pass1001", "new1001", "");
        assertEquals("Field is Vaccent", toast());
        change(screen, "pass1001", "new1001", "other");
        assertEquals("Password does not match", toast());
        assertEquals("pass1001", server.student("S1001").get("password"));
        assertNull(nextScreen(screen));

        // The server's password changes behind the app's back. The device's checks still pass with
        // pass1001, so the request reaches the server, and its refusal must keep both the screen
        // and the session.
        server.student("S1001").put("password", "changed elsewhere");
        change(screen, "pass1001", "new1001", "new1001");
        await("the refusal", () -> "Password not changed".equals(toast()));
        assertNull(nextScreen(screen));
        assertEquals("S1001", session().getString("fid", null));
        // Restored so the final change can succeed.
        server.student("S1001").put("password", "pass1001");

        change(screen, "pass1001", "new1001", "new1001");
        await("the login screen", () -> nextScreen(screen) != null);
        assertEquals("LoginActivity", nextScreen(screen));
        assertEquals("new1001", server.student("S1001").get("password"));
        // A successful change clears the whole session, so the user has to sign in again.
        assertTrue(session().getAll().isEmpty());
        // The old password must now fail and the new one succeed against the server.
        signIn("S1001", "pass1001");
        assertEquals("check your username and password", toast());
        signIn("S1001", "new1001");
        assertEquals(" Welcome to S1001", toast());
        // Neither the old nor the new password may have gone into any URL during the whole test.
        assertNoUrlCarries("pass1001", "new1001");
    }

    @Test
    public void logoutFromEveryScreenClearsPushIdAndSession() {
        Class<?>[] screens = {Studentdetails.class, StudentContectDetails.class, Notification.class,
                Message.class, SentMessages.class, PickupDropStatus.class, TrackingActivity.class, Settings.class};
        // Each screen starts from a fresh session and a stored push id, since the previous pass's
        // logout cleared both.
        for (Class<?> screen : screens) {
            saveSession("S1001");
            server.student("S1001").put("gcm", "push-id");
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) screen);
            await(screen.getSimpleName() + " loading", () -> true);
            // Drops anything the screen started while opening, so only the logout's start can
            // satisfy the wait.
            shadowOf(activity).clearNextStartedActivities();
            click(activity, R.id.nav_logout);
            await(screen.getSimpleName() + " logging out", () -> "LoginActivity".equals(nextScreen(activity)));
            // The push id on the server must become an empty string, not be removed; the message
            // names the screen under test.
            assertEquals(screen.getSimpleName(), "", server.student("S1001").get("gcm"));
            assertTrue(session().getAll().isEmpty());
        }
    }
}
