/*
 * Loads the signed-in user's friend list from a remote service, lets the user search users by
 * name, and opens the message, add-friend and profile screens. initEvent reads the login flag and
 * user id from shared preferences and then calls postFriends. Style "01" asks for the full friend
 * list and style "02" sends a name search; the Volley response refills mList, which the adapter
 * reads directly. postMessages changes only the top-left icon, based on whether the server returns
 * any pending entries. Name searches are throttled by processFlag, and each search starts a
 * TimeThread that re-opens searching after two seconds and searches again if the text has changed.
 */
package com.zalrenia.glyboardcorse.friends;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.login.widget.ProfilePictureView;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bean.FriendsInfo;
import com.zalrenia.glyboardcorse.challenge.PersonalProfileActivity;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.zalrenia.glyboardcorse.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Message code that mHandler's switch matches in order to run the delayed reload queued by
     * onRefresh.
     */
    private static final int REFRESH_COMPLETE=0X110;
    private View rootView;
    private ListView sortListView;
    /**
     * Backing list for MyAdapter. It is cleared before each request and refilled only by the
     * postFriends response, so the same instance must be kept rather than replaced.
     */
    private List<FriendsInfo.FriendsBean> mList;
    private EditText searchFriendsEt;
    private SwipeRefreshLayout mSwipeLayout;
    private Handler handler;
    private MyAdapter adapter;
    private String url;
    private Map<String,String> mapFriends;
    private String methodFriends;
    /**
     * limit and size go out as paging parameters on every request. limit stays 0 in this class, so
     * each call asks for the first 500 rows.
     */
    private int limit=0;
    private int size=500;
    private JSONArray jsonArray;
    /**
     * "01" means the full friend list and any other value means a name search. It picks both the
     * server method and the JSON array that is read back.
     */
    private String showStyle;
    private String friendId;
    private String picture_path;
    private Bitmap bitmap;
    private boolean isSearchClick = false;
    /**
     * Text sent with the last name search. TimeThread compares the search box against it to decide
     * whether a catch-up search is needed.
     */
    private String friendName;
    private TextView mNoFriends;
    private TextView mNoLogin;
    private String id;
    /**
     * Set to "noLogin" when logged out. showTipsDialog picks the login message for that value and
     * the no-friends message for anything else.
     */
    private String tipsStyle;
    private boolean isLogin;
    // Blocks repeated searches until TimeThread re-enables it and searches the text typed meanwhile
    private boolean processFlag = true;
    private SharedPreferences preference;
    private SharedPreferences.Editor mEditor;
    private String mUnit;
    /**
     * Factor applied to the raw weekly mileage: 1.0 for KPH and 0.6213712 for MPH, reset in every
     * onResume.
     */
    private double ratioNum = 1.0;
    private Map<String,String> mapMessages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation so that every findViewById call on rootView finds the inflated
        // views.
        initView();
    }

    private void initView() {
        ((TextView)rootView.findViewById(R.id.text_title)).setText(getText(R.string.friends_title));
        ((ImageView)rootView.findViewById(R.id.top_back)).setImageResource(R.mipmap.message_nodata);
        ((ImageView)rootView.findViewById(R.id.top_info)).setImageResource(R.mipmap.add_friends_btn);
        searchFriendsEt = (EditText) rootView.findViewById(R.id.search_friends_et);
        // textWatcher is a field initialised when the fragment is constructed, so it already
        // exists here even though it is declared further down.
        searchFriendsEt.addTextChangedListener(textWatcher);
        mNoFriends = (TextView) rootView.findViewById(R.id.no_friends);
        mNoLogin = (TextView) rootView.findViewById(R.id.no_login);
        sortListView = (ListView) rootView.findViewById(R.id.lv_contact);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        // initEvent needs the views looked up above, so it must run last.
        initEvent();
    }

    private void initEvent() {
        preference = MyApplication.preferences;
        mEditor = preference.edit();
        // The login flag and "userID" come from the application-wide preferences. The id defaults
        // to an empty string and is sent as "id" with every request.
        isLogin = preference.getBoolean("isLogin", false);
        id = preference.getString("userID", "");
        mSwipeLayout.setOnRefreshListener(this);
        handler = new Handler();
        mList = new ArrayList<>();
        // MyAdapter ignores its list argument and reads the fragment's mList field. The adapter is
        // attached to the ListView only once a friends response arrives.
        adapter = new MyAdapter(getActivity(),mList);
        rootView.findViewById(R.id.top_info).setOnClickListener(this);
        rootView.findViewById(R.id.top_back).setOnClickListener(this);
        rootView.findViewById(R.id.search_friends_iv).setOnClickListener(this);
        searchFriendsEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed. Any other action
                // returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Non-empty text takes the same throttled path as the search icon. Empty text
                    // reloads the full list without the throttle and without checking isLogin.
                    if(!searchFriendsEt.getText().toString().trim().isEmpty()){
                        if(isLogin){
                            // A false processFlag means a search started less than two seconds
                            // ago, so this key press is swallowed without a request.
                            if(processFlag){
                                setProcessFlag();
                                isSearchClick = true;
                                mList.clear();
                                adapter.notifyDataSetChanged();
                                showStyle="02";
                                postFriends(showStyle);
                                // Each accepted search starts its own timer thread, which restores
                                // processFlag after 2000 ms.
                                new TimeThread().start();
                            }
                        }
                    }else{
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        showStyle="01";
                        postFriends(showStyle);
                    }

                    return true;
                }
                return false;
            }
        });
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is at the top, so scrolling
                // back up the list is not taken as a refresh gesture.
                if(firstVisibleItem == 0){
                    mSwipeLayout.setEnabled(true);
                }else{
                    mSwipeLayout.setEnabled(false);
                }
            }
        });
        if(isLogin){
            mNoLogin.setVisibility(View.GONE);
            mList.clear();
            // When offline, only a toast is shown and the list stays empty until a refresh or a
            // search.
            boolean isNet = DensityUtil.isNetworkAvailable(getActivity());
            if(isNet){
                mList.clear();
                adapter.notifyDataSetChanged();
                showStyle="01";
                postFriends(showStyle);
                // Runs alongside the list load so the top-left icon reflects pending entries from
                // the start.
                postMessages();
            }else{
                DensityUtil.showToast(getActivity(),getText(R.string.homefragment_check_network).toString());
            }

        }else{
            // In the logged-out state the no-friends text is hidden and only the not-logged-in
            // text is shown.
            mNoFriends.setVisibility(View.GONE);
            mNoLogin.setVisibility(View.VISIBLE);
            tipsStyle = "noLogin";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The unit defaults to "KPH" and is re-read on every resume so a change made on another
        // screen applies. Only the exact value "MPH" selects the mile factor.
        mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT,"KPH");
        // The login flag is re-read so clicks and the messages check use the current state. The
        // friend list itself is reloaded only by initEvent, a refresh or a search.
        isLogin = preference.getBoolean("isLogin", false);
        if(mUnit.equals("MPH")){
            ratioNum = 0.6213712;
        }else{
            ratioNum = 1.0;
        }
        if(isLogin){
            postMessages();
        }
    }

    /**
     * Builds a modal notice whose single OK button dismisses it. Its text depends only on whether
     * tipsStyle equals "noLogin".
     */
    private void showTipsDialog(String tipsStyle) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(dialogView);
        if(tipsStyle.equals("noLogin")){
            ((TextView)dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.no_login));
        }else{
            ((TextView)dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.no_friends));
        }
        dialog.findViewById(R.id.tv_ok).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        // Touches outside the dialog are ignored, so OK is the way to close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Posts method "requestAddShow" with the same id and paging values. When the status is "0",
     * its only effect is the top_back icon: message_nodata for an empty "friends" array and
     * message_info otherwise. Any other status shows the server's "error" text as a toast, while
     * JSON and network errors are only logged.
     */
    private void postMessages() {
        url = "https://www.friends-api.example/Service/Model/friend.php";
        String methodMessages = "requestAddShow";
        mapMessages = new HashMap<>();
        mapMessages.put("id", id);
        mapMessages.put("limit", String.valueOf(limit));
        mapMessages.put("size", String.valueOf(size));
        mapMessages.put("method", methodMessages);
        // Volley delivers listener callbacks on the main thread, which lets the response code
        // below change views directly.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String s) {
                        Log.d(ProfilePictureView.TAG, "Messages_friend====" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            // The status is compared as the string "0", so a non-string value is
                            // read through getString's conversion.
                            if(object.getString("status").equals("0")){
                                JSONArray jsonArray = object.getJSONArray("friends");
                                Log.i("jsonArray.length()=",String.valueOf(jsonArray.length()));
                                if(jsonArray.length() == 0){
                                    ((ImageView)rootView.findViewById(R.id.top_back)).setImageResource(R.mipmap.message_nodata);
                                }else{
                                    ((ImageView)rootView.findViewById(R.id.top_back)).setImageResource(R.mipmap.message_info);
                                }
                            }else{
                                DensityUtil.showToast(getActivity(),object.getString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("volleyerror","erro2");
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapMessages;
            }
        };
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the POST body for the requested style. "01" sends method "search". The other style
     * sends method "searchFriend" plus "searchUser" set to the trimmed search text.
     */
    private void postFriends(String showStyle) {
        url = "https://www.friends-api.example/Service/Model/friend.php";
        if(showStyle.equals("01")){
            methodFriends ="search";
            mapFriends = new HashMap<>();
            mapFriends.put("id",id);
            mapFriends.put("limit",String.valueOf(limit));
            mapFriends.put("size",String.valueOf(size));
            mapFriends.put("method",methodFriends);
        }else{
            methodFriends="searchFriend";
            // Stored so that TimeThread can tell whether the box has changed since this request
            // was sent.
            friendName = searchFriendsEt.getText().toString().trim();
            mapFriends = new HashMap<>();
            mapFriends.put("id",id);
            mapFriends.put("limit",String.valueOf(limit));
            mapFriends.put("size",String.valueOf(size));
            mapFriends.put("searchUser",friendName);
            mapFriends.put("method",methodFriends);
        }
        // Inside the callback, showStyle is this method's parameter, not the field. Each response
        // is therefore parsed by the style of its own request, even if the field has changed
        // since.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String s) {
                        Log.i(ProfilePictureView.TAG, "FriendsInfo_s====" + s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if(object.getString("status").equals("0")){
                                // Friend-list responses carry a "friends" array and search
                                // responses carry a "users" array.
                                if(showStyle.equals("01")){
                                    jsonArray = object.getJSONArray("friends");
                                }else {
                                    jsonArray = object.getJSONArray("users");
                                }
                                // An empty result shows the no-friends text; any rows hide it
                                // again.
                                if(jsonArray.length()==0){
                                    mNoFriends.setVisibility(View.VISIBLE);
                                }else{
                                    mNoFriends.setVisibility(View.GONE);
                                }
                                // The list is cleared again here, so whichever response arrives
                                // last replaces the list instead of adding to it.
                                mList.clear();
                                for(int i=0;i<jsonArray.length();i++){
                                    // Each row needs all five keys. A missing key makes getString
                                    // throw, which ends the loop, and the catch below only prints
                                    // the trace.
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    FriendsInfo.FriendsBean friendsInfo = new FriendsInfo.FriendsBean();
                                    friendsInfo.setNickName(jsonObject.getString("nickName"));
                                    friendsInfo.setId(jsonObject.getString("id"));
                                    friendsInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                                    friendsInfo.setWeekMileage(jsonObject.getString("weekMileage"));
                                    friendsInfo.setCarNumber(jsonObject.getString("carNumber"));
                                    mList.add(friendsInfo);
                                }
                                adapter.notifyDataSetChanged();
                                // Setting the adapter on every successful response is what first
                                // attaches it to the ListView.
                                sortListView.setAdapter(adapter);
                            }else{
                                DensityUtil.showToast(getActivity(),object.getString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapFriends;
            }
        };
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                Intent intent;
                if(isLogin){
                    // MessageActivity is told it was opened from this screen through the "in_msg"
                    // preference. commit writes synchronously, so the value is stored before the
                    // activity starts.
                    mEditor.putString("in_msg","inFriends");
                    mEditor.commit();
                    intent = new Intent(getActivity(), MessageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    DensityUtil.showToast(getActivity(),getText(R.string.no_login).toString());
                }
                break;
            case R.id.search_friends_iv:
                if(isLogin){
                    // The search icon uses the same two-second throttle. Unlike the keyboard path,
                    // it has no empty-text check, so an empty box sends a name search with an
                    // empty searchUser.
                    if(processFlag){
                        setProcessFlag();
                        isSearchClick = true;
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        showStyle="02";
                        postFriends(showStyle);
                        new TimeThread().start();
                    }
                }
                break;
            case R.id.top_info:
                if(isLogin){
                    Intent intent1 = new Intent(getActivity(), AddFriendsActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                }else {
                    DensityUtil.showToast(getActivity(),getText(R.string.no_login).toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the search throttle. Only TimeThread sets it back to true.
     */
    private synchronized void setProcessFlag(){
        this.processFlag = false;
    }

    /**
     * Sleeps 2000 ms off the main thread, re-opens searching, and then posts a catch-up check to
     * the main-thread handler created in initEvent.
     */
    private class TimeThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
                processFlag = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String typed = searchFriendsEt.getText().toString().trim();
                        // isAdded skips the check once the fragment is detached. For example, a
                        // search for "ab" followed by typing "abc" within two seconds has "abc"
                        // dropped; after the sleep, "abc" differs from "ab", so "abc" is searched
                        // and a new timer starts.
                        if(isAdded() && !typed.isEmpty() && !typed.equals(friendName)){
                            // onTextChanged ignores its arguments and reads the EditText itself,
                            // so the values passed here only satisfy the signature.
                            textWatcher.onTextChanged(typed, 0, 0, 0);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches a row's child views in the recycled view's tag so they are looked up only when a row
     * is first inflated.
     */
    static class ViewHolder {
        public CircleImageView logo;
        public TextView personName;
        public TextView carStyle;
        public TextView weekValue;
        public LinearLayout socialItem;
    }
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater=null;
        /**
         * Only the inflater is kept. Rows always come from the outer mList, so its size and order
         * are what the list shows.
         */
        private MyAdapter(Context context,List<FriendsInfo.FriendsBean> mList){
            mInflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // A view is inflated only when ListView has no recycled row to reuse.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_friends_list, null);
                holder.logo=(CircleImageView)convertView.findViewById(R.id.friends_item_logo);
                holder.personName=(TextView)convertView.findViewById(R.id.friends_item_name);
                holder.carStyle = (TextView)convertView.findViewById(R.id.friends_item_carStyle);
                holder.weekValue=(TextView)convertView.findViewById(R.id.friends_item_weekValue);
                holder.socialItem=(LinearLayout)convertView.findViewById(R.id.social_item);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            if(position >= 0){
                final FriendsInfo.FriendsBean fb = mList.get(position);
                picture_path = fb.getPortraitUrl();
                // The placeholder shows both while loading and on failure. RGB_565 uses 2 bytes
                // per pixel instead of ARGB_8888's 4, which halves image memory.
                DisplayImageOptions options=new DisplayImageOptions.Builder().
                        showImageOnLoading(R.mipmap.add_friends_logo).
                        showImageOnFail(R.mipmap.add_friends_logo).
                        cacheInMemory(true).
                        cacheOnDisk(true).
                        bitmapConfig(Bitmap.Config.RGB_565).
                        build();
                // The portrait URL from the server is a relative path appended to a fixed host.
                ImageLoader.getInstance().displayImage("https://203.0.113.10/" + picture_path, holder.logo,options);
                String nickName = fb.getNickName();
                String carNumber = fb.getCarNumber();
                String thisWeek = fb.getWeekMileage();
                holder.personName.setText(nickName);
                Log.i("carNumber==",carNumber);
                // An empty car number or the literal text "null" falls back to the default label.
                if(carNumber.equals("")||carNumber.equals("null")||carNumber==null){
                    holder.carStyle.setText("Voltrider");
                }else{
                    holder.carStyle.setText(carNumber);
                }
                // weekMileage is parsed as a number, multiplied by ratioNum and divided by 1000.
                // For example, "12345" gives "12.3 km" in KPH, while in MPH 12345 × 0.6213712 /
                // 1000 ≈ 7.67 gives "7.7 Miles".
                if(mUnit.equals("KPH")){
                    float kmWeek = (float) (Double.parseDouble(thisWeek) * ratioNum /1000);
                    holder.weekValue.setText(String.format("%.1f" , kmWeek) + " km");
                }else{
                    float mieWeek = (float) (Double.parseDouble(thisWeek) * ratioNum /1000);
                    holder.weekValue.setText(String.format("%.1f" , mieWeek) + " Miles");
                }
                // The listener is rebuilt on every bind so that a recycled row opens the friend
                // now shown in it, not the one it was first made for.
                holder.socialItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        friendId = fb.getId();
                        // The friend id reaches PersonalProfileActivity through shared preferences
                        // rather than an Intent extra. It is committed before the activity starts.
                        mEditor.putString("friendId",friendId);
                        mEditor.commit();
                        Intent intent = new Intent(getActivity(), PersonalProfileActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }
    }
    /**
     * Typing searches immediately, subject to the same throttle as the search icon and keyboard
     * action.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the box reloads the full friend list without the throttle, but only when
            // logged in.
            if(searchFriendsEt.getText().toString().isEmpty()){
                if(isLogin){
                    mList.clear();
                    showStyle="01";
                    adapter.notifyDataSetChanged();
                    postFriends(showStyle);
                }
            }else {
                if(isLogin){
                    // Text typed while the throttle is closed is not lost: TimeThread re-checks
                    // the box once the throttle re-opens.
                    if(processFlag){
                        setProcessFlag();
                        isSearchClick = true;
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        showStyle="02";
                        postFriends(showStyle);
                        new TimeThread().start();
                    }
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The reload is delayed 2000 ms through mHandler. The no-friends text is hidden straight away
     * so it does not sit under the spinner.
     */
    @Override
    public void onRefresh() {
        if(isLogin){
            mNoFriends.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE,2000);
        }
    }

    /**
     * Created when the fragment is constructed, so it is bound to the constructing thread's
     * looper, normally the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    if(isLogin){
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        showStyle="01";
                        postFriends(showStyle);
                        postMessages();
                        // The spinner stops as soon as both requests are queued, not when their
                        // responses arrive.
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;
            }
        };
    };

    /**
     * Downloads an image on its own thread and posts the decoded bitmap to the given handler,
     * which applies it to the target view.
     */
    public class ImageThread extends Thread{
        String url;
        Handler handler;
        ImageView imageView;
        public ImageThread(String url,Handler handler,ImageView imageView){
            this.url=url;
            this.handler=handler;
            this.imageView=imageView;
            Log.i("img_url==",url);
        }
        @Override
        public void run() {
            // A URL that is only the service host has no image path, so the local placeholder is
            // used instead of downloading.
            if(url.equals("https://www.friends-api.example/")){
                imageView.setImageResource(R.mipmap.more_info_user);
            }else {
                try {
                    // openStream throws IOException on a network failure, which is printed and
                    // leaves the view unchanged. decodeStream returns null for data it cannot
                    // decode.
                    final Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
                    // setImageBitmap runs through the handler, so the view is updated on the
                    // handler's thread rather than this worker.
                    handler.post(new Runnable() {
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            super.run();
        }
    }
}
