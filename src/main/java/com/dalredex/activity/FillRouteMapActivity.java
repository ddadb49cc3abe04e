/*
 * Lets the user pick a driving route's start and end points on a map, add or drop way points, and
 * pass the assembled route to the publishing screen. A start or end point can come from typed
 * text, which fires a place-search HTTP query that fills an auto-complete list, from a picked
 * suggestion, or from the last fix reported by the shared location client. When both text fields
 * are filled, a driving search runs through the single MKSearch, and its listener redraws the
 * route together with one MyOverlay per way point. A long press, accepted only once both points
 * exist, reverse-geocodes the spot; confirming the dialog calls addWayPoint, which re-plans the
 * route through all way points, and tapping a way-point marker offers to remove it and re-plans.
 * Editing either text field discards all way points, and the header-right button joins start, way
 * points and end into the Route's nodes string before handing the Route over through
 * TempBeanHolder.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.search.MKWpNode;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalredex.R;
import com.dalredex.adapter.AutoCompleteAdapter;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Poi;
import com.dalredex.bean.Route;
import com.dalredex.location.MyLocationClient;
import com.dalredex.location.MyLocationListener;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.PoiParser;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路地图界面 <br>
 * 选择起始,结束位置及更改
 */
public class FillRouteMapActivity extends BaseActivity
{
  /**
   * Log tag for every LogUtil call in this screen, including those made from MyOverlay.
   */
  private static String TAG = FillRouteMapActivity.class.getSimpleName();

  /**
   * Context used inside the anonymous listeners and MyOverlay, where "this" would mean the
   * listener object rather than the screen.
   */
  private Activity activity;

  // 起始点与结束点位置
  private GeoPoint startPoint;
  /**
   * Set together with startPoint either from the last location fix or from a picked suggestion,
   * and may stay null; the long-press handler reverse-geocodes only when both are non-null.
   */
  private GeoPoint endPoint;

  @ViewInject(id = R.id.imgBtnHeaderRight)
  ImageButton mHeaderRightButton;
  @ViewInject(id = R.id.actStartPlace)
  AutoCompleteTextView mStartPlaceAutoCompleteTextView;
  @ViewInject(id = R.id.btnStartPlaceLocation)
  Button mStartPlaceLocationButton;
  @ViewInject(id = R.id.actEndPlace)
  AutoCompleteTextView mEndPlaceAutoCompleteTextView;
  @ViewInject(id = R.id.btnEndPlaceLocation)
  Button mEndPlaceLocationButton;
  @ViewInject(id = R.id.mvRoute)
  MapView mMapView;
  /**
   * Acts only as a focus sink: moving focus here after setText means the place-search response
   * that setText triggers fails the isFocused check, so no suggestion dropdown pops open.
   */
  @ViewInject(id = R.id.etText)
  EditText mTempEditText;
  // 百度地图
  private MapController mMapController;
  // 进度对话框
  private ProgressDialog mProgressDialog;
  /**
   * The one search object, initialised in onCreate with the listener below, so geocode,
   * reverse-geocode and every driving search report back to that single listener.
   */
  private MKSearch mSearch;

  /**
   * 途经点数据 <br>
   * 每个中间点采用一个MyOverlay 对象来存储,
   * 其中用到ItemizedOverlay的addItem方法,
   * 把中间点的坐标转成GeoPoint以及把点的信息转成OverlayItem对象加入到MyOverlay当中<br>
   * key:途经点序号 value : MyOverlay 对象
   */
  private Map<String, MyOverlay> mWayPointMap;

  // 当前定位
  private MyLocationOverlay myLocationOverlay;
  // 定位监听, onDestroy 时注销
  private MyLocationListener myLocationListener;

  /**
   * Way points in the order they were added; this order is kept both in the driving-search node
   * list and in the nodes string built by the header-right button. Removal uses
   * List.remove(Object), which drops only the first element equal to the given point.
   */
  private List<GeoPoint> mWayPointList;
  // 路线对象
  private Route mRoute;

  /**
   * Shared HTTP client for the place-search queries from both text fields.
   */
  private FinalHttp finalHttp;

  /**
   * Backing list for the end-place suggestions; the adapter clears and refills it on each ok
   * response.
   */
  private List<Poi> mEndPoiList;
  /**
   * Backing list for the start-place suggestions, handled like the end list.
   */
  private List<Poi> mStartPoiList;

  private AutoCompleteAdapter mEndPoiListAdapter;
  private AutoCompleteAdapter mStartPoiListAdapter;
  /**
   * Next way-point title, which also serves as its key in mWayPointMap. It is reset to 0 whenever
   * either text field changes and is never decremented, so adding two points gives keys "0" and
   * "1", and removing "0" then adding again gives "2".
   */
  private int mWayPointIndex = 0;

  // 当前定位地址,由街道和城市组成
  private String mLocationAddress = "";
  // 开始点经纬度,
  private StringBuffer mStartPointString = new StringBuffer();
  // 结束点经纬度,
  private StringBuffer mEndPointString = new StringBuffer();

  // 定位地址中街道与城市之间的分隔符
  private String splitString = "  ";

  // 当前的定位点
  private GeoPoint locationPoint;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Assigned before super.onCreate so that any code running during the base onCreate already
    // sees it.
    activity = this;
    super.onCreate(savedInstanceState);
    finalHttp = new FinalHttp();
    mRoute = new Route();
    mWayPointMap = new HashMap<String, MyOverlay>();
    mWayPointList = new ArrayList<GeoPoint>();
    // 定位事件
    LocationClient locationClient = MyLocationClient.getInstance();
    locationClient.setAK("YOUR_BAIDU_LOCATION_AK");
    // The location overlay is created before the listener because both the listener and the
    // overlay list below use it.
    myLocationOverlay = new MyLocationOverlay(mMapView);
    LocationData locData = new LocationData();
    // The saved coordinates are stored as strings and parsed here; if nothing is saved, the
    // literal defaults are used, and a non-numeric saved value makes parseDouble throw
    // NumberFormatException.
    locData.latitude =
      Double.parseDouble(SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LAT, "29.876"));
    locData.longitude =
      Double.parseDouble(SharedPreferencesUtil.getString(DalreDexConstants.PARAM_LON, "121.560634"));
    // The listener is kept in a field so onDestroy can unregister it from the shared client.
    locationClient.registerLocationListener(myLocationListener = new MyLocationListener(mMapView,
        myLocationOverlay, locData)
    {
      @Override
      public void onReceiveLocation(BDLocation bdLocation)
      {
        super.onReceiveLocation(bdLocation);
        String streetString = bdLocation.getStreet();
        try
        {
          // The address is street, then the two-space separator, then city; the location buttons
          // later split on that separator. If either getStreet or getCity is null, concat throws
          // NullPointerException, which is caught below, so the previous address and locationPoint
          // stay as they were.
          mLocationAddress =
            streetString.concat(splitString).concat(bdLocation.getCity());
          double latitude = bdLocation.getLatitude();
          double longitude = bdLocation.getLongitude();

          // GeoPoint takes integer microdegrees: a latitude of 29.876 becomes 29876000, and the
          // cast truncates any further digits.
          locationPoint =
            new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

        }
        catch(NullPointerException e)
        {
          LogUtil.e(TAG, e.toString());
        }
      }
    });
    // Starts the client, then asks for a fix; results arrive in onReceiveLocation above.
    locationClient.start();
    locationClient.requestLocation();

    mMapController = mMapView.getController();
    // Centres the map on the saved or default coordinates, so it opens there before any fresh fix
    // arrives, using the same E6 conversion.
    GeoPoint point =
      new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6));
    mMapController.setCenter(point);
    mMapController.setZoom(12);
    // Starts with only the location overlay; this local list is captured by the search listener
    // and rebuilt there when a route arrives.
    List<Overlay> overlays = mMapView.getOverlays();
    if(overlays != null)
    {
      overlays.clear();
      overlays.add(myLocationOverlay);

      mMapView.refresh();
    }

    mSearch = new MKSearch();
    // Every driving, geocode and reverse-geocode request from this screen reports back to this
    // listener.
    mSearch.init(DalreDexApplication.mBMapManager, new MKSearchListener()
    {
      @Override
      public void onGetWalkingRouteResult(MKWalkingRouteResult mkWalkingRouteResult, int i)
      {

      }

      @Override
      public void onGetTransitRouteResult(MKTransitRouteResult mkTransitRouteResult, int i)
      {

      }

      @Override
      public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
      {
        try
        {
          // The progress dialog is closed before the result is looked at, so it goes away for
          // failures too; any exception from dismiss is only logged.
          mProgressDialog.dismiss();
        }
        catch(Exception e)
        {
          LogUtil.e(TAG, e.toString());
        }
        // Code 4, any other non-zero code and a null result all show the same toast; only code 0
        // with a result draws a route.
        if(error == 4)
        {
          Toast.makeText(activity, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
        else if(error == 0 && res != null)
        {
          RouteOverlay routeOverlay = new RouteOverlay(activity, mMapView);
          // Only the first route of the first plan is drawn.
          MKRoute mkRoute = res.getPlan(0).getRoute(0);
          routeOverlay.setData(mkRoute);
          // The overlay list is rebuilt from scratch so an earlier route disappears: way-point
          // markers first, in HashMap order, then the location overlay, then the new route.
          overlays.clear();
          // 把中间点的mywayOverlay 添加进来
          Iterator iter = mWayPointMap.entrySet().iterator();
          while(iter.hasNext())
          {
            Map.Entry entry = (Map.Entry) iter.next();
            MyOverlay val = (MyOverlay) entry.getValue();
            overlays.add(val);
          }
          overlays.add(myLocationOverlay);
          overlays.add(routeOverlay);
          mMapView.refresh();
          // Zooms to fit the route's span, then pans to the route's start point.
          mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
            routeOverlay.getLonSpanE6());
          mMapView.getController().animateTo(res.getStart().pt);
        }
        else
        {
          Toast.makeText(activity, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onGetBusDetailResult(MKBusLineResult mkBusLineResult, int i)
      {

      }

      @Override
      public void onGetSuggestionResult(MKSuggestionResult res, int i)
      {
        // Returns early on a null or empty result; suggestions are not used in either case.
        if(res == null || res.getAllSuggestions() == null)
        {
          return;
        }
      }

      @Override
      public void onGetPoiResult(MKPoiResult mkPoiResult, int i, int i1)
      {

      }

      @Override
      public void onGetPoiDetailSearchResult(int i, int i1)
      {

      }

      @Override
      public void onGetAddrResult(MKAddrInfo res, int error)
      {
        // A non-zero code shows a toast with the number, for both geocode and reverse-geocode
        // requests.
        if(error != 0)
        {
          Toast.makeText(activity, String.format("错误号：%d", error), Toast.LENGTH_LONG).show();
        }
        else
        {
          if(res.type == 0)
          {
            // 地理编码：通过地址检索坐标点
            String.format("纬度：%f 经度：%f",
                res.geoPt.getLatitudeE6() / 1e6, res.geoPt.getLongitudeE6() / 1e6);

          }
          // Reverse-geocode results come only from the long-press handler; the user must confirm
          // before the spot becomes a way point.
          if(res.type == 1)
          {
            // 反地理编码：通过坐标点检索详细地址及周边poi
            String strInfo = res.strAddr;

            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setMessage(String.format("是否添加\"%s\"为途经点" , res.strAddr));
            // The button labelled "取消" only closes the dialog, while the "确定" button below adds
            // the way point.
            dialog.setButton("取消", new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialogInterface, int i)
              {
                dialog.dismiss();
              }
            });
            dialog.setButton2("确定", new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialogInterface, int i)
              {
                // The address text becomes the marker's snippet, which MyOverlay.onTap shows again
                // in the removal dialog.
                addWayPoint(res.geoPt, strInfo);
              }
            });
            // An outside tap does not dismiss the dialog, so the user must pick one of its
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
          }
        }
      }

      @Override
      public void onGetShareUrlResult(MKShareUrlResult mkShareUrlResult, int i, int i1)
      {

      }
    });
  }

  @Override
  protected int getTitleResourceId()
  {
    return R.string.myRoute;
  }

  @Override
  protected void setupView()
  {
    // The adapters wrap the two lists, which are refilled in place by the search callbacks.
    super.setupView();
    mEndPoiList = new ArrayList<Poi>();
    mStartPoiList = new ArrayList<Poi>();
    mEndPoiListAdapter = new AutoCompleteAdapter(activity, mEndPoiList, 20);
    mStartPoiListAdapter = new AutoCompleteAdapter(activity, mStartPoiList, 20);
    mEndPlaceAutoCompleteTextView.setAdapter(mEndPoiListAdapter);
    mStartPlaceAutoCompleteTextView.setAdapter(mStartPoiListAdapter);
    // 输入一个字符即开始提示
    mEndPlaceAutoCompleteTextView.setThreshold(1);
    mStartPlaceAutoCompleteTextView.setThreshold(1);
    // Shown while a driving search is pending and closed by onGetDrivingRouteResult.
    mProgressDialog = new ProgressDialog(activity);
    mProgressDialog.setMessage("路径规划中...");
    // The header-right button is made visible here; its click handler below builds the nodes
    // string and opens the next screen.
    mHeaderRightButton.setVisibility(View.VISIBLE);
    mHeaderRightButton.setImageDrawable(getResources().getDrawable(R.drawable.xiayibu));
  }

  @Override
  protected int getContentViewLayout()
  {
    return R.layout.fill_route_map;
  }

  @Override
  protected void registerListeners()
  {
    super.registerListeners();
    // finish() does not go through onBackPressed, so the TempBeanHolder routes are left unchanged
    // when leaving this way.
    findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        finish();
      }
    });

    mStartPlaceAutoCompleteTextView.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {
        // Each non-empty change sends one place-search request, with no delay or cancelling of
        // earlier ones.
        if(mStartPlaceAutoCompleteTextView.getText().toString().length() > 0)
        {
          String startString = mStartPlaceAutoCompleteTextView.getText().toString();
          try
          {
            // Query and region are URL-encoded as UTF-8; the region comes from the "locationCity"
            // preference and falls back to "全国" when unset.
            String place = URLEncoder.encode(startString, "utf-8");
            String region =
              URLEncoder.encode(SharedPreferencesUtil.getString("locationCity", "全国"),
                "utf-8");
            String startUrl =
              String.format("http://api.map.baidu.com/place/v2/search?query=%s&region=%s&output=json&ak=%s",
                place, region, DalreDexConstants.getBaiDuMapKey());
            LogUtil.i(TAG, String.format("http start url is %s", startUrl));
            finalHttp.get(startUrl, new AjaxCallBack<String>()
            {
              @Override
              public void onSuccess(String t)
              {
                try
                {
                  LogUtil.i(TAG, String.format("http response is %s", t));
                  JSONObject jsonObject = new JSONObject(t);
                  // Only a body whose "message" is "ok" updates the list; anything else leaves the
                  // current suggestions as they are.
                  if(jsonObject.optString("message").equals("ok"))
                  {
                    String results = jsonObject.optString("results");
                    List<Poi> poiList =
                      ArrayParser.getInstance(PoiParser.getInstance()).parse(results);
                    // Clear, then append, so the adapter holds just this response's results.
                    mStartPoiListAdapter.clear();
                    mStartPoiListAdapter.append(poiList);
                    // The dropdown is shown only if the field still has focus, so a response that
                    // arrives after a pick or a location-button press does not reopen it.
                    if(mStartPlaceAutoCompleteTextView.isFocused())
                    {
                      mStartPlaceAutoCompleteTextView.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                      mStartPlaceAutoCompleteTextView.setDropDownVerticalOffset(20);
                      mStartPlaceAutoCompleteTextView.setDropDownHorizontalOffset(-1000);
                      mStartPoiListAdapter.notifyDataSetChanged();
                      mStartPlaceAutoCompleteTextView.showDropDown();
                    }

                  }
                }
                catch(JSONException e)
                {
                  e.printStackTrace();
                }
              }
            });
          }
          catch(UnsupportedEncodingException e)
          {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        // Also runs on setText from a suggestion pick or the location button. Non-blank text
        // becomes the route's start place, and all way points, their markers and the drawn route
        // are discarded, so the new search starts clean.
        String startString = mStartPlaceAutoCompleteTextView.getText().toString();
        if(StringUtils.isNotBlank(startString))
        {
          mRoute.setStartPlace(startString);
        }

        mWayPointIndex = 0;
        mWayPointList.clear();
        mWayPointMap.clear();
        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(myLocationOverlay);

        mMapView.refresh();
      }
    });

    mStartPlaceLocationButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // This setText fires the watchers above, so a place search is sent and the way points are
        // reset; focus then moves to mTempEditText so that search's dropdown stays closed.
        mStartPlaceAutoCompleteTextView.setText(mLocationAddress);
        String startString = mStartPlaceAutoCompleteTextView.getText().toString();
        mTempEditText.requestFocus();
        // Takes the last fix. If no fix has arrived, startPoint becomes null and mStartPointString
        // keeps its previous value.
        startPoint = locationPoint;
        if(startPoint != null)
        {
          mStartPointString.delete(0, mStartPointString.length());
          // Stored as "lng,lat" in degrees: E6 values 121560634 and 29876000 give
          // "121.560634,29.876".
          mStartPointString.append(startPoint.getLongitudeE6() / 1.0E6).append(",")
            .append(startPoint.getLatitudeE6() / 1.0E6);
        }
        if(StringUtils.isNotBlank(startString))
        {
          // The text must contain the two-space separator; without it the split has a single
          // element and s[1] throws ArrayIndexOutOfBoundsException.
          String[] s = startString.split(splitString);
          mSearch.geocode(s[1], s[0]);

          String endString = mEndPlaceAutoCompleteTextView.getText().toString();
          if(StringUtils.isNotBlank(endString))
          {
            MKPlanNode start = new MKPlanNode();
            start.pt = startPoint;

            MKPlanNode end = new MKPlanNode();
            end.pt = endPoint;
            LogUtil.i(TAG, String.format("416 start point is %s  end point is %s", startPoint, endPoint));
            // Both cities are null, so the plan nodes are resolved only by their points; the
            // result arrives in onGetDrivingRouteResult.
            mSearch.drivingSearch(null, start, null, end);

            // Checked so a repeated search does not show the dialog a second time.
            if(!mProgressDialog.isShowing())
            {
              mProgressDialog.show();
            }
          }
        }
      }
    });
    mEndPlaceLocationButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Mirrors the start button for the end field: fills in the current address, takes the last
        // fix as endPoint and plans a route if the start field has text.
        mEndPlaceAutoCompleteTextView.setText(mLocationAddress);
        mTempEditText.requestFocus();
        endPoint = locationPoint;
        if(endPoint != null)
        {
          mEndPointString.delete(0, mEndPointString.length());
          mEndPointString.append(endPoint.getLongitudeE6() / 1.0E6).append(",")
            .append(endPoint.getLatitudeE6() / 1.0E6);
        }

        String endString = mEndPlaceAutoCompleteTextView.getText().toString();
        if(StringUtils.isNotBlank(endString))
        {
          String[] s = endString.split(splitString);
          mSearch.geocode(s[1], s[0]);

          String startString = mStartPlaceAutoCompleteTextView.getText().toString();
          if(StringUtils.isNotBlank(startString))
          {
            MKPlanNode start = new MKPlanNode();
            start.pt = startPoint;

            MKPlanNode end = new MKPlanNode();
            end.pt = endPoint;
            LogUtil.i(TAG, String.format("452 start point is %s" + "  end point is %s", startPoint, endPoint));
            mSearch.drivingSearch(null, start, null, end);
            if(!mProgressDialog.isShowing())
            {
              mProgressDialog.show();
            }
          }
        }
        else
        {
          mStartPointString.delete(0, mStartPointString.length());
        }
      }
    });

    mEndPlaceAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
      {
        // Position i indexes the adapter's full item list.
        Poi poi = mEndPoiListAdapter.getAllItems().get(i);
        double lat = poi.getLat();
        double lng = poi.getLng();
        // Degrees to microdegrees, as in onReceiveLocation: 121.560634 becomes 121560634.
        endPoint =
          new GeoPoint((int) (lat * 1000000), (int) (lng * 1000000));
        mEndPointString.delete(0, mEndPointString.length());
        // Stored directly from the Poi's degrees in the same "lng,lat" order as the location path.
        mEndPointString.append(lng).append(",").append(lat);
        // This setText fires the end watcher, which resets the way points and sends a new place
        // search.
        mEndPlaceAutoCompleteTextView.setText(poi.getName());
        String startString = mStartPlaceAutoCompleteTextView.getText().toString();
        String endString = mEndPlaceAutoCompleteTextView.getText().toString();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
        // Plans a route only when both fields are non-blank; the comparison is by text, not by
        // coordinates.
        if(StringUtils.isNotBlank(startString) && StringUtils.isNotBlank(endString))
        {
          if(!endString.equals(startString))
          {
            MKPlanNode start = new MKPlanNode();
            start.pt = startPoint;

            MKPlanNode end = new MKPlanNode();
            end.pt = endPoint;
            LogUtil.i(TAG, String.format("487 start point is %s"
              + "  end point is %s", startPoint, endPoint));
            mSearch.drivingSearch(null, start, null, end);
            // Focus leaves the field after the request, so the place search fired by setText does
            // not open a dropdown.
            mTempEditText.requestFocus();
            if(!mProgressDialog.isShowing())
            {
              mProgressDialog.show();
            }
          }
          else
          {
            // 开始点与结束点不能相同
            Toast.makeText(activity, getString(R.string.startPointAndEndPointAreSame), Toast.LENGTH_LONG).show();
          }
        }
      }
    });

    mStartPlaceAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
      {
        // Mirrors the end-place pick: sets startPoint and mStartPointString from the chosen Poi,
        // then plans a route if the end field is filled and differs.
        Poi poi = mStartPoiListAdapter.getAllItems().get(i);
        double lat = poi.getLat();
        double lng = poi.getLng();
        startPoint =
          new GeoPoint((int) (lat * 1000000), (int) (lng * 1000000));
        mStartPointString.delete(0, mStartPointString.length());
        mStartPointString.append(lng).append(",").append(lat);
        mStartPlaceAutoCompleteTextView.setText(poi.getName());
        String endString = mEndPlaceAutoCompleteTextView.getText().toString();
        String startString = mStartPlaceAutoCompleteTextView.getText().toString();
        mTempEditText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
        if(StringUtils.isNotBlank(endString) && StringUtils.isNotBlank(startString))
        {
          if(!endString.equals(startString))
          {
            MKPlanNode start = new MKPlanNode();
            start.pt = startPoint;

            MKPlanNode end = new MKPlanNode();
            end.pt = endPoint;
            LogUtil.i(TAG, String.format("522 start point is %s"
              + "  end point is %s", startPoint, endPoint));
            mSearch.drivingSearch(null, start, null, end);
            if(!mProgressDialog.isShowing())
            {
              mProgressDialog.show();
            }
          }
          else
          {
            // 开始点与结束点不能相同
            Toast.makeText(activity, getString(R.string.startPointAndEndPointAreSame), Toast.LENGTH_LONG).show();
          }
        }
      }
    });


    mEndPlaceAutoCompleteTextView.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {
        // Same request-and-fill flow as the start field, but the results feed the end adapter.
        if(mEndPlaceAutoCompleteTextView.getText().toString().length() > 0)
        {
          String endString = mEndPlaceAutoCompleteTextView.getText().toString();
          try
          {
            String place = URLEncoder.encode(endString, "utf-8");
            String region =
              URLEncoder.encode(SharedPreferencesUtil.getString("locationCity", "全国"),
                "utf-8");
            String endUrl =
              String.format("http://api.map.baidu.com/place/v2/search?query=%s&region=%s&output=json&ak=%s",
                place, region, DalreDexConstants.getBaiDuMapKey());
            finalHttp.get(endUrl, new AjaxCallBack<String>()
            {
              @Override
              public void onSuccess(String t)
              {
                try
                {
                  JSONObject jsonObject = new JSONObject(t);
                  if(jsonObject.optString("message").equals("ok"))
                  {
                    String results = jsonObject.optString("results");
                    List<Poi> poiList =
                      ArrayParser.getInstance(PoiParser.getInstance()).parse(results);
                    LogUtil.i(TAG, String.format("----- %s", poiList.size() + "" ));
                    mEndPoiListAdapter.clear();
                    mEndPoiListAdapter.append(poiList);
                    if(mEndPlaceAutoCompleteTextView.isFocused())
                    {
                      mEndPlaceAutoCompleteTextView.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                      mEndPlaceAutoCompleteTextView.setDropDownVerticalOffset(20);
                      mEndPlaceAutoCompleteTextView.setDropDownHorizontalOffset(-1000);
                      mEndPoiListAdapter.notifyDataSetChanged();
                      LogUtil.i(TAG, String.format("----- %s", mEndPoiListAdapter.getCount() + "" ));
                      mEndPlaceAutoCompleteTextView.showDropDown();
                    }
                  }
                }
                catch(JSONException e)
                {
                  e.printStackTrace();
                }
              }
            });
          }
          catch(UnsupportedEncodingException e)
          {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        String endString = mEndPlaceAutoCompleteTextView.getText().toString();
        // Blank end text clears mEndPointString, so the header-right button refuses to continue
        // until an end point is chosen again.
        if(StringUtils.isNotBlank(endString))
        {
          mRoute.setEndPlace(endString);
        }
        else
        {
          mEndPointString.delete(0, mEndPointString.length());
        }

        // As with the start field, any change drops all way points and the drawn route.
        mWayPointIndex = 0;
        mWayPointList.clear();
        mWayPointMap.clear();
        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(myLocationOverlay);
        mMapView.refresh();
      }


    });

    mMapView.regMapTouchListner(new MKMapTouchListener()
    {
      @Override
      public void onMapClick(GeoPoint geoPoint)
      {

      }

      @Override
      public void onMapDoubleClick(GeoPoint geoPoint)
      {

      }

      @Override
      public void onMapLongClick(GeoPoint geoPoint)
      {
        // Reverse-geocoding, and so adding a way point, is possible only after both ends are set;
        // the result goes to onGetAddrResult.
        if(startPoint != null && endPoint != null)
        {
          mSearch.reverseGeocode(geoPoint);
        }
      }
    });
    mHeaderRightButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Both point strings must be non-blank before the route can go on.
        if(StringUtils.isNotBlank(mStartPointString.toString())
          && StringUtils.isNotBlank(mEndPointString.toString()))
        {
          StringBuffer wayPointStringBuffer = new StringBuffer();
          if(!mWayPointList.isEmpty())
          {
            for(GeoPoint wayPoint : mWayPointList)
            {
              double longitude = wayPoint.getLongitudeE6() / 1.0E6;
              double latitude = wayPoint.getLatitudeE6() / 1.0E6;

              // Each way point ends with "|", so the join below needs no extra separator: start
              // "121.56,29.87", one way point and end give "121.56,29.87|121.5,29.9|121.6,29.8".
              wayPointStringBuffer.append(longitude).append(",")
                .append(latitude).append("|");

            }
          }

          String nodes = new StringBuffer(mStartPointString).append("|")
            .append(wayPointStringBuffer.toString()).append(mEndPointString).toString();
          mRoute.setNodes(nodes);
          // The Route is handed to the next screen through the static holder, not through the
          // Intent.
          TempBeanHolder.setRoute(mRoute);
          Intent intent = new Intent(activity, PublishRouteTabActivity.class);
          startActivity(intent);
          overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
        else
        {
          Toast.makeText(activity, getString(R.string.startPointOrEndPointIsNull), Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Forwards the lifecycle call to the map view.
    mMapView.onResume();
  }

  @Override
  public void onBackPressed()
  {
    // Leaving with back resets all three held routes to fresh Route objects before the screen
    // closes.
    TempBeanHolder.setRoute(new Route());
    TempBeanHolder.setOnceRoute(new Route());
    TempBeanHolder.setLongTermRoute(new Route());
    super.onBackPressed();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Forwards the lifecycle call to the map view.
    mMapView.onPause();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // The shared location client stops, and forgets this screen's listener, before the map goes.
    MyLocationClient.getInstance().stop();
    MyLocationClient.getInstance().unRegisterLocationListener(myLocationListener);
    // The map view is destroyed last, after the location client is stopped.
    mMapView.destroy();
  }

  /**
   * Holds exactly one way-point marker, added by addWayPoint and keyed in mWayPointMap by the
   * marker's title; tapping the marker asks whether to remove it.
   */
  public class MyOverlay extends ItemizedOverlay
  {

    public MyOverlay(Drawable defaultMarker, MapView mapView)
    {
      super(defaultMarker, mapView);
    }

    /**
     * 底图点击事件,不做处理
     */
    @Override
    public boolean onTap(GeoPoint pt, MapView mMapView)
    {
      // Returning false leaves taps on empty map space unhandled by this overlay.
      LogUtil.i(TAG, " onTap(GeoPoint pt, MapView mMapView) ");

      return false;
    }


    /**
     * 处理点击事件
     * 
     * @param index
     *          被点击的item的index
     * @return true，表示处理点击事件 false,表示不处理
     */
    @Override
    public boolean onTap(int index)
    {
      LogUtil.i(TAG, "onTap(int index) ");
      // The button labelled "取消" performs the removal, while "不取消" only closes the dialog.
      final OverlayItem item = getItem(index);
      final AlertDialog dialog = new AlertDialog.Builder(activity).create();
      dialog.setMessage(String.format("是否取消\"%s\"为途经点" , item.getSnippet()));
      dialog.setButton("取消", new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
          // The point is removed from this overlay, from the ordered list and, by its title, from
          // the map, so the route redrawn afterwards no longer shows it.
          removeItem(item);
          GeoPoint geoPoint = item.getPoint();
          mWayPointList.remove(geoPoint);
          if(mWayPointMap.containsKey(item.getTitle()))
          {
            mWayPointMap.remove(item.getTitle());
          }

          MKPlanNode start = new MKPlanNode();
          start.name = mStartPlaceAutoCompleteTextView.getText().toString();
          start.pt = startPoint;

          MKPlanNode end = new MKPlanNode();
          end.name = mEndPlaceAutoCompleteTextView.getText().toString();
          end.pt = endPoint;

          ArrayList<MKWpNode> wayPointNodesList = new ArrayList<MKWpNode>();
          for(GeoPoint wayPoint : mWayPointList)
          {
            MKWpNode wpNode = new MKWpNode();
            // Each remaining way point becomes a node with a fresh GeoPoint and the fixed city
            // "全国".
            GeoPoint mapPoint =
              new GeoPoint(wayPoint.getLatitudeE6(), wayPoint.getLongitudeE6());
            wpNode.city = "全国";
            wpNode.pt = mapPoint;
            wayPointNodesList.add(wpNode);
          }
          // Re-plans the route through the remaining way points; the result handler rebuilds the
          // overlays from mWayPointMap.
          mSearch.drivingSearch(null, start, null, end, wayPointNodesList);
          if(!mProgressDialog.isShowing())
          {
            mProgressDialog.show();
          }
        }
      });
      dialog.setButton2("不取消", new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
          dialog.dismiss();
        }
      });
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
      // Returning true marks the marker tap as handled.
      return true;
    }
  }

  /**
   * 添加中间点 <br>
   * 根据选择的覆盖点来进行路径规划.并在地图上标注出中间点,并画出
   *
   * @param point 途经点坐标
   * @param addr 途经点地址
   */
  public void addWayPoint(GeoPoint point, String addr)
  {
    // Appends the point, wraps it in its own MyOverlay titled with the current index and keys it
    // by that title. The marker reaches the map only when onGetDrivingRouteResult rebuilds the
    // overlay list, so if the search fails the marker is not shown.
    mWayPointList.add(point);
    OverlayItem overlayItem =
      new OverlayItem(point, String.valueOf(mWayPointIndex), addr);
    overlayItem.setMarker(getResources().getDrawable(R.drawable.qizhi));
    MyOverlay myOverlay =
      new MyOverlay(getResources().getDrawable(R.drawable.qizhi), mMapView);
    myOverlay.addItem(overlayItem);
    mWayPointMap.put(overlayItem.getTitle(), myOverlay);
    mWayPointIndex++;
    mMapView.refresh();

    MKPlanNode start = new MKPlanNode();
    // The start and end names come from the text fields, and the points come from the fields set
    // by picks or fixes.
    start.name = mStartPlaceAutoCompleteTextView.getText().toString();
    start.pt = startPoint;

    MKPlanNode end = new MKPlanNode();
    end.name = mEndPlaceAutoCompleteTextView.getText().toString();
    end.pt = endPoint;

    ArrayList<MKWpNode> wayPointNodesList = new ArrayList<MKWpNode>();
    for(GeoPoint wayPoint : mWayPointList)
    {
      MKWpNode wpNode = new MKWpNode();
      GeoPoint mapPoint =
        new GeoPoint(wayPoint.getLatitudeE6(), wayPoint.getLongitudeE6());
      wpNode.city = "全国";
      wpNode.pt = mapPoint;
      wayPointNodesList.add(wpNode);
    }
    // Plans the route through every way point in insertion order; the dialog is shown only if it
    // is not already open.
    mSearch.drivingSearch(null, start, null, end, wayPointNodesList);
    if(!mProgressDialog.isShowing())
    {
      mProgressDialog.show();
    }
  }




}
