/*
 * Shows a 2D AMap with the user's address marked red and the teacher's address marked green,
 * framed so both fit. onCreate hands the saved state to the MapView and waits for onMapLoaded.
 * Only then are the addresses read from the "createConfirmData" extra, turned into coordinates and
 * drawn. The other lifecycle methods pass resume, pause, state saving and destroy on to the
 * MapView.
 */
package com.brinedex.appdroid.view;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.creategroup.CreateConfirmData;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

public class LocationDetailActivity extends TranslucentActivity implements AMap.OnMapLoadedListener {

    private AMap aMap;

    private MapView mapView;

    //当前父页面传过来的state
    private CreateConfirmData confirmData;


    /**
     * Each marker icon is drawn from an ImageView, 24 dp square, that fits the drawable inside it.
     */
    private void addMarker(LatLng latLng,int markerRes){

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        int size = ScreenUtils.dp2px(this,24);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(markerRes);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size,size));
        // fromView turns the view into the marker's bitmap, so the layout params set above fix the
        // icon size.
        markerOptions.icon(BitmapDescriptorFactory.fromView(imageView));
        aMap.addMarker(markerOptions);
    }

    private void showBounds(LatLng start, LatLng end) {

        addMarker(start,R.drawable.ic_location_red_big);
        addMarker(end,R.drawable.ic_location_green_big);
        // The bounds are the smallest box that holds both points; the camera then fits that box
        // with 24 dp of padding on each side.
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(start).include(end).build();
        int padding = ScreenUtils.dp2px(this,24);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

    }

    @SuppressWarnings("deprecation")
    private void showConfirmLocations() {
        // Needs the extra with both addresses set. Each lat and lng is a decimal string such as
        // "31.23", and a value that is not a number makes parseDouble throw NumberFormatException.
        confirmData = getIntent().getParcelableExtra("createConfirmData");
        LatLng userLocation = new LatLng(
                Double.parseDouble(confirmData.user_address.lat),
                Double.parseDouble(confirmData.user_address.lng));
        LatLng teacherLocation = new LatLng(
                Double.parseDouble(confirmData.teacher_address.lat),
                Double.parseDouble(confirmData.teacher_address.lng)
        );
        showBounds(userLocation,teacherLocation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_detail);
        mapView = (MapView) findViewById(R.id.location_detail_map);
        // The map view receives the saved state here, matching onSaveInstanceState below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Markers and camera wait for this callback, so the bounds are fitted on a map that has
        // finished loading.
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view as the activity is destroyed, closing the lifecycle that started
        // in onCreate.
        mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        showConfirmLocations();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd("地图定位_距离");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onPageStart("地图定位_距离");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
