/*
 * Tests the welcome screen (Studentdetails), the Notification screen it opens on a timer, and the
 * full profile with its pager of pickup persons. Each test signs S1001 in through saveSession and
 * waits on what the screen shows, or on the server's stored push id, rather than on fixed delays.
 * Timed behaviour is driven by idling the main looper through virtual time. The expected values
 * come from the server's seed data for S1001, and some tests first add to or change that data to
 * see it bound on the screen.
 */
package com.example.pandian.designschoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pandian.designschoolbus.util.URLS;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ChildScreensTest extends AppTestCase {

    /** The welcome screen after sign-in, once its profile is shown and the push id is held. */
    private Activity welcome() {
        saveSession("S1001");
        Activity welcome = open(Studentdetails.class);
        ListView list = welcome.findViewById(R.id.listViewstudent);
        // Both conditions are needed: the push id is written to the server by a separate request,
        // which can finish after the profile row is shown.
        await("profile and push id", () -> list.getCount() == 1 && !server.student("S1001").get("gcm").isEmpty());
        return welcome;
    }

    private static String greeting(long millis) {
        // java.sql.Time.getHours reads the hour in the JVM's local time zone; hours 0 to 11 give
        // Morning, 12 to 16 Afternoon and 17 onward Evening, so 16:59 gives Afternoon and 17:00
        // gives Evening.
        int hour = new java.sql.Time(millis).getHours();
        return hour < 12 ? "Good Morning" : hour < 17 ? "Good Afternoon" : "Good Evening";
    }

    private static boolean placeholder(View image) {
        // True when the image still shows the R.drawable.image resource, that is, no downloaded
        // photo has replaced it.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId() == R.drawable.image;
    }

    @Test
    public void welcomeGreetsSavesProfileRegistersPushThenOpensNotifications() {
        long before = System.currentTimeMillis();
        Activity welcome = welcome();
        String row = rows(welcome.findViewById(R.id.listViewstudent)).get(0);
        String rest = " | Aisha Rahman | Grade 3 | Greenfield Primary School |";
        // Either greeting is accepted, because the hour can change between taking before and
        // checking the row.
        assertTrue(row, Arrays.asList("Mr.Omar Rahman | " + greeting(before) + rest,
                "Mr.Omar Rahman | " + greeting(System.currentTimeMillis()) + rest).contains(row));
        // Pairs of session key and expected value, read two at a time below; the photo entries are
        // the backend's relative paths joined onto URLS.Baseurl.
        String[] saved = {"sname", "Aisha Rahman", "fphno", "0501234567", "fanotherno", "043456789",
            "fmail", "omar.rahman@example.com", "mphno", "0507654321", "manotherno", "0551112233",
            "mmail", "leena.rahman@example.com", "nphoto", URLS.Baseurl + "photos/nanny_S1001.jpg",
            "studentphoto", URLS.Baseurl + "photos/student_S1001.jpg", "nname", "Maria Santos", "nphno", "0569876543"};
        for (int i = 0; i < saved.length; i += 2) {
            assertEquals(saved[i], saved[i + 1], session().getString(saved[i], null));
        }
        assertTrue(server.student("S1001").get("gcm").startsWith("gcm-"));
        // Right after loading nothing has been started yet, so the Notification screen comes only
        // from the timer.
        assertNull(nextScreen(welcome));
        // Four seconds of virtual time are enough for the timed open to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Notification", nextScreen(welcome));
    }

    @Test
    public void welcomeLeftWithinFourSecondsOpensNoNotifications() {
        Activity welcome = welcome();
        click(welcome, R.id.nav_message);
        assertEquals("Message", nextScreen(welcome));
        // Clears the Message start, so that only a later start by the timer would show up below.
        shadowOf(welcome).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(nextScreen(welcome));
    }

    @Test
    public void notificationsShowMessagesLastTimesNameAndPhoto() throws Exception {
        Activity welcome = welcome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity notes = follow(welcome);
        ListView list = notes.findViewById(R.id.listViewnotification);
        await("notifications", () -> list.getAdapter() != null);
        // Each row shows "message | time |", in the order the backend returns them.
        assertEquals(Arrays.asList("Bus will arrive 10 minutes late today | 2024-03-10 06:45:00 |",
                "School closed on Thursday for the holiday | 2024-03-11 12:00:00 |",
                "New pickup time from next week | 2024-03-12 09:30:00 |"), rows(list));
        assertEquals("06:45 AM", text(notes, R.id.pickuptime));
        assertEquals("02:30 PM", text(notes, R.id.droptime));
        assertEquals("Aisha Rahman", text(notes, R.id.studentname));
        assertTrue(placeholder(notes.findViewById(R.id.studentimage)));

        // The Notification screen is opened directly with the base URL on a closed port, so its
        // fetch fails.
        offline();
        Activity unreachable = open(Notification.class);
        // The toast text is matched exactly, spaces included.
        await("the failure", () -> " Network Error ".equals(toast()));
        // On failure the screen never sets an adapter, so no stale rows are shown.
        assertNull(((ListView) unreachable.findViewById(R.id.listViewnotification)).getAdapter());
    }

    /** The full profile as the navigation bar's home opens it, once the profile and the pager are filled. */
    private Activity fullProfile() {
        saveSession("S1001");
        Activity notes = open(Notification.class);
        click(notes, R.id.nav_home);
        Activity profile = follow(notes);
        ListView list = profile.findViewById(R.id.listViewstudent);
        ViewPager pager = profile.findViewById(R.id.pager);
        // The list and the pager are filled separately, so the wait covers both before the helpers
        // read them.
        await("profile and pickup persons", () -> list.getCount() == 1 && pager.getAdapter() != null);
        return profile;
    }

    /** Each pager page as "name | phone | relation | arrows", arrows "<" and ">" as shown; photo placeholder checked. */
    private List<String> pages(Activity profile) {
        ViewPager pager = profile.findViewById(R.id.pager);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // instantiateItem builds each page on demand, so pages beyond the ones on screen can
            // be read without scrolling.
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(placeholder(page.findViewById(R.id.imageViewaddathouthorizednamer)));
            pages.add(((TextView) page.findViewById(R.id.textViewauthorizedname)).getText() + " | "
                    + ((TextView) page.findViewById(R.id.textViewphonenumber)).getText() + " | "
                    + ((TextView) page.findViewById(R.id.textViewrelation)).getText() + " | "
                    + (page.findViewById(R.id.leftimagearrrow).getVisibility() == View.VISIBLE ? "<" : "")
                    + (page.findViewById(R.id.rightimagearrrow).getVisibility() == View.VISIBLE ? ">" : ""));
        }
        return pages;
    }

    @Test
    public void fullProfileBindsEveryFieldAndTheOnePickupPersonWithoutArrows() {
        // These fields are set before the screen opens, so the afternoon name and bus number must
        // come from this fetch.
        server.student("S1001").put("Afternoon Ba Name", "Noor Khan");
        server.student("S1001").put("Afternoon Bus No", "B-09");
        Activity profile = fullProfile();
        ListView list = profile.findViewById(R.id.listViewstudent);
        View row = list.getAdapter().getView(0, null, list);
        // Pairs of view id and expected text; the two phone numbers of each parent are joined with
        // a newline, as in "0501234567\n043456789".
        Object[] fields = {R.id.studentname, "Aisha Rahman", R.id.studentgender, "Female",
            R.id.school, "Greenfield Primary School", R.id.fname, "Omar Rahman", R.id.foccupation, "Civil Engineer",
            R.id.fphno, "0501234567\n043456789", R.id.fmailid, "omar.rahman@example.com", R.id.mname, "Leena Rahman",
            R.id.mphno, "0507654321\n0551112233", R.id.mmailid, "leena.rahman@example.com", R.id.nname, "Maria Santos",
            R.id.nphno, "0569876543", R.id.villa, "Villa 12", R.id.building, "Palm Residences",
            R.id.location, "Al Barsha", R.id.makani, "1234567890", R.id.pick, "Main gate",
            R.id.baName, "Fatima Ali", R.id.busNo, "B-07", R.id.baNameA, "Noor Khan", R.id.busNoA, "B-09"};
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i + 1], ((TextView) row.findViewById((Integer) fields[i])).getText().toString());
        }
        // With a single pickup person, both arrows are hidden.
        assertEquals(Arrays.asList("Khalid Rahman | 0524445566 | Uncle | "), pages(profile));
    }

    private static Map<String, String> person(String name, String relation, String phone) {
        Map<String, String> row = new HashMap<>();
        row.put("Authorized Person Name", name);
        row.put("Relation", relation);
        row.put("Authorized Person Contact", phone);
        // The photo path is the same for each added person, and the page check above expects the
        // placeholder to stay.
        row.put("Authorized Person Photo", "photos/none.jpg");
        return row;
    }

    @Test
    public void pagerArrowsPointToTheOtherPickupPersons() {
        server.rows("auth", "S1001").add(person("Sara Rahman", "Aunt", "0521112222"));
        server.rows("auth", "S1001").add(person("Ali Hassan", "Driver", "0523334444"));
        // With three persons, the first shows only ">", the middle one both arrows and the last
        // only "<".
        assertEquals(Arrays.asList("Khalid Rahman | 0524445566 | Uncle | >", "Sara Rahman | 0521112222 | Aunt | <>",
                "Ali Hassan | 0523334444 | Driver | <"), pages(fullProfile()));
    }
}
