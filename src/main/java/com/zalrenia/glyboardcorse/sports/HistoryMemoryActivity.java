/*
 * Shows the signed-in user's past activities in a pull-to-refresh list with sticky headers, paging
 * them in from a remote service. initEvent wires the list listeners and reads the user id and
 * login flag from shared preferences, then postMyTrips sends a POST through the shared Volley
 * queue, and its response listener parses activities and their track points into mList and
 * attaches a fresh adapter. Refresh and load-more wait two seconds, set the paging offset in limit
 * and call postMyTrips again, so mList and limit are the state both paths share. The map callback
 * turns on the my-location layer when fine location permission is granted.
 */
package com.zalrenia.glyboardcorse.sports;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 历史纪录
 */
public class HistoryMemoryActivity extends Activity implements View.OnClickListener,OnMapReadyCallback,
        StickyListHeadersListView.IXListViewListener,AbsListView.OnScrollListener{
    private  static final  String TAG="ActivitiesAcvitity";

    private GoogleMap mMap;
    private StickyListHeadersListView mListview; //sticky
    /**
     * Every activity received so far, in arrival order; the adapter is built over this list and
     * load-more uses its size as the next offset.
     */
    private List<ActivitiesInfo.ActivitiesBean> mList;
    /**
     * Reassigned for each parsed activity, so after a response it refers to the last activity's
     * track points.
     */
    private List<ActivitiesInfo.ActivitiesBean.LocationBean> locationBeanList;
    private ActivitiesInfo.ActivitiesBean.LocationBean locationBean;

    private MyListViewAdapters myAdapter;
    private Cursor mCursor;
    private Map<String,String> mapTrips;
    /**
     * limit is the paging offset sent to the server and size is the page length. Refresh asks from
     * 0; load-more asks from the number of entries already listed.
     */
    private int limit=0;
    private int size=10;
    private String url;
    private String method;
    private String id;
    private String token;
    private String year;
    private String month;
    private String rankingUser;
    private String selectTime;
    private String type;
    private String beginTime;
    private boolean isLogin;
    private GPSInfoService gpsinfoService;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    Intent intent;
    /**
     * Used only to post the delayed refresh and load-more runnables; it is created on the main
     * thread with the activity, so those runnables run there and may touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_memory);
        initView();
        initEvent();

    }

    private void initView() {
    mListview= (StickyListHeadersListView) findViewById(R.id.listView);


    }

    private void initEvent() {
        TextView top_title=(TextView)findViewById(R.id.top_back_title) ;
        top_title.setText(getText(R.string.history_memory_title));
        findViewById(R.id.top_back).setOnClickListener(this);
        // The activity itself receives the scroll callbacks and the pull-to-refresh and load-more
        // events.
        mListview.setMyScrollListener(this);
        mListview.setPullRefreshEnable(true);
        mListview.setPullLoadEnable(true);
        mListview.setXListViewListener(this);

        gpsinfoService = new GPSInfoService(this);
        preferences= MyApplication.preferences;
        preferencesEditor=preferences.edit();
        mList=new ArrayList<>();
        locationBeanList=new ArrayList<>();

        // Missing keys yield an empty id and false, so a signed-out user gets no request and an
        // empty list.
        id=preferences.getString("userID","");
        token=preferences.getString("token","");
        isLogin=preferences.getBoolean("isLogin",false);

        if(isLogin){
            postMyTrips();//volley
        }
    }

    /**
     * Each call rebuilds the parameter map from the current limit and size, so callers must set
     * limit before calling.
     */
    private void postMyTrips() {
        method="get";
        url= "https://www.trips-service.example/TripsApp/Model/activityRoute.php";
        mapTrips = new HashMap<String,String>();
        mapTrips.put("id",id);
        mapTrips.put("limit",String.valueOf(limit));
        mapTrips.put("size",String.valueOf(size));
        mapTrips.put("method",method);

        Log.i("Trips_s00====","id=="+id);
        // Sent as POST with form parameters; the method entry is only one of those parameters,
        // read by the server.
        StringRequest stringRequest=new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("Trips_s====",s);
                try {
                    JSONObject object=new JSONObject(s);
                    // Status 0 means success; any other status shows the server's error text in a
                    // toast and leaves mList unchanged.
                    if(object.getString("status").equals("0")){
                        JSONArray jsonArray=object.getJSONArray("activity");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                          ActivitiesInfo.ActivitiesBean activities=new ActivitiesInfo.ActivitiesBean();
                            activities.setDistance(jsonObject.getString("distance"));
                            // The server's time field fills timeInterval, and timeLong fills time.
                            activities.setTimeInterval(jsonObject.getString("time"));
                            activities.setTime(jsonObject.getString("timeLong"));
                            activities.setTopSpeed(jsonObject.getString("topSpeed"));

                            // 每条活动使用自己的轨迹点列表
                            locationBeanList=new ArrayList<>();
                            // Example: an activity with three points gets a three-element list of
                            // longitude, latitude and altitude, all kept as strings.
                            JSONArray location=jsonObject.getJSONArray("location");
                            for(int j=0;j<location.length();j++){
                                JSONObject jsonObject1=location.getJSONObject(j);
                                String longitude=jsonObject1.getString("longitude");
                                String latitude=jsonObject1.getString("latitude");
                                String altitude=jsonObject1.getString("altitude");
                                locationBean=new ActivitiesInfo.ActivitiesBean.LocationBean();
                                locationBean.setAltitude(altitude);
                                locationBean.setLatitude(latitude);
                                locationBean.setLongitude(longitude);
                                locationBeanList.add(locationBean);
                            }
                            activities.setLocation(locationBeanList);
                            // Results are appended, so refresh clears mList before requesting
                            // from 0 again; load-more keeps it and asks for the next entries.
                            mList.add(activities);
                        }
                        // When the first page comes back empty a toast reports no activities; a
                        // later page with nothing new still finds the earlier entries, so the list
                        // is rebuilt from them.
                        if(mList==null||mList.equals("null")||mList.isEmpty()){
                            DensityUtil.showToast(HistoryMemoryActivity.this,getText(R.string.history_no_activity).toString());
                        }else{
                            // A new adapter is built over mList on every successful response and
                            // attached to the list.
                            myAdapter=new MyListViewAdapters(HistoryMemoryActivity.this,mList);
                            myAdapter.notifyDataSetChanged();
                            mListview.setAdapter(myAdapter);
                        }
                    }
                    else {
                        Toast.makeText(HistoryMemoryActivity.this,object.getString("error"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing key makes getString throw; activities parsed before it stay in
                    // mList, and the adapter is not updated for this response.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged; mList, limit and the list view stay as they
                // were.
                Log.e("volleyerror","erro2");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Reads the mapTrips field when Volley builds the request body, so it sends
                // whichever map the latest postMyTrips call stored.
                return mapTrips;
            }
        };
       VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
     // Only the back button is registered with this listener, so any click closes the screen.
     finish();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        int locationPermission= ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location permission, API 23 and later ask for it with request code 1; older
        // versions make no request, and the my-location layer stays off in both cases.
        if (locationPermission != PackageManager.PERMISSION_GRANTED){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission. ACCESS_FINE_LOCATION}, 1);
            }
            Log.d(TAG, "申请权限！--onClick");
        }else if (mMap != null){
            Log.d(TAG, "有权限--onClick");
            checkPermission();
            // Reached only when fine location is granted; it enables the my-location layer, its
            // button and all map gestures.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);

        }
    }

    /**
     * Ends both the pull-down refresh indicator and the bottom load-more indicator, and labels the
     * last refresh time.
     */
    private void onLoad() {
        mListview.stopRefresh();
        mListview.stopLoadMore();
        mListview.setRefreshTime("Just Now");
    }

    @Override
    public void onRefresh() {
        // Runs after two seconds on the main thread; onLoad stops the indicator as soon as the
        // request is queued, before the response arrives, because Volley delivers it
        // asynchronously. A signed-out user gets only the indicator reset.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            if(isLogin){
                if(myAdapter!=null)
                    myAdapter.notifyDataSetChanged();
                mList.clear();
                limit=0;
                postMyTrips();
            }
                mListview.setAdapter(myAdapter);
                onLoad();
            }
        },2000);
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps the list and requests from its end, so the next page is added to it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(myAdapter!=null)
                    myAdapter.notifyDataSetChanged();
                // Example: with 10 activities listed, limit becomes 10 and the request asks for
                // the next 10, entries 11 to 20.
                limit=mList.size();
                if(isLogin)//用户已登陆
                    postMyTrips();
                onLoad();
            }
        },2000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    public void checkPermission(){

                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
    }
}
