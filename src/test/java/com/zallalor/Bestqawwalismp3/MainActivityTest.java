/*
 * Robolectric tests launch MainActivity through the package's launch intent, then check the listed
 * titles and how taps move ShadowMediaPlayer states. start() gives every test a fresh activity.
 * tap() registers each address with the shadow before clicking, and assertPlays() idles the main
 * looper so the prepared callback can start playback.
 */
package com.zallalor.Bestqawwalismp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PACKAGE = "com.zallalor.Bestqawwalismp3";

    private final PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
    private final Intent launch = packages.getLaunchIntentForPackage(PACKAGE);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the list adapter is set before any test runs.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        list = activity.getListView();
    }

    private String row(int i) {
        // The simple_list_item_1 row root is a TextView, which is why this cast holds.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    private MediaPlayer tap(int i) {
        // Registering the address lets the shadow accept it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songlist.urls[i]), new ShadowMediaPlayer.MediaInfo());
        // A null view still reaches onListItemClick with position i.
        list.performItemClick(null, i, i);
        return activity.player;
    }

    private static void assertPlays(MediaPlayer player, int i) {
        assertEquals(DataSource.toDataSource(songlist.urls[i]), shadowOf(player).getDataSource());
        // Passing the address as the message names the failing address.
        assertTrue(songlist.urls[i], songlist.urls[i].matches("\\p{ASCII}+"));
        // Running the queued prepare completion fires the listener that calls start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void launcherListsEveryTitleInOrderAsWritten() throws Exception {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(Arrays.asList(packages.getPackageInfo(PACKAGE, PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(Manifest.permission.INTERNET));
        // 97 rows cover indices 0 to 96, and spaces inside the titles are kept as written.
        assertEquals(97, list.getCount());
        assertEquals("Mann Ke Lagan ", row(0));
        assertEquals("Tum Ek Gorakh Dhanda Ho", row(12));
        assertEquals("Kunto Ali Maula", row(18));
        assertEquals(" Har Lehza Hai Momin", row(82));
        assertEquals("Hazir Hain Hazir Hain", row(96));
    }

    @Test
    public void tapPlaysTheAddressAtThatRowAndReleasesThePlayerBefore() {
        MediaPlayer first = tap(12);
        assertPlays(first, 12);

        MediaPlayer second = tap(35);
        // The second tap releases the first player before making a new one, so the first ends in
        // END.
        assertEquals(State.END, shadowOf(first).getState());
        assertPlays(second, 35);

        controller.destroy();
        assertEquals(State.END, shadowOf(second).getState());
    }

    @Test
    public void addressThatCannotBeSetIsDroppedAndTheNextTapPlays() {
        // setDataSource now throws for address 5, so the catch releases the new player and leaves
        // the field null.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songlist.urls[5]), new IOException("unreachable"));
        list.performItemClick(null, 5, 5);
        assertNull(activity.player);

        assertPlays(tap(6), 6);
    }
}
