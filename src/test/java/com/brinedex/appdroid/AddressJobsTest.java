/*
 * Robolectric tests drive the real address screens from end to end. The address list opens the add
 * form, the form opens the map picker, and the map's picks come back as a SearchResultItem under
 * the AddressInfo extra. ServerRule supplies the server whose addresses table each save is checked
 * against, and every test starts with the app given a Hangzhou location fix. AMap callbacks that
 * would need the network are fed by hand: the test finds the listener the screen registered, by
 * reflection or among the text watchers, and calls it with built results. AppScreens.settle runs
 * pending work after each step so the assertions see its effects.
 */
package com.brinedex.appdroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.interfaces.IPoiSearch;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.brinedex.appdroid.model.addressinfo.SearchResultItem;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.view.AddressAddActivity;
import com.brinedex.appdroid.view.AddressManageActivity;
import com.brinedex.appdroid.view.AddressSelectActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static com.brinedex.appdroid.AppScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding an address from the address list, and picking its place on the AMap map: the real screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
    /** AMap's code for a search that succeeded. */
    private static final int FOUND = 1000;

    /**
     * JUnit makes a new test instance per test, so each test gets its own ServerRule and server.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    /** The location service's fix in Hangzhou makes it the current city, as at the app's start. */
    @Before
    public void locateInHangzhou() {
        KApplication.getInstance().onLocationChanged(fix());
        // Lets the work the fix starts finish before any test begins.
        AppScreens.settle();
    }

    /**
     * The map tests reuse this fix, so 30.27, 120.15 is where they expect the camera to centre.
     */
    private static AMapLocation fix() {
        AMapLocation fix = new AMapLocation("");
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setCity("杭州市");
        fix.setAdCode("330106");
        return fix;
    }

    /** The value of the owner's field of the given type, as the SDK keeps it. */
    private static <T> T fieldOfType(Object owner, Class<T> type) throws IllegalAccessException {
        // Walks from the concrete class up through its superclasses, since the field may be
        // declared in a parent.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // The first field whose type fits wins, so the lookup is only meaningful when the
                // owner has one field of that type.
                if (type.isAssignableFrom(field.getType())) {
                    // Private fields need this before get can read them.
                    field.setAccessible(true);
                    return type.cast(field.get(owner));
                }
            }
        }
        // A missing field fails the test here, instead of as a NullPointerException further on.
        throw new AssertionError(type + " not in " + owner);
    }

    /** The list in the view tree that shows the adapter, or null. */
    private static ListView listOf(View view, Object adapter) {
        // Matches on the identity of the adapter, not its type, so only the list bound to that
        // exact adapter is found.
        if (view instanceof ListView && ((ListView) view).getAdapter() == adapter) {
            return (ListView) view;
        }
        // Searches depth first; for a view that is not a ViewGroup the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listOf(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static PoiItem poi(String title, double lat, double lng, String district, String adcode) {
        PoiItem poi = new PoiItem(title, new LatLonPoint(lat, lng), title, "");
        poi.setAdName(district);
        poi.setAdCode(adcode);
        return poi;
    }

    private static Tip tip(String name, LatLonPoint point) {
        // Every tip gets the same district and adcode, so suggestions differ only by name and
        // position.
        Tip tip = new Tip();
        tip.setName(name);
        tip.setDistrict("杭州市西湖区");
        tip.setAdcode("330106");
        tip.setPostion(point);
        return tip;
    }

    /** The map screen as the form's place field opens it, drawn once as a phone draws it, which loads the map. */
    private AddressSelectActivity openMap() {
        AddressAddActivity form = AppScreens.launch(AddressAddActivity.class, new Intent());
        form.findViewById(R.id.add_address_tv).performClick();
        // Returns the screen the form started, here the map.
        AddressSelectActivity map = (AddressSelectActivity) AppScreens.next(form);
        View root = map.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the whole window is drawn once.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        AppScreens.settle();
        return map;
    }

    /**
     * Scans the addresses table in order and returns the first row whose field equals value, or
     * null. Every row must have that field, or get returns null and the call throws.
     */
    private JsonObject address(String field, String value) {
        for (JsonElement row : serverRule.server.table("addresses")) {
            if (value.equals(row.getAsJsonObject().get(field).getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    // 1. Add an address

    /** Taps the form's place field and answers it as the map screen does when a place is picked (or not). */
    private static void pickPlace(AddressAddActivity form, int result, SearchResultItem place) {
        // The tap must start the map screen for a result; the check below fails otherwise.
        form.findViewById(R.id.add_address_tv).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(AddressSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The result goes straight to the form and the map screen never runs; a cancelled pick
        // still carries the extra, here null.
        shadowOf(form).receiveResult(pick, result, new Intent().putExtra("AddressInfo", place));
    }

    @Test
    public void savedAddressShowsOnTheServerAndInTheList() {
        // Signing in gives the session the save is tied to; the saved row's user_id is checked
        // against it below.
        AppScreens.signIn();
        ApiUrls.addressList = null;
        AddressManageActivity addresses = AppScreens.launch(AddressManageActivity.class, new Intent());
        ListView list = (ListView) addresses.findViewById(R.id.address_manage_lv);
        // The list's last row is the one that opens the add form.
        list.getChildAt(list.getChildCount() - 1).performClick();
        // Peeked, not taken, so next can still pick it up; its intent is used later to hand the
        // form's result back.
        ShadowActivity.IntentForResult add = shadowOf(addresses).peekNextStartedActivityForResult();
        AddressAddActivity form = (AddressAddActivity) AppScreens.next(addresses);

        pickPlace(form, Activity.RESULT_OK, new SearchResultItem("黄龙国际中心", "西湖区", 30.275, 120.139, "330106"));
        // a second pick, cancelled, keeps the first
        pickPlace(form, Activity.RESULT_CANCELED, null);
        assertEquals("黄龙国际中心", ((TextView) form.findViewById(R.id.add_address_tv)).getText().toString());
        ((EditText) form.findViewById(R.id.address_add_detail_et)).setText("B座 1201");
        form.findViewById(R.id.address_add_save_tv).performClick();
        AppScreens.settle();

        // The saved address is the picked place and the detail joined with one space.
        JsonObject saved = address("address", "黄龙国际中心 B座 1201");
        assertEquals("0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c11", saved.get("user_id").getAsString());
        // Position and adcode reach the server as strings with the same digits that were picked.
        assertEquals(Arrays.asList("30.275", "120.139", "330106"), Arrays.asList(saved.get("lat").getAsString(),
                saved.get("lng").getAsString(), saved.get("adcode").getAsString()));
        // A successful save closes the form with RESULT_OK.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Hands the form's own result back to the list, as the system would when the form closes.
        shadowOf(addresses).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppScreens.settle();
        // The list then holds the address it already had and the new one.
        assertTrue(texts(list).containsAll(Arrays.asList("浙江省杭州市西湖区文三路 100 号", "黄龙国际中心 B座 1201")));
    }

    @Test
    public void saveWithAnExpiredSessionIsRefused() {
        AppScreens.signIn();
        // Removing the token from the server's user row makes the session the app holds invalid.
        serverRule.server.userByToken("token-13800000001").remove("access_token");
        AddressAddActivity form = AppScreens.launch(AddressAddActivity.class, new Intent());
        pickPlace(form, Activity.RESULT_OK, new SearchResultItem("黄龙国际中心", "西湖区", 30.275, 120.139, "330106"));
        form.findViewById(R.id.address_add_save_tv).performClick();
        AppScreens.settle();

        // The refusal shows only as this toast, and the form stays open.
        assertEquals("保存地址失败", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // No row has the place as its alias, so nothing was written.
        assertNull(address("alias", "黄龙国际中心"));
    }

    // 2. Pick a place on the map

    @Test
    public void mapCentresOnTheFixAndListsThePlacesAround() throws Exception {
        AddressSelectActivity map = openMap();
        // The fix goes to the map screen itself, which is its own location listener.
        map.onLocationChanged(fix());
        AppScreens.settle();
        CameraPosition camera = ((MapView) map.findViewById(R.id.address_add_map)).getMap().getCameraPosition();
        assertEquals(30.27, camera.target.latitude, 0.0001);
        assertEquals(120.15, camera.target.longitude, 0.0001);
        // Zoom 16 is compared exactly, with a delta of 0.
        assertEquals(16f, camera.zoom, 0f);
        // the nearby search asks for the city's places within 500 m of the centre; offline it ends in its error path
        PoiSearch search = fieldOfType(map, PoiSearch.class);
        assertEquals("0571", search.getQuery().getCity());
        assertEquals(500, search.getBound().getRange());
        assertEquals(30.27, search.getBound().getCenter().getLatitude(), 0.0001);
        ListView places = (ListView) map.findViewById(R.id.address_add_lv);
        // Nothing is listed until the search answers.
        assertEquals(0, places.getCount());

        // the search service's answer, handed to the listener the screen gave it
        ArrayList<PoiItem> found = new ArrayList<>(Arrays.asList(poi("黄龙体育中心", 30.268, 120.137, "西湖区", "330106"),
                poi("浙江大学玉泉校区", 30.265, 120.124, "西湖区", "330106")));
        // Reaches through two private fields, from PoiSearch to its IPoiSearch and from there to
        // the listener, and calls it as the service would, with FOUND marking success.
        fieldOfType(fieldOfType(search, IPoiSearch.class), PoiSearch.OnPoiSearchListener.class)
                .onPoiSearched(PoiResult.createPagedResult(search.getQuery(), search.getBound(), null, null, 25, 1, found), FOUND);
        AppScreens.settle();
        // Rows keep the order of the answer.
        assertEquals(Arrays.asList("黄龙体育中心", "浙江大学玉泉校区"), texts(places));

        // Picking the second row returns that place and closes the map.
        shadowOf(places).performItemClick(1);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        SearchResultItem place = shadowOf(map).getResultIntent().getParcelableExtra("AddressInfo");
        assertEquals(Arrays.asList("浙江大学玉泉校区", "西湖区", "330106"), Arrays.asList(place.address, place.district, place.adCode));
        assertEquals(120.124, place.lon, 0.0001);
    }

    @Test
    public void aFailedFixLeavesTheMapWhereItIs() {
        AddressSelectActivity map = openMap();
        map.onLocationChanged(fix());
        AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(12);
        // A fix with an error code arrives after a good one; the assertion below shows the camera
        // stays on the good one.
        map.onLocationChanged(failed);
        AppScreens.settle();
        assertEquals(30.27, ((MapView) map.findViewById(R.id.address_add_map)).getMap().getCameraPosition().target.latitude, 0.0001);
    }

    @Test
    public void typedWordsGiveSuggestionsThatArePicked() {
        AddressSelectActivity map = openMap();
        AutoCompleteTextView input = (AutoCompleteTextView) map.findViewById(R.id.add_address_actv);
        input.setText("西湖");
        AppScreens.settle();
        // The tips listener is found among the field's text watchers; if several match, the last
        // one wins.
        Inputtips.InputtipsListener tips = null;
        for (TextWatcher watcher : shadowOf(input).getWatchers()) {
            if (watcher instanceof Inputtips.InputtipsListener) {
                tips = (Inputtips.InputtipsListener) watcher;
            }
        }
        // offline the tips service fails: no suggestions
        tips.onGetInputtips(null, 1802);
        assertNull(input.getAdapter());

        // its answer: a bus line has no position and is left out
        tips.onGetInputtips(Arrays.asList(tip("西湖文化广场", new LatLonPoint(30.277, 120.164)), tip("西湖观光1路", null),
                tip("西湖银泰", new LatLonPoint(30.252, 120.166))), FOUND);
        AppScreens.settle();
        // The popup shows only once the suggestions reach an adapter.
        assertTrue(input.isPopupShowing());
        ListView dropDown = null;
        // The drop-down has its own window, so every root view is searched for the list bound to
        // the field's adapter, and the first match is kept.
        for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) {
            dropDown = dropDown != null ? dropDown : listOf(WindowManagerGlobal.getInstance().getRootView(window), input.getAdapter());
        }
        // Each suggestion shows two texts, name then district, and the bus line without a position
        // is absent.
        assertEquals(Arrays.asList("西湖文化广场", "杭州市西湖区", "西湖银泰", "杭州市西湖区"), texts(dropDown));
        // Index 1 is the second shown suggestion, 西湖银泰, because the bus line was dropped.
        shadowOf(dropDown).performItemClick(1);

        assertTrue(map.isFinishing());
        SearchResultItem place = shadowOf(map).getResultIntent().getParcelableExtra("AddressInfo");
        assertEquals(Arrays.asList("西湖银泰", "杭州市西湖区"), Arrays.asList(place.address, place.district));
        // The latitude comes from the tip's position.
        assertEquals(30.252, place.lat, 0.0001);
    }
}
