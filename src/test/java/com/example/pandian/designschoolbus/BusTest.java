/*
 * Checks two screens that the welcome screen's navigation bar opens: the attendance report and the
 * bus tracking map. Each test saves a session for a seeded student, opens Studentdetails, clicks a
 * bar button and builds the screen it started. It then compares what is shown with the rows the
 * server holds. It also edits those rows while the screen stays open, to see whether the screen
 * fetches again. The tests rely on S1001 having three attendance records, and on S1001 and S1002
 * riding buses BA11 and BA12.
 */
package com.example.pandian.designschoolbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BusTest extends AppTestCase {

    /** Signs the child's parent in and opens the screen behind a navigation bar button of the welcome screen. */
    private Activity fromNavigationBar(String child, int button) {
        // The session is saved before the welcome screen is built, because setup() runs that
        // screen's whole creation at once.
        saveSession(child);
        Activity home = open(Studentdetails.class);
        click(home, button);
        return follow(home);
    }

    /** Clicks button (0: none, the screen just opened) and returns the report's rows once it reloads, spaces folded. */
    private List<String> load(Activity report, int button) {
        // This overload keeps the report's list id fixed and folds each row, so expected strings
        // need no " | " separators.
        return fold(load(report, R.id.todaylist, button));
    }

    private static List<String> fold(List<String> rows) {
        // Replaces each run of whitespace and '|' with one space, so "Present | Seat Belt :  On |"
        // becomes "Present Seat Belt : On".
        return rows.stream().map(r -> r.replaceAll("[\\s|]+", " ").trim()).collect(Collectors.toList());
    }

    @Test
    public void reportShowsEachAttendanceRecordOnBothTabs() throws Exception {
        Activity report = fromNavigationBar("S1001", R.id.nav_report);
        List<String> expected = server.rows("attendance", "S1001").stream()
                .map(r -> r.get("Morning Pickup Attendence") + " Seat Belt : " + r.get("Morning Seatbelt Status")
                        + " Received On " + r.get("Pickup Time")).collect(Collectors.toList());
        // Guards the seed data, so that the comparisons below can't pass on an empty list.
        assertEquals(3, expected.size());
        assertEquals(expected, load(report, 0));
        assertEquals(expected, load(report, R.id.btn_history));
        List<Map<String, String>> records = server.rows("attendance", "S1001");
        // server.rows hands back the server's own list, so this copy becomes a fourth record for
        // any later fetch.
        records.add(new HashMap<>(records.get(0)));
        // The Recent click's fetch has finished, but its result hasn't been delivered yet, so the
        // list still shows the three old rows.
        assertEquals(expected, fold(rowsWhileLoading(report, R.id.todaylist, R.id.btn_recent)));
        // With button 0 the wait only needs an adapter, but await idles the main looper before its
        // first check, so the pending result is delivered first; four rows show that the fetch saw
        // the added record.
        assertEquals(4, load(report, 0).size());
    }

    /** Waits until the map shows the one bus marker at the bus's place in the backend, camera on it. */
    private void awaitBusAt(GoogleMap map, Map<String, String> bus) {
        double lat = Double.parseDouble(bus.get("Latitude")), lon = Double.parseDouble(bus.get("Longitude"));
        // The coordinates are compared exactly, so the camera must sit on the values parsed from
        // the backend's strings.
        await("the bus at " + lat + "," + lon, () -> map.getCameraTarget() != null
                && map.getCameraTarget().latitude == lat && map.getCameraTarget().longitude == lon);
        assertEquals(18f, map.getCameraZoom(), 0f);
        // Exactly one marker after a move checks that the earlier marker doesn't stay on the map.
        assertEquals(1, map.getMarkers().size());
        MarkerOptions marker = map.getMarkers().get(0);
        assertEquals("School Bus", marker.getTitle());
        assertEquals(R.mipmap.bus_icon_map, marker.getIcon().getResourceId());
        assertEquals(lat, marker.getPosition().latitude, 0);
        assertEquals(lon, marker.getPosition().longitude, 0);
    }

    private GoogleMap map(Activity tracking) {
        return ((SupportMapFragment) ((TrackingActivity) tracking).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void trackingFollowsEachChildsOwnBus() throws Exception {
        GoogleMap first = map(fromNavigationBar("S1001", R.id.nav_mapview));
        awaitBusAt(first, server.bus("BA11"));
        // The bus is moved on the backend while the screen stays open, so the next wait passes
        // only if the map refreshes by itself.
        server.bus("BA11").put("Latitude", "25.1201");
        server.bus("BA11").put("Longitude", "55.1452");
        awaitBusAt(first, server.bus("BA11"));

        // The second screen is built directly after S1002's session is saved, so BA12 on its map
        // shows that the bus comes from the current session.
        saveSession("S1002");
        ActivityController<TrackingActivity> tracking = Robolectric.buildActivity(TrackingActivity.class).setup();
        GoogleMap second = map(tracking.get());
        awaitBusAt(second, server.bus("BA12"));
        // once the screen is gone, its map is no longer refreshed
        tracking.pause().stop().destroy();
        // Keeps the latitude that was shown before the move, for the final check.
        String lat = server.bus("BA12").get("Latitude");
        server.bus("BA12").put("Latitude", "25.3001");
        long end = System.currentTimeMillis() + 2500;
        // Real time passes while await keeps idling the main looper, so any timer still scheduled
        // would fire during the wait.
        await("two refresh periods", () -> System.currentTimeMillis() > end);
        // Any fetch still queued is finished and its result delivered, so an unchanged camera
        // shows that no refresh happened at all.
        finishBackgroundTasks();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Double.parseDouble(lat), second.getCameraTarget().latitude, 0);
    }
}
