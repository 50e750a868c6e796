package com.example.pandian.designschoolbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

/**
 * Also the app's start: `mvn -B -q test -Dtest=LaunchTest` starts the manifest's launcher in
 * Robolectric, lets the splash run out and prints each screen it reaches with the text it shows.
 */
public class LaunchTest extends AppTestCase {
    @Test
    public void launcherLeadsToLogin() {
        Activity screen = open(SplashScreen.class);
        while (true) {
            System.out.println(screen.getClass().getSimpleName() + ": "
                    + shownText(screen.getWindow().getDecorView()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            if (nextScreen(screen) == null) {
                break;
            }
            screen = follow(screen);
        }
        assertEquals(LoginActivity.class, screen.getClass());
    }
}
