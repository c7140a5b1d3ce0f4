/*
 * Shows the signed-in user's friends, lets them search for users by name, and collects invitees
 * for a challenge. Each refresh, search or resume clears mList and calls postFriends, which posts
 * to the server with Volley and refills mList from the JSON reply for MyAdapter to draw. The
 * preference add_friend_type picks one of two flows. In the 01 flow, row taps build up the strs
 * selection, and the invite button passes it to postCreateChallenge. In any other flow, each row
 * tap sends postAfterAdd at once. Settings and identity are reread from the shared preferences in
 * onResume, so values saved by other screens apply each time the page returns.
 */
package com.zalrenia.glyboardcorse.challenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bean.FriendsInfo;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.zalrenia.glyboardcorse.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own swipe-refresh listener and as the click handler for the title bar, the search
 * button, the friends tab and the invite button.
 */
public class InviteFriendsActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ListView mListView;
    private TextView mNoFriends;
    private float mTopSpeedShow, mTopDistantShow;
    private double num;
    private String mUnit;
    /**
     * selectStyle starts as "challenge time", and onResume only replaces it when challenge_style
     * is one of the codes 01 to 06.
     */
    private String showStyle, methodFriends, friendName, selectStyle = "challenge time";
    private List<FriendsInfo.FriendsBean> mList;
    private MyAdapter adapter;
    /**
     * This is the what-code of the delayed message that onRefresh posts and mHandler handles.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    /**
     * The flag is true when a typed search may be sent. It is cleared by setProcessFlag and set
     * again by TimeThread two seconds later.
     */
    private boolean processFlag = true;
    private EditText mSearchEt;
    private String url = "https://www.app-server.example/GlyboardCorse/Model/challenge.php";

    /**
     * The request bodies are kept in fields because each request's getParams override returns
     * whatever map the field holds when Volley builds the body.
     */
    private Map<String,String> mapFriends,mapCreateCh,mapAfterAdd;
    private JSONArray jsonArray;
    private ProgressBar progressBar;

    private String addFriendType, addUid, challengeStyle, startStyle, beginTime, uid, id, picture_path,
            cId, friendId, info,contactsString,token;
    private boolean isChoose = false;
    /**
     * Every friend query sends offset 0 and page size 1000, so one request loads the whole list.
     */
    private int limit = 0, size = 1000;
    private Animation operatingAnim;
    private SwipeRefreshLayout mSwipeLayout;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Each selected friend is stored as a comma plus the trimmed id, for example ",12", so the
     * entries can be joined straight into the uid list.
     */
    private List<String> strs;
    private boolean isLogin;
    private JSONArray jsonArrayUserArr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        //软键盘弹出时调整布局大小
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        MyApplication.addActivity(this);

        // initView must run first, because initEvent attaches listeners to mSwipeLayout, mListView
        // and mSearchEt, which only initView assigns.
        initView();
        initEvent();

    }

    private void initView() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.invite_friends_title));

        mSearchEt = (EditText) findViewById(R.id.invite_friends_et);
        mNoFriends = (TextView) findViewById(R.id.no_friends);

        mListView = (ListView) findViewById(R.id.listView_friends);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //实例化下拉刷新的SwipeRefreshLayout控件
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        //设置4个刷新时显示的进度条颜色
        mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
    }

    private void initEvent() {
        // Uses the application-wide preferences, so values written here, such as CID, are seen by
        // the other screens that read the same object.
        preferences=MyApplication.preferences;
        editor=preferences.edit();

        this.findViewById(R.id.top_back).setOnClickListener(this);
        this.findViewById(R.id.invite_friends_search).setOnClickListener(this);
        this.findViewById(R.id.invite_friends_friends).setOnClickListener(this);
        this.findViewById(R.id.invite_friends_ll).setOnClickListener(this);
        mSwipeLayout.setOnRefreshListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            //只有列表处于顶部时才允许下拉刷新
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        });

        // The list and adapter are created in onCreate, before onResume first clears mList. The
        // adapter is only attached to the ListView after the first successful friend response.
        mList = new ArrayList<>();
        strs = new ArrayList<>();
        adapter = new MyAdapter(this, mList);

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Other editor actions return false
                // and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mListView.setVisibility(View.VISIBLE);
                    // A blank query reloads the full friend list. This path skips both the login
                    // check and the two-second guard.
                    if (mSearchEt.getText().toString().trim().isEmpty()) {
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        showStyle = "01";
                        postFriends(showStyle);
                    } else {
                        if (isLogin) {
                            // A name search runs only when the user is signed in and no typed
                            // search has started in the last two seconds. A second press inside
                            // that window is silently dropped.
                            if (processFlag) {
                                setProcessFlag();
                                mList.clear();
                                adapter.notifyDataSetChanged();
                                showStyle = "02";
                                postFriends(showStyle);
                                new TimeThread().start();
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the friends tab as selected every time the page is shown.
        this.findViewById(R.id.invite_friends_friends).setSelected(true);

        // When the stored unit is MPH, num is the miles-per-kilometre factor. Otherwise num is 1.
        mUnit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "MPH");
        if (mUnit.equals("MPH")) {
            num = 0.6213712;
        } else {
            num = 1;
        }
        addFriendType = preferences.getString("add_friend_type", "01");  //01是在创建页面点的添加好友 02是在挑战主页添加好友

        challengeStyle = preferences.getString("challenge_style", "01");
        startStyle = preferences.getString("start_style", "now");
        // The start mode read from start_style, which defaults to "now", is sent unchanged as the
        // challenge begin time.
        beginTime = startStyle;
        isLogin = preferences.getBoolean("isLogin", false);
        token = preferences.getString("token", "");
        cId = preferences.getString("CID", "");
        contactsString=preferences.getString("contactsString","");

        id = preferences.getString("userID", "");

        // uid starts as the user's own id and is only rebuilt into a bracketed list when the
        // invite button is pressed.
        uid = id;

        // Maps the stored challenge code to the type string sent to the server. For example, "04"
        // becomes "daily speed".
        if (challengeStyle.equals("01"))
            selectStyle = "challenge time";
        else if (challengeStyle.equals("02"))
            selectStyle = "challenge distance";
        else if (challengeStyle.equals("03"))
            selectStyle = "daily distance";
        else if (challengeStyle.equals("04"))
            selectStyle = "daily speed";
        else if (challengeStyle.equals("05"))
            selectStyle = "weekly distance";
        else if (challengeStyle.equals("06"))
            selectStyle = "weekly speed";

        // The list is reloaded from scratch on every resume, but only when the user is signed in
        // and a network is available. Offline, the user gets a toast and the old rows stay.
        if (isLogin) {
            if(DensityUtil.isNetworkAvailable(this)) {
                mList.clear();
                adapter.notifyDataSetChanged();
                showStyle = "01";
                postFriends(showStyle);
            }else {
                Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            // The search button always sends a name search with the current text, without the
            // login check or the two-second guard used by the keyboard action.
            case R.id.invite_friends_search:
                mList.clear();
                adapter.notifyDataSetChanged();
                showStyle = "02";
                postFriends(showStyle);
                break;
            case R.id.invite_friends_ll:
                // With own id "7" and strs holding ",12" and ",30", this gives "[7,12,30]". With
                // nothing selected, it gives "[7]".
                uid = "[" + id + TextUtils.join("", strs) + "]";
                // In the 01 flow, the selection is sent to create a challenge. In any other flow,
                // invites were already sent per row, so the screen just returns to the ranking
                // page.
                if (addFriendType.equals("01")) {
                    postCreateChallenge(beginTime, selectStyle);
                }else {
                    startActivity(new Intent(InviteFriendsActivity.this, RankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
                break;
        }
    }

    /**
     * Fills mList from the friend endpoint. Style "01" lists the user's friends with method
     * "search". Any other style searches users by the trimmed text in mSearchEt with method
     * "searchFriend". Callers clear mList first, because the response only appends.
     */
    private void postFriends(final String showStyle) {
        String url = "https://www.app-server.example/GlyboardCorse/Model/friend.php";
        // Both branches send id, limit, size and method. Only the search branch adds searchUser.
        if(showStyle.equals("01")) {
            methodFriends = "search";
            mapFriends = new HashMap<>();
            mapFriends.put("id",id);
            mapFriends.put("limit", String.valueOf(limit));
            mapFriends.put("size", String.valueOf(size));
            mapFriends.put("method", methodFriends);
        }
        else {
            methodFriends = "searchFriend";
            friendName = mSearchEt.getText().toString().trim();
            mapFriends  = new HashMap<>();
            mapFriends.put("id", id);
            mapFriends.put("limit", String.valueOf(limit));
            mapFriends.put("size", String.valueOf(size));
            mapFriends.put("searchUser", friendName);
            mapFriends.put("method", methodFriends);
        }

        // Volley delivers onResponse on the main thread, so the list and views are updated here
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("FriendsInfo_s====", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A status of "0" means success. Any other status shows the server's error
                    // text in a long toast.
                    if (jsonObject.getString("status").equals("0")) {
                        // The results arrive under "friends" for the friend list and under "users"
                        // for a name search.
                        if(showStyle.equals("01")) {
                            jsonArray = jsonObject.getJSONArray("friends");
                        }else {
                            jsonArray = jsonObject.getJSONArray("users");
                        }
                        // The "no friends" label appears only when the array is empty. It is set
                        // before any rows are added.
                        if (jsonArray.length() == 0)
                            mNoFriends.setVisibility(View.VISIBLE);
                        else
                            mNoFriends.setVisibility(View.GONE);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            FriendsInfo.FriendsBean info = new FriendsInfo.FriendsBean();
                            info.setNickName(jsonObject2.getString("nickName"));
                            info.setId(jsonObject2.getString("id"));
                            // The friend list gives a birthday and the search gives an age. Both
                            // go into the same field, which the adapter later turns into a
                            // displayed age.
                            if(showStyle.equals("01")) {
                                info.setAge(jsonObject2.getString("birthday"));
                            }else {
                                info.setAge(jsonObject2.getString("age"));
                            }

                            info.setPortraitUrl(jsonObject2.getString("portraitUrl"));

                            mList.add(info);
                        }
                        // Setting the adapter again after notifying also attaches it on the first
                        // response, since it is not attached anywhere else.
                        adapter.notifyDataSetChanged();
                        mListView.setAdapter(adapter);

                    } else {
                        Toast.makeText(InviteFriendsActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            // Returns the field rather than a copy, so a later postFriends call that replaces
            // mapFriends changes what this request sends if its body has not been built yet.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapFriends;
            }
        };

        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Creates a challenge for the bracketed uid list with the given begin time and type string. On
     * success, it stores the new challenge id, locks the screen and moves to the challenge page.
     */
    private void postCreateChallenge(final String beginTime, final String challengeType) {
        String url = "https://www.app-server.example/GlyboardCorse/Model/challenge.php";
        final String method = "createChallenge";
        mapCreateCh = new HashMap<>();
        mapCreateCh.put("token", token);
        mapCreateCh.put("uid", uid);
        mapCreateCh.put("challengeType", challengeType);
        mapCreateCh.put("beginTime", beginTime);
        mapCreateCh.put("method", method);
        Log.i("createChallenge_a====", challengeType + " beginTime==" + beginTime + "  uid==" + uid);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("createChallenge_s====", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getString("status").equals("0")) {
                        // onLoading must run before startAnimation, because operatingAnim stays
                        // null until onLoading creates it.
                        progressBar.setVisibility(View.VISIBLE);
                        onLoading();
                        if (null != operatingAnim) {
                            progressBar.startAnimation(operatingAnim);
                        }

                        // Disables the four clickable areas so nothing else can be sent while the
                        // screen is about to close.
                        findViewById(R.id.top_back).setClickable(false);
                        findViewById(R.id.invite_friends_search).setClickable(false);
                        findViewById(R.id.invite_friends_friends).setClickable(false);
                        findViewById(R.id.invite_friends_ll).setClickable(false);

                        // commit writes synchronously, so the new CID is stored before the next
                        // activity starts and reads it.
                        editor.putString("CID", jsonObject.getString("challengeId")).commit();
                        Toast.makeText(InviteFriendsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        // Types 01 and 02, challenge time and challenge distance, open the
                        // short-challenge screen. Every other type opens the ranking screen. Both
                        // use CLEAR_TOP and then finish this page.
                        if(challengeStyle.equals("01")||challengeStyle.equals("02"))
                            startActivity(new Intent(InviteFriendsActivity.this, ShortChallengeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        else
                            startActivity(new Intent(InviteFriendsActivity.this, RankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        Toast.makeText(InviteFriendsActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapCreateCh;
            }
        };

        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Adds the single user in addUid to the existing challenge cId, where cId is the CID read in
     * onResume. The row click sets addUid just before calling this.
     */
    private void postAfterAdd() {
        String url = "https://www.app-server.example/GlyboardCorse/Model/challenge.php";
        final String method = "addChallenge";

        mapAfterAdd = new HashMap<>();
        mapAfterAdd.put("cid", cId);
        mapAfterAdd.put("token", token);
        mapAfterAdd.put("uid", addUid);
        Log.i("AfterAdd_uid====", addUid + "  cid==" + cId);
        mapAfterAdd.put("method", method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("AfterAdd_s====", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On status "0", a short toast confirms the invite.
                    if (jsonObject.getString("status").equals("0")) {
                        Toast.makeText(InviteFriendsActivity.this, "Invite successfully!", Toast.LENGTH_SHORT).show();
                    }else {
                        // On a failure status, the dialog is shown only when the error text
                        // matches this exact string. Any other error text shows nothing.
                        if(jsonObject.getString("error").equals("{\"message\":\"The user is already in challenge,add failed!\"}")){
                            info = "already";
                            alreadyIn(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapAfterAdd;
            }
        };

        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }



    //添加好友时，提示该用户已在挑战中或邀请已发出
    private void alreadyIn(String info) {
        // Shows a modal notice that reuses the no-login dialog layout. info "already" shows the
        // already-in-challenge text, and any other value shows the success text.
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        LayoutInflater inflater = LayoutInflater.from(this);
        View loginView = inflater.inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(loginView);

        if (info.equals("already")) {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText(getText(R.string.already_in));
        } else {
            ((TextView) dialog.findViewById(R.id.tv_no_data)).setText("Invite successfully!");
        }

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The dialog can only be closed through its OK button or the back key, not by touching
        // outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onRefresh() {
        // When signed in, the reload is delayed two seconds through mHandler rather than run at
        // once.
        if (isLogin)
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
    }

    /**
     * The handler is created on the main thread with the activity, so handleMessage runs on the UI
     * thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    showStyle = "01";
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    postFriends(showStyle);
                    // The spinner stops as soon as the request is queued, not when its response
                    // arrives.
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Called on the main thread just before TimeThread is started, so the flag is false for the
     * next two seconds.
     */
    private synchronized void setProcessFlag() {
        processFlag = false;
    }

    //定时器
    private class TimeThread extends Thread {
        @Override
        public void run() {
            try {
                // After a two-second sleep on its own thread, the thread sets processFlag back to
                // true and ends.
                Thread.sleep(2000);
                processFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the progress animation and gives it a linear interpolator so the rotation runs at a
     * steady speed.
     */
    private void onLoading() {
        //设置加载动画
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
        //设置匀速旋转
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    /**
     * Draws one row per entry in the activity's mList. A row tap either toggles the friend in strs
     * or sends an invite at once, depending on addFriendType.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        /**
         * The list parameter is not stored. getCount, getItem and getView all read the activity's
         * mList field directly.
         */
        private MyAdapter(Context context, List<FriendsInfo.FriendsBean> mList) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the list position.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder=null;
            // A new row is inflated only when no recycled view is offered. Otherwise the
            // ViewHolder stored in its tag is reused.
            if(convertView==null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_invite_friends_list, null);
                holder.selectIv= (ImageView) convertView.findViewById(R.id.friends_item_iv);
                holder.logo = (CircleImageView)convertView.findViewById(R.id.friends_item_logo);
                holder.personName = (TextView)convertView.findViewById(R.id.friends_item_name);
                holder.personAge = (TextView)convertView.findViewById(R.id.friends_item_age);
                holder.socialItem = (LinearLayout)convertView.findViewById(R.id.social_item);

                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();

            if(i>=0) {
                final FriendsInfo.FriendsBean friendsInfo = mList.get(i);

                picture_path = friendsInfo.getPortraitUrl();

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo)
                        .showImageOnFail(R.mipmap.add_friends_logo)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // The portrait path from the response is appended to a fixed server prefix. The
                // default logo is shown while loading and if loading fails.
                ImageLoader.getInstance().displayImage("https://203.0.113.10/"+picture_path, holder.logo,options);
                String name = friendsInfo.getNickName();
                String birth = friendsInfo.getAge();
                holder.personName.setText(name);
                // The icon is recomputed from strs on every bind, so a recycled row shows the
                // selection state of its new friend and not of the old one.
                holder.selectIv.setImageResource(strs.contains("," + friendsInfo.getId().trim())
                        ? R.mipmap.invite_press : R.mipmap.invite_normal);
                // If the age text cannot be parsed into a date, the exception is caught and the
                // row keeps whatever age text it already showed.
                try {
                    holder.personAge.setText(String.valueOf(DensityUtil.getAge(DensityUtil.getDate(birth))));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The click listener is rebound on every bind, so it always acts on the friend
                // currently shown in the row.
                final ViewHolder finalViewHolder = holder;
                holder.socialItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        friendId = friendsInfo.getId();
                        if (addFriendType.equals("01")) {
                            // The key uses the same comma-plus-trimmed-id format as the entries in
                            // strs. For example, id " 12" gives ",12".
                            String friendKey = "," + friendId.trim();
                            if(strs.contains(friendKey)){
                                finalViewHolder.selectIv.setImageResource(R.mipmap.invite_normal);
                                Log.i("s1--", friendKey);
                                strs.remove(friendKey);
                                // After removal, isChoose becomes false, unless the same key had
                                // been added twice.
                                isChoose = strs.contains(friendKey);
                            }else {
                                strs.add(friendKey);
                                isChoose = strs.contains(friendKey);
                                finalViewHolder.selectIv.setImageResource(R.mipmap.invite_press);
                            }
                        }else {
                            // Outside the 01 flow, the tap marks the row and sends the invite at
                            // once. A repeated tap sends another request.
                            addUid = friendsInfo.getId();
                            finalViewHolder.selectIv.setImageResource(R.mipmap.invite_press);
                            postAfterAdd();
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Holds the views of one row, so getView does not call findViewById again on recycled rows.
     */
    static class ViewHolder
    {
        private ImageView selectIv;
        public CircleImageView logo;
        public TextView personName,personAge;
        public LinearLayout socialItem;
    }

}
