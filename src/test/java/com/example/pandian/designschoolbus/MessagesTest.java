/*
 * Tests the Message screen's inbox and sent box, each filtered by recipient: status "1" is the bus
 * attendant and "2" the school. It also tests sending from the fab through Sendmessage, and the
 * SentMessages screen, which opens on the recipient given in its "stat" extra. Each expectation is
 * built from the server's own rows for S1001, and the send helper checks both the stored row and
 * the screen that follows.
 */
package com.example.pandian.designschoolbus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessagesTest extends AppTestCase {

    @Before
    public void signedIn() {
        saveSession("S1001");
    }

    /** The backend's rows of a kind ("inbox", "sent") of S1001 with that status, as a message row shows them. */
    private List<String> expected(String kind, String status, String label) {
        // The label depends on the screen: Message shows "Bus Attendant" or "Sch. Supervisior",
        // while SentMessages shows "Bus Attender" or "School Admin".
        return server.rows(kind, "S1001").stream().filter(r -> r.get("status").equals(status))
                .map(r -> label + " | " + r.get("Message") + " | " + r.get("Time") + " |").collect(Collectors.toList());
    }

    @Test
    public void inboxAndSentBoxFilterByBusOrSchool() throws Exception {
        Activity home = open(Studentdetails.class);
        click(home, R.id.nav_message);
        Activity message = follow(home);
        List<String> bus = expected("inbox", "1", "Bus Attendant");
        assertEquals(2, bus.size());
        assertEquals(bus, load(message, R.id.todaylist, 0));
        // After the school click, the fetch is done but its result hasn't been delivered, so the
        // bus rows are still shown; the next load then delivers the school rows.
        assertEquals(bus, rowsWhileLoading(message, R.id.todaylist, R.id.schoolbutton));
        assertEquals(expected("inbox", "2", "Sch. Supervisior"), load(message, R.id.todaylist, 0));
        assertEquals(bus, load(message, R.id.todaylist, R.id.busbutton));
        // History switches to the sent box with the bus filter, which the preceding busbutton
        // click selected.
        assertEquals(expected("sent", "1", "Bus Attendant"), load(message, R.id.todaylist, R.id.btn_history));
        assertEquals(expected("sent", "2", "Sch. Supervisior"), load(message, R.id.todaylist, R.id.schoolbutton));
        click(message, R.id.nav_message);
        Activity reopened = follow(message);
        // A freshly opened Message starts again on the bus inbox; the school choice isn't carried
        // over.
        assertEquals(bus, load(reopened, R.id.todaylist, 0));
        assertEquals(expected("inbox", "2", "Sch. Supervisior"), load(reopened, R.id.todaylist, R.id.schoolbutton));
    }

    /** Sends text from Message's fab (to the school admin if toSchool); returns the Message screen that opens. */
    private Activity send(Activity message, String text, boolean toSchool) {
        click(message, R.id.fab);
        Activity sender = follow(message);
        if (toSchool) {
            click(sender, R.id.button_busadmin);
        }
        type(sender, R.id.editTextmessages123, text);
        click(sender, R.id.sendtomessage);
        // Waits on the screen that the sender starts, which happens once the backend has answered.
        await("the send answer", () -> nextScreen(sender) != null);
        assertEquals("Message Sent", toast());
        List<Map<String, String>> sent = server.rows("sent", "S1001");
        // Assumes the seed's four sent rows and the call order used below: a bus message first
        // (five rows), then a school one (six).
        assertEquals(5 + (toSchool ? 1 : 0), sent.size());
        Map<String, String> last = sent.get(sent.size() - 1);
        assertEquals(text, last.get("Message"));
        assertEquals(toSchool ? "2" : "1", last.get("status"));
        // Only a bus message carries the attendant id, BA11 from S1001's session; a school message
        // stores it empty.
        assertEquals(toSchool ? "" : "BA11", last.get("ba_id"));
        Activity next = follow(sender);
        assertEquals(Message.class, next.getClass());
        load(next, R.id.todaylist, 0);
        return next;
    }

    @Test
    public void sentMessageGoesToItsRecipientAndStandsInTheSentBox() {
        Activity first = open(Message.class);
        load(first, R.id.todaylist, 0);
        load(first, R.id.todaylist, R.id.btn_history);
        // The & and : in the text check that the message reaches the backend unchanged, as
        // asserted in send.
        Activity message = send(first, "Bus & gate: 5 min late", false);
        // back on the first screen, still on its sent box
        assertEquals(expected("sent", "2", "Sch. Supervisior"), load(first, R.id.todaylist, R.id.schoolbutton));
        List<String> bus = load(message, R.id.todaylist, R.id.btn_history);
        assertEquals(expected("sent", "1", "Bus Attendant"), bus);
        assertEquals(3, bus.size());
        message = send(message, "Need a new bus pass", true);
        load(message, R.id.todaylist, R.id.btn_history);
        List<String> school = load(message, R.id.todaylist, R.id.schoolbutton);
        assertEquals(expected("sent", "2", "Sch. Supervisior"), school);
        assertEquals(3, school.size());
    }

    @Test
    public void sentMessagesByRecipient() throws Exception {
        // "stat" set to "2" opens the screen on the school recipient's sent messages.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SentMessages.class).putExtra("stat", "2");
        Activity sent = Robolectric.buildActivity(SentMessages.class, intent).setup().get();
        List<String> school = expected("sent", "2", "School Admin");
        assertEquals(2, school.size());
        assertEquals(school, load(sent, R.id.s_todaylist, 0));
        assertEquals(school, rowsWhileLoading(sent, R.id.s_todaylist, R.id.s_btn_recent12));
        // The Recent12 click switches to the bus attendant's sent rows, which appear once the
        // pending result is delivered.
        assertEquals(expected("sent", "1", "Bus Attender"), load(sent, R.id.s_todaylist, 0));
        assertEquals(school, load(sent, R.id.s_todaylist, R.id.s_btn_history12));
        click(sent, R.id.fab11);
        assertEquals("Sendmessage", nextScreen(sent));
    }
}
