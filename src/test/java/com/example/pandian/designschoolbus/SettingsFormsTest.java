/*
 * Drives the parent app's settings forms and navigation drawer through Robolectric, with the
 * backend reached through the inherited server field. Each test saves a session for student S1001,
 * opens a screen, types into and clicks its views, and then checks the toast, the next screen
 * started and the server's records. pickPhoto answers the photo picker with a real PNG, so the
 * profile and authorized-person uploads carry image bytes. The drawer test walks one table of
 * screens against the shared NAV order.
 */
package com.example.pandian.designschoolbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SettingsFormsTest extends AppTestCase {

    /**
     * Drawer items in the order the drawer test's target arrays follow: index i of a targets array
     * names the screen expected for NAV[i].
     */
    private static final int[] NAV = {R.id.nav_home, R.id.nav_message, R.id.nav_notification, R.id.nav_mapview,
        R.id.nav_report, R.id.nav_changepassword};

    /** Picks a small real PNG through the screen's picker button, as the gallery would hand it back. */
    private void pickPhoto(Activity screen, int button) {
        // A 4x4 bitmap filled with one colour and compressed to PNG gives small but decodable
        // image bytes, so the screen gets a real image rather than arbitrary bytes.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers those bytes as the content behind the uri, so the screen's content resolver
        // opens them when it reads the picked photo.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        click(screen, button);
        // The click must already have started the picker. Its intent is taken from the started
        // queue and answered with RESULT_OK and the uri as data, which tells the screen which
        // photo was chosen.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void settingsButtonsOpenTheirForms() {
        saveSession("S1001");
        Settings settings = open(Settings.class);
        // Parallel arrays: the click on buttons[i] must start the screen named forms[i].
        int[] buttons = {R.id.changepassword, R.id.updateprofile, R.id.buttonaddauthorized};
        String[] forms = {"ChangePassword", "UpdateProfiles", "AddAuthorized"};
        for (int i = 0; i < buttons.length; i++) {
            click(settings, buttons[i]);
            assertEquals(forms[i], nextScreen(settings));
            // Empties the started-activity queue so the next button's check can't read the screen
            // this click started.
            shadowOf(settings).clearNextStartedActivities();
        }
    }

    @Test
    public void updateProfileFillsFromSavedProfileAndSendsChangesAndNannyPhoto() {
        saveSession("S1001");
        open(Studentdetails.class);
        // Lets Studentdetails store the profile in the session, seen through its nphno entry,
        // before the form is opened. The form is expected to prefill from that saved profile.
        await("the saved profile", () -> session().getString("nphno", null) != null);
        Settings settings = open(Settings.class);
        click(settings, R.id.updateprofile);
        Activity form = follow(settings);
        assertEquals("0501234567", text(form, R.id.editTextfphonenumber));
        assertEquals("043456789", text(form, R.id.editTextfanotherphonenumber));
        assertEquals("omar.rahman@example.com", text(form, R.id.editTextfmailid));
        assertEquals("0507654321", text(form, R.id.editTextmphoneno));
        assertEquals("0551112233", text(form, R.id.editTextmanotherphoneno));
        assertEquals("leena.rahman@example.com", text(form, R.id.editTextmmailid));
        assertEquals("Maria Santos", text(form, R.id.editTextnname));
        assertEquals("0569876543", text(form, R.id.editTextnphoneno));

        // Changes two fields and submits; a finished update is expected to go on to SplashScreen.
        type(form, R.id.editTextfphonenumber, "0509990001");
        type(form, R.id.editTextnname, "Grace Lee");
        click(form, R.id.updatedetails);
        await("the splash screen", () -> "SplashScreen".equals(nextScreen(form)));
        // profile is read again after the later submit, so the test relies on this map being the
        // server's live one rather than a copy.
        Map<String, String> profile = server.student("S1001");
        assertEquals("0509990001", profile.get("Father Mobile No."));
        assertEquals("Grace Lee", profile.get("Nanny Name"));
        // No photo was picked for this submit, so the nanny photo path is expected to stay at the
        // one already stored.
        assertEquals("photos/nanny_S1001.jpg", profile.get("Nanny Photo"));

        // A second pass opened directly, this time with a picked photo, so the form's upload path
        // is checked too.
        Activity again = open(UpdateProfiles.class);
        type(again, R.id.editTextnphoneno, "0561110000");
        pickPhoto(again, R.id.up_images);
        click(again, R.id.updatedetails);
        // The condition rereads profile on each poll, so it passes only once the Nanny Photo path
        // it names has bytes stored on the server.
        await("the nanny photo", () -> server.photo(profile.get("Nanny Photo")) != null);
        await("the splash screen", () -> "SplashScreen".equals(nextScreen(again)));
        assertEquals("0561110000", profile.get("Nanny Phone No."));
    }

    @Test
    public void addAuthorizedNeedsAllFieldsThenShowsThePersonWithPhoto() throws Exception {
        saveSession("S1001");
        Settings settings = open(Settings.class);
        click(settings, R.id.buttonaddauthorized);
        Activity form = follow(settings);
        type(form, R.id.Name_R, "Sara Khan");
        type(form, R.id.phoneNo_R, "0521230000");
        click(form, R.id.Submit_R);
        // A missing relationship must stop the submit: a toast, no next screen, and the authorized
        // list still holding one person.
        assertEquals("Fill all field", toast());
        assertNull(nextScreen(form));
        // people is kept and reread after each later submit, so the counts 1, then 2, then 3 show
        // each successful add appended in order.
        List<Map<String, String>> people = server.rows("auth", "S1001");
        assertEquals(1, people.size());

        type(form, R.id.relationship_R, "Friend");
        click(form, R.id.Submit_R);
        await("the splash screen", () -> "SplashScreen".equals(nextScreen(form)));
        assertEquals(2, people.size());
        assertEquals("Friend", people.get(1).get("Relation"));
        // Submitted without a picked photo, the new person's photo field is an empty string, not a
        // path.
        assertEquals("", people.get(1).get("Authorized Person Photo"));

        Activity withPhoto = open(AddAuthorized.class);
        type(withPhoto, R.id.Name_R, "Sara Khan");
        type(withPhoto, R.id.relationship_R, "Aunt");
        type(withPhoto, R.id.phoneNo_R, "0521230000");
        pickPhoto(withPhoto, R.id.Upload_R);
        click(withPhoto, R.id.Submit_R);
        await("the splash screen", () -> "SplashScreen".equals(nextScreen(withPhoto)));
        assertEquals(3, people.size());
        Map<String, String> added = people.get(2);
        assertEquals("Sara Khan", added.get("Authorized Person Name"));
        assertEquals("Aunt", added.get("Relation"));
        assertEquals("0521230000", added.get("Authorized Person Contact"));
        // The stored bytes of the uploaded photo, kept to compare with what the app later
        // downloads.
        byte[] photo = server.photo(added.get("Authorized Person Photo"));
        assertNotNull(photo);

        StudentContectDetails details = open(StudentContectDetails.class);
        ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
        await("the authorized persons", () -> pager.getAdapter() != null);
        // One pager page per authorized person: the first one plus the two added above gives 3.
        assertEquals(3, pager.getAdapter().getCount());
        // Building page 2 directly gives the third person's view without swiping the pager.
        View page = (View) pager.getAdapter().instantiateItem(pager, 2);
        assertEquals("Sara Khan", ((TextView) page.findViewById(R.id.textViewauthorizedname)).getText().toString());
        // person_photo[2] is used as a full URL. Opening it must fetch exactly the uploaded bytes,
        // so the app links to where the server serves the photo.
        assertArrayEquals(photo, new URL(details.person_photo[2]).openStream().readAllBytes());

        // With the backend unreachable, a complete form must still fail.
        offline();
        Activity unreachable = open(AddAuthorized.class);
        // Cleared before the submit, so a null next screen at the end shows the failed submit
        // itself started nothing.
        shadowOf(unreachable).clearNextStartedActivities();
        type(unreachable, R.id.Name_R, "Omar Ali");
        type(unreachable, R.id.relationship_R, "Uncle");
        type(unreachable, R.id.phoneNo_R, "0527770000");
        click(unreachable, R.id.Submit_R);
        // Waits because the failure toast only comes once the request has failed.
        await("the failure", () -> "Authorized person not added".equals(toast()));
        assertNull(nextScreen(unreachable));
    }

    @Test
    public void navigationBarOpensEachHandlersScreen() {
        saveSession("S1001");
        // Most screens share one drawer, in which home goes to StudentContectDetails and
        // notification goes to Notification. Settings differs only at index 2, where it expects
        // Studentdetails.
        String[] usual = {"StudentContectDetails", "Message", "Notification", "TrackingActivity", "PickupDropStatus", "Settings"};
        Object[][] table = {{Studentdetails.class, usual}, {StudentContectDetails.class, usual},
            {Notification.class, usual}, {Message.class, usual}, {SentMessages.class, usual},
            {PickupDropStatus.class, usual}, {TrackingActivity.class, usual},
            {Settings.class, new String[] {"StudentContectDetails", "Message", "Studentdetails", "TrackingActivity",
                "PickupDropStatus", "Settings"}}};
        for (Object[] row : table) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) row[0]);
            String[] targets = (String[]) row[1];
            for (int i = 0; i < NAV.length; i++) {
                click(screen, NAV[i]);
                // The message names the screen class and NAV index, so a failure shows which
                // drawer entry went where.
                assertEquals(row[0] + " nav " + i, targets[i], nextScreen(screen));
                shadowOf(screen).clearNextStartedActivities();
            }
        }
    }
}
