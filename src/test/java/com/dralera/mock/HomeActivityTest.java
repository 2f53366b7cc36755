/*
 * Drives HomeActivity under Robolectric with ShadowMockLocationManager installed, starting it from
 * the launcher intent and acting through its views, dialogs and drawer menu. The tests cover the
 * location permission request and its denial dialog. They cover mocking the point under the marker
 * with the button, by map taps and from typed coordinates. They also cover map type, share, rate,
 * the About screen, and the polling that follows a trip to developer settings. The helpers launch
 * the activity, advance the paused main looper by a chosen time, reach the map through its
 * fragment, and send taps and back presses. Each test starts with a fresh FakeLocationManager
 * singleton and stops any mocking at teardown.
 */
package com.dralera.mock;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the home screen does, driven as a user would, with HomeActivity started from the
 * launcher and the map stand-in in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMockLocationManager.class)
public class HomeActivityTest {
    /**
     * The application under test; location permission is granted through its shadow.
     */
    private BaseApplication mApp;
    /**
     * Shadow of the application's LocationManager, used to read sent locations and to make the
     * system refuse mocking.
     */
    private ShadowMockLocationManager mSystem;

    @Before
    public void setUp() {
        // Clears the singleton so grants, providers and mocking state from an earlier test do not
        // leak into this one.
        ReflectionHelpers.setStaticField(FakeLocationManager.class, "sInstance", null);
        mApp = BaseApplication.getInstance();
        mSystem = ShadowMockLocationManager.of((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() {
        // Stops any mocking a test started, so providers and repeated sends do not run on into the
        // next test.
        FakeLocationManager.getInstance().stopMockLocation();
    }

    /**
     * Builds HomeActivity from the package's own launch intent, takes it through setup() to a
     * resumed, visible state, then runs tasks already due on the main looper.
     */
    private ActivityController<HomeActivity> launch() {
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    private HomeActivity start() {
        return launch().get();
    }

    private void grantLocation() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Advances the paused main looper's clock by millis and runs each task that falls due. Zero
     * runs only what is already due; delayed work such as polling needs a larger value.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The callback fills a one-element array. idle(0) runs the callback if it was posted instead
     * of called at once, so the map is set before it is returned.
     */
    private static GoogleMap map(HomeActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle(0);
        return map[0];
    }

    /**
     * The map fragment is found by its layout id, R.id.map.
     */
    private static SupportMapFragment mapFragment(HomeActivity activity) {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Reads the text the map fragment's view shows; the tests match parts of it such as my
     * location on or the map type number.
     */
    private static String mapText(HomeActivity activity) {
        return ((TextView) mapFragment(activity).getView()).getText().toString();
    }

    /**
     * Fires a drawer menu item as if chosen, without opening the drawer, then runs whatever the
     * choice posted.
     */
    private static void nav(HomeActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(0);
    }

    /**
     * Identifies the button's current icon by the drawable resource it was created from.
     */
    private static int icon(FloatingActionButton fab) {
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    /**
     * A down and an up at the same point and time make a tap; the looper is then drained so the
     * map's reaction runs.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /**
     * Back needs both events: the activity acts on the up that follows the down it tracked.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    @Test
    public void launcherOpensMapWithToolbarMarkerAndStartButton() {
        HomeActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Mock Location", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        assertTrue(mapText(activity).startsWith("Map stand-in"));
        // A non-zero height shows the marker view was laid out, which the tests that locate its
        // tip depend on.
        assertTrue(activity.findViewById(R.id.center).getHeight() > 0);
        // The start icon shows that mocking is off at launch.
        assertEquals(R.drawable.start_fake, icon(activity.findViewById(R.id.fab)));
    }

    @Test
    public void firstStartRequestsLocationAndGrantTurnsOnMyLocation() {
        // With no permission granted, startup itself requests coarse location using the manager's
        // request code.
        HomeActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(FakeLocationManager.REQUEST_PERMISSION_LOCATION, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertTrue(mapText(activity).contains("my location off"));

        grantLocation();
        // Passes the grant back as the system would; the map's my-location layer is then expected
        // on and a test provider added.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(mapText(activity).contains("my location on"));
        assertTrue(FakeLocationManager.getInstance().mHasAddTestProvider);
    }

    @Test
    public void afterDenialTheDialogOpensAppDetailSettings() {
        // Pausing and resuming while permission is still missing brings up the explanation dialog.
        ActivityController<HomeActivity> controller = launch();
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The positive button is expected to open this app's page in system settings as a new task
        // and dismiss the dialog.
        dialog.findViewById(R.id.snap_alert_positive_button).performClick();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.dralera.mock", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonMocksThePointUnderTheMarkerTipThenStops() throws Exception {
        grantLocation();
        HomeActivity activity = start();
        View center = activity.findViewById(R.id.center);
        // The marker tip is the bottom centre of the marker view, taken from its position in its
        // parent plus half its width and its full height, then turned into map coordinates.
        LatLng tip = map(activity).getProjection().fromScreenLocation(new Point(
                (int) center.getX() + center.getWidth() / 2, (int) center.getY() + center.getHeight()));
        FloatingActionButton fab = activity.findViewById(R.id.fab);

        // The first click starts mocking at that point. Both providers get it, a start toast shows
        // and the icon turns to stop.
        fab.performClick();
        idle(0);
        Location gps = mSystem.awaitLocation(LocationManager.GPS_PROVIDER);
        Location network = mSystem.awaitLocation(LocationManager.NETWORK_PROVIDER);
        assertEquals(tip.latitude, gps.getLatitude(), 0);
        assertEquals(tip.longitude, gps.getLongitude(), 0);
        assertEquals(tip.latitude, network.getLatitude(), 0);
        assertEquals(activity.getString(R.string.fake_start), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.stop_fake, icon(fab));

        // The second click stops mocking. The providers are removed, a stop toast shows and the
        // icon returns to start.
        fab.performClick();
        idle(0);
        assertFalse(FakeLocationManager.getInstance().isMocking);
        assertTrue(mSystem.testProviders.isEmpty());
        assertEquals(activity.getString(R.string.fake_stop), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.start_fake, icon(fab));
    }

    @Test
    public void buttonWithoutPermissionPromptsInsteadOfMocking() {
        // With no permission, the button shows a dialog and adds no providers.
        HomeActivity activity = start();
        activity.findViewById(R.id.fab).performClick();
        assertFalse(FakeLocationManager.getInstance().isMocking);
        assertTrue(mSystem.testProviders.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mapTapMocksThereAndLandsHalfAMarkerBelowTheCentre() throws Exception {
        grantLocation();
        HomeActivity activity = start();
        GoogleMap map = map(activity);
        View mapView = mapFragment(activity).getView();
        int markerHeight = activity.findViewById(R.id.center).getHeight();
        // Reads the map point under screen point (100, 80) before the tap moves the camera.
        LatLng tapped = map.getProjection().fromScreenLocation(new Point(100, 80));

        tap(mapView, 100, 80);
        assertEquals(tapped.latitude, mSystem.awaitLocation(LocationManager.GPS_PROVIDER).getLatitude(), 0);
        assertEquals(tapped.longitude, mSystem.awaitLocation(LocationManager.NETWORK_PROVIDER).getLongitude(), 0);
        // After the tap the camera has moved the tapped point under the marker tip. It sits at
        // half the view's width and half a marker height below the middle: with a view 160 high
        // and a marker 40 high, y is 80 + 20 = 100.
        Point now = map.getProjection().toScreenLocation(tapped);
        assertEquals(mapView.getWidth() / 2.0, now.x, 1);
        // markerHeight / 2 is integer division, so an odd height loses half a pixel, which the
        // delta of 1 absorbs.
        assertEquals(mapView.getHeight() / 2.0 + markerHeight / 2, now.y, 1);

        // Clears the recorded locations so the second tap is checked on fresh values.
        mSystem.locations.clear();
        LatLng second = map.getProjection().fromScreenLocation(new Point(20, 30));
        tap(mapView, 20, 30);
        assertEquals(second.latitude, mSystem.awaitLocation(LocationManager.GPS_PROVIDER).getLatitude(), 0);
        // A second tap while mocking leaves mocking on.
        assertTrue(FakeLocationManager.getInstance().isMocking);
    }

    @Test
    public void goToMocksTypedCoordinatesAndShowsTheKeyboard() throws Exception {
        grantLocation();
        HomeActivity activity = start();
        nav(activity, R.id.go_to);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.snap_alert_content);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is not shown at once: the dialog focuses the input and shows the keyboard
        // only after a delay, covered here by advancing 200 ms.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        idle(200);
        assertTrue(input.hasFocus());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // Coordinates are typed as latitude, comma, longitude; a space after the comma is
        // accepted.
        input.setText("48.85, 2.35");
        dialog.findViewById(R.id.snap_alert_positive_button).performClick();
        assertFalse(dialog.isShowing());
        Location gps = mSystem.awaitLocation(LocationManager.GPS_PROVIDER);
        assertEquals(48.85, gps.getLatitude(), 0);
        assertEquals(2.35, gps.getLongitude(), 0);
    }

    @Test
    public void goToIgnoresEmptyInputAndHintsAtBadInput() {
        grantLocation();
        HomeActivity activity = start();
        // A missing comma and non-numeric parts are both bad input.
        String[] bad = {"48.85 2.35", "north,east"};
        for (String text : bad) {
            nav(activity, R.id.go_to);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View hint = dialog.findViewById(R.id.tips_rel);
            View ok = dialog.findViewById(R.id.snap_alert_positive_button);
            // With the input empty, OK leaves the dialog open and the hint hidden.
            ok.performClick();
            assertTrue(dialog.isShowing());
            assertEquals(View.GONE, hint.getVisibility());

            ((EditText) dialog.findViewById(R.id.snap_alert_content)).setText(text);
            // Bad text leaves the dialog open and shows the hint row.
            ok.performClick();
            assertTrue(dialog.isShowing());
            assertEquals(View.VISIBLE, hint.getVisibility());
            // The negative button closes the dialog without mocking, so the next loop opens a
            // fresh one.
            dialog.findViewById(R.id.snap_alert_negative_button).performClick();
            assertFalse(dialog.isShowing());
        }
        // None of these attempts started mocking.
        assertFalse(FakeLocationManager.getInstance().isMocking);
    }

    @Test
    public void mapTypeIsSetStoredAndRestored() {
        HomeActivity activity = start();
        nav(activity, R.id.map_tpe);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.radio_group);
        // Before any choice is saved, the first radio button is checked.
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());

        // Choosing a type closes the dialog at once, applies the type to the map and saves it in
        // preferences.
        group.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(mapText(activity).contains("map type " + GoogleMap.MAP_TYPE_SATELLITE));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, SharedPreferenceUtil.getCurrentMapType(mApp));

        // A new activity reads the saved type back: its map starts in satellite mode and the
        // dialog marks that choice.
        HomeActivity again = start();
        assertTrue(mapText(again).contains("map type " + GoogleMap.MAP_TYPE_SATELLITE));
        nav(again, R.id.map_tpe);
        group = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        HomeActivity activity = start();
        nav(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        // Rate is expected to open a market link for this package as a new task.
        nav(start(), R.id.rate_us);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.dralera.mock", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aboutShowsVersionAndCopyrightAndUpOrBackReturnHome() {
        HomeActivity home = start();
        nav(home, R.id.nav_aout);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric records a started intent without launching it, so the About screen is built
        // here from that intent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("About", about.getSupportActionBar().getTitle().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_appVersion)).getText().toString());
        assertEquals("Copyright © Mock Location", ((TextView) about.findViewById(R.id.about_copyright)).getText().toString());

        // The toolbar's up item and the back key are both expected to return home the same way.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertReturnedHome(about);
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        pressBack(again);
        assertReturnedHome(again);
    }

    /**
     * Returning home means starting HomeActivity, finishing the About screen and setting the
     * in_from_left and out_to_right transition.
     */
    private static void assertReturnedHome(AboutActivity about) {
        assertEquals(HomeActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
        assertEquals(R.anim.in_from_left, shadowOf(about).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.out_to_right, shadowOf(about).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void refusedMockPermissionOpensDeveloperSettingsAndPollsUntilAllowed() {
        grantLocation();
        // Location is granted but providers are refused, so startup finds mocking not allowed and
        // shows a dialog that cannot be cancelled.
        mSystem.refuseProviders = true;
        HomeActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());

        // The positive button opens the platform's developer settings screen and starts polling.
        dialog.findViewById(R.id.snap_alert_positive_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("com.android.settings.DevelopmentSettings",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // While providers stay refused, a second of polling starts nothing.
        idle(1000);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once providers are accepted, the next poll within a second starts HomeActivity again.
        mSystem.refuseProviders = false;
        idle(1000);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mockPermissionDialogClosesOnCancelAndReturningStopsPolling() {
        grantLocation();
        mSystem.refuseProviders = true;
        ActivityController<HomeActivity> controller = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The negative button closes the dialog; the button below reopens the same dialog because
        // mocking is still refused.
        dialog.findViewById(R.id.snap_alert_negative_button).performClick();
        assertFalse(dialog.isShowing());

        controller.get().findViewById(R.id.fab).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.snap_alert_positive_button).performClick();
        // Discards the settings intent so the check below sees only starts that come later.
        shadowOf(mApp).getNextStartedActivity();
        // Coming back to the activity is expected to stop polling, so no HomeActivity start
        // follows even after providers are accepted.
        controller.pause().resume();
        mSystem.refuseProviders = false;
        idle(1000);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void pollingEndsOnceItsActivityIsGone() {
        mSystem.refuseProviders = true;
        // A plain wrapper context owns the polling handler, so the test can drop its only strong
        // reference and watch it through a weak one.
        Context owner = new ContextWrapper(mApp);
        WeakReference<Context> probe = new WeakReference<>(owner);
        SettingsPoolingHandler polling = new SettingsPoolingHandler(owner, HomeActivity.class);
        polling.startPollingMockSettings();
        // Drops the owner and requests collection up to 20 times, checking the weak reference
        // after each try, because System.gc is only a request.
        owner = null;
        for (int i = 0; i < 20 && probe.get() != null; i++) {
            System.gc();
        }
        idle(1000);
        // With the owner collected, the next poll is expected to leave no message with what 0
        // queued.
        assertFalse(polling.hasMessages(0));
    }

    @Test
    public void backClosesAnOpenDrawerFirstThenTheScreen() {
        HomeActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so it is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        pressBack(activity);
        // The drawer slides shut as frames are drawn: a second later, one frame settles it.
        idle(1000);
        drawer.computeScroll();
        idle(0);
        // The first back only closed the drawer; the activity is still running.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer shut, the next back finishes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
