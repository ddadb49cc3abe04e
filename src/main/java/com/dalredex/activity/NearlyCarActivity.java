/*
 * Shows cars near a start point on a Baidu map and lets the user open a car's route details. The
 * map is first centred on the last position saved in preferences, then onCreate asks the server
 * for cars near the start point passed in the launching intent. When results arrive, any existing
 * overlays are replaced by one marker overlay, and the map is centred on the start point. Tapping
 * a marker shows a popup with the car's destination, and tapping the popup opens
 * PassengerRouteDetailMapActivity. isVISIBLE, set in onResume and onPause, keeps late results from
 * touching the map after the screen is paused.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalredex.R;
import com.dalredex.bean.NearlyCar;
import com.dalredex.location.MyLocationClient;
import com.dalredex.location.MyLocationListener;
import com.dalredex.task.GetNearlyCarListTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class NearlyCarActivity extends BaseActivity {

    @ViewInject(id = R.id.mvRide)
    MapView mMapView;

    private MyLocationOverlay myLocationOverlay;

    private LocationClient mLocationClient;

    private MyLocationListener myLocationListener;

    private MapController mMapController;

    private LocationData mLocationData;


    /**
     * Assigned in onCreate before super.onCreate, and used as the Context for the task, the popup
     * layout and intents.
     */
    public Activity activity;

    private boolean isFirst;

    private GeoPoint mStartGeoPoint;

    private PopupOverlay pop;

    /**
     * Also sent as the intent action to the route detail screen, so that screen can tell it was
     * opened from here.
     */
    static String TAG = NearlyCarActivity.class.getSimpleName();

    /**
     * True while a marker popup is shown, so the next tap on the map hides it.
     */
    private boolean isShowPop = false;
    
    private boolean isVISIBLE = true;
    
    @ViewInject(id = R.id.imgBtnHeaderLeft)
    ImageButton mHeaderLeftButton;// 顶部左侧按钮

    @ViewInject(id = R.id.imgBtnHeaderRight) // 顶部右侧按钮
    ImageButton mHeaderRightButton;

    @Override
    protected int getTitleResourceId() {
        return R.string.nearly_car;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        isFirst = true;
        super.onCreate(savedInstanceState);
        // The extras are coordinates in millionths of a degree, the unit GeoPoint takes. A missing
        // extra gives 0, so the point falls back to (0, 0).
        int latitude = this.getIntent().getIntExtra("latitude", 0);
        int longitude = this.getIntent().getIntExtra("longitude", 0);
        mStartGeoPoint = new GeoPoint(latitude, longitude);
        getCarList(mStartGeoPoint);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.nearly_car;
    }

    @Override
    protected void setupView() {
        this.mLocationClient = MyLocationClient.getInstance();
        this.mLocationClient.setAK("YOUR_BAIDU_MAP_AK");
        this.myLocationOverlay = new MyLocationOverlay(this.mMapView);
        this.mLocationData = new LocationData();        
        // Coordinates are saved as strings in preferences and parsed here; a stored value that is
        // not a number throws NumberFormatException.
        mLocationData.latitude = Double.parseDouble(SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LAT, "29.876"));
        mLocationData.longitude = Double.parseDouble(SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LON, "121.560634"));
        
        this.mMapController = this.mMapView.getController();
        // Converts degrees to GeoPoint's integer microdegrees, truncating. For example, 29.876
        // becomes 29876000.
        GeoPoint point = new GeoPoint((int) (mLocationData.latitude*1E6),(int) (mLocationData.longitude*1E6));
        this.mMapController.setCenter(point);
        // Initial zoom for the saved position; it is replaced by zoom 14 once the car list
        // arrives.
        this.mMapController.setZoom(16.0f);
        this.mMapView.invalidate();
        this.mMapView.refresh();
    }

    private void getCarList(GeoPoint mGeopoint) {
        if (mGeopoint != null) {
            HashMap<String, Object> param = new HashMap<String, Object>();
            // Converts back to degrees for the request. For example, 29876000 / 1e6 gives 29.876.
            param.put(DalreDexConstants.PARAM_LAT, (double) mGeopoint.getLatitudeE6() / 1e6);
            param.put(DalreDexConstants.PARAM_LON, (double) mGeopoint.getLongitudeE6() / 1e6);
            param.put("detail", 1);
            new GetNearlyCarListTask(activity) {
                @Override
                protected void onSucceed(TaskResult<List<NearlyCar>> result) {
                    super.onSucceed(result);
                    //防止还没返还数据之前退出该activity
                    if(isVISIBLE)
                    {
                        List<NearlyCar> nearlyCars = result.getResult();
                        try {
                            // Removes every overlay, including myLocationOverlay, which is added
                            // again below along with the new markers.
                            mMapView.getOverlays().clear();
                        } catch (Exception e) {
                            LogUtil.e("GenericTask",
                                    String.format("mapView  error  is %s", e.toString()));
                        }
                        // Each car is shifted by a growing amount, so cars with equal coordinates
                        // do not draw on top of each other. For example, the first car moves by
                        // 0.0001 degrees and the second by 0.0002.
                        double offset = 0.0001;
                        MyOverlay mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.car_2), mMapView, true);
                        for (NearlyCar routeCar : nearlyCars) {
                            GeoPoint p = new GeoPoint((int) ((routeCar.getLatitude() + offset) * 1E6),
                                    (int) ((routeCar.getLongitude() + offset) * 1E6));
                            offset = offset + 0.0001;
                            // The title carries the car id and the snippet carries its
                            // destination; onTap uses the title as the ride id and shows the
                            // snippet in the popup.
                            OverlayItem item = new OverlayItem(p, String.valueOf(routeCar.getId()), String.valueOf(routeCar.getEndPlace()));
                            // Cars with online == 0 get the car_2 marker, and all others get
                            // car_3.
                            if (routeCar.getOnline() == 0) {
                                item.setMarker(getResources().getDrawable(R.drawable.car_2));
                            }
                            else {
                                item.setMarker(getResources().getDrawable(R.drawable.car_3));
                            }
                            mOverlay.addItem(item);
                        }
                        // Centres on the start point from the intent, not on the saved position
                        // used in setupView.
                        mMapController.setCenter(mStartGeoPoint);
                        mMapController.setZoom(14);                        
                        try {
                            List<Overlay> ov = mMapView.getOverlays();                        
                            if(ov!=null){
                                ov.add(mOverlay);
                                ov.add(myLocationOverlay);
                            }
                        } catch (Exception e) {
                            LogUtil.e("GenericTask", "map's Overlays is null " + e.toString());
                        }
                        mMapView.refresh();
                    }
                    
                }

                @Override
                protected boolean isShowProgressDialog() {
                    return false;
                }
            }.execute(param);
        }
    }

    @Override
    protected void registerListeners() {
        mHeaderLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearlyCarActivity.this.finish();
            }
        });
    }
    /**
     * Measures the view with unspecified specs so it takes its natural size, lays it out at the
     * origin, and returns its drawing cache. A null view gives null.
     */
    private Bitmap convertViewToBitmap(View view) {
        Bitmap bitmap = null;
        if(view != null) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();
            bitmap = view.getDrawingCache();
        }
        return bitmap;
    }
    
    public class MyOverlay extends ItemizedOverlay {

        /**
         * When true, tapping elsewhere on the map hides an open popup.
         */
        private boolean isShowTip;

        public MyOverlay(Drawable defaultMarker, MapView mapView, boolean isShowTip) {
            super(defaultMarker, mapView);
            this.isShowTip = isShowTip;
        }

        @Override
        public boolean onTap(int i) {
            LogUtil.i(TAG, " onTap(int index)");
            boolean isOnTap = false;
            // Returns false after showing a popup for a marker with a non-blank title, and true
            // for a blank title, which shows nothing.
            final OverlayItem item = getItem(i);
            if (StringUtils.isNotBlank(item.getTitle())) {
                // A new PopupOverlay replaces the previous one on each marker tap.
                pop = new PopupOverlay(mMapView, new PopupClickListener() {
                    @Override
                    public void onClickedPopup(int index) {
                        // Route details are only opened while connected; otherwise a long toast is
                        // shown and nothing else happens.
                        if (ConnectionUtils.isConnected()) {
                            Intent intent = new Intent(activity, PassengerRouteDetailMapActivity.class);
                            intent.putExtra("rideInfoId", item.getTitle());
                            intent.setAction(TAG);
                            startActivity(intent);
                            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        } else {
                            Toast.makeText(activity, "网络连接异常，请检测网络状况", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                View view = LayoutInflater.from(activity).inflate(R.layout.popview, null);
                TextView mTextView = (TextView) view.findViewById(R.id.tvTo);
                // The popup is drawn as a bitmap of the inflated layout, showing the marker's
                // destination.
                mTextView.setText(String.format("到%s  ", item.getSnippet()));
                Bitmap bmps = convertViewToBitmap(view);
                pop.showPopup(bmps, item.getPoint(), 32);
                isShowPop = true;
            } else {
                isOnTap = true;
            }
            return isOnTap;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            LogUtil.i(TAG, "  onTap(GeoPoint pt, MapView mMapView)");
            // Hides the popup only if one was created, tips are enabled and a popup is showing,
            // then always hands the tap to the base class and returns false.
            if (null != pop && isShowTip) {
                if (isShowPop) {
                    pop.hidePop();
                    isShowPop = false;
                }
            }
            super.onTap(pt, mMapView);
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isVISIBLE = true;
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the map pauses, so a car list that arrives while paused is ignored.
        isVISIBLE = false;        
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        // Stops location updates and clears the map's overlays before the map itself is destroyed.
        this.mLocationClient.stop();
        this.mMapView.getOverlays().clear();
        // 移除定位sdk中的监听事件
        mLocationClient.unRegisterLocationListener(myLocationListener);
        myLocationListener = null;
        mMapView.destroy();
    }

}
