/*
 * Shows the signed-in user's challenges in a pull-to-refresh list. It also offers six style
 * buttons, each present in two places, that start creating a challenge, and it switches the header
 * message icon depending on whether the server reports entries. Login state and user id come from
 * the app's shared preferences, and choices are handed to other screens by committing keys such as
 * challenge_style, CID and in_msg before starting an activity. Two Volley POSTs to the same
 * endpoint, told apart by their method field, fill the list and the icon: the list request runs on
 * first setup and on refresh, the message request on every resume and on refresh.
 */
package com.zalrenia.glyboardcorse.challenge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bean.ChallengeInfo;
import com.zalrenia.glyboardcorse.friends.MessageActivity;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.zalrenia.glyboardcorse.view.MyListView;
import com.zalrenia.glyboardcorse.view.ShowTiemTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header and style buttons and as the refresh listener for
 * the swipe layout.
 */
public class ChallengeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
    /**
     * Cached "isLogin" preference, reloaded in initEvent and onResume; it gates the first load,
     * refresh and the scroll-to-top swipe toggle.
     */
    private boolean isLogin;
    /**
     * uId is sent as "uid" by the challenge request and as "id" by the message request.
     */
    private String uId,token;
    private MyAdapter adapter;
    private SharedPreferences preferences;
    /**
     * Every write through this editor is followed by commit(), which writes synchronously, so
     * values are stored before the next activity starts.
     */
    private SharedPreferences.Editor editor;
    /**
     * Kept in fields because each anonymous request's getParams() returns these maps when Volley
     * builds the POST body; each post call replaces its map with a new one.
     */
    private Map<String, String> mapChallenge;
    private Map<String, String> mapMessages;
    /**
     * Backing list for the adapter; MyAdapter reads this field directly, so clearing it and
     * calling notifyDataSetChanged empties the list on screen.
     */
    private List<ChallengeInfo.MyRanking> mList;
    private MyListView mListView;
    private ProgressBar progressBar;
    /**
     * Used to delay hiding the progress bar by 500 ms after an empty or failed list reply.
     */
    private Handler mTimerHandler;
    /**
     * Built by onLoading, and started on the progress bar only if it is non-null at that moment.
     */
    private Animation operatingAnim;
    /**
     * Sent as the limit and size fields of both requests; neither is reassigned in this class.
     */
    private int limit = 0,size = 500;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * The what code of the delayed message that onRefresh posts to mHandler.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private View rootView;
    /**
     * Two-digit style code, "01" to "06", last chosen from the buttons.
     */
    private String challengeStyle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView because every later findViewById in the fragment
        // goes through it.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_challenge,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: it sets preferences and mSwipeLayout, which initEvent
        // dereferences.
        initView();
        initEvent();
    }

    /**
     * Hides the back arrow, shows the message icon in its "no data" state, and looks up the
     * progress bar, swipe layout and list.
     */
    private void initView() {
        //得到SharedPreferences对象
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        rootView.findViewById(R.id.top_back).setVisibility(View.GONE);
        rootView.findViewById(R.id.top_back_set).setVisibility(View.VISIBLE);
        ((TextView)rootView.findViewById(R.id.top_back_title)).setText(getText(R.string.challenge_title));
        ((ImageView)rootView.findViewById(R.id.top_back_set)).setImageResource(R.mipmap.message_nodata);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        mListView = (MyListView) rootView.findViewById(R.id.listView_challenge);
        // These four colors cycle in the refresh spinner.
        mSwipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
    }

    /**
     * Reads login state and wires click and scroll listeners. It then creates the list and adapter
     * and, when logged in, starts the first challenge load with the spinning progress bar.
     */
    private void initEvent() {
        isLogin = preferences.getBoolean("isLogin", false);
        uId = preferences.getString("userID", "");
        token = preferences.getString("token","");

        rootView.findViewById(R.id.top_back).setOnClickListener(this);
        rootView.findViewById(R.id.top_back_set).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_view_all).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style1).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style2).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style3).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style4).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style5).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style6).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style01).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style02).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style03).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style04).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style05).setOnClickListener(this);
        rootView.findViewById(R.id.challenge_style06).setOnClickListener(this);
        mSwipeLayout.setOnRefreshListener(this);
        // The scroll view may be absent from the layout, so the lookup is checked. When present,
        // refresh is allowed only while it sits at the very top, so a pull mid-content scrolls
        // instead of refreshing.
        if(rootView.findViewById(R.id.scrollView) != null){
            rootView.findViewById(R.id.scrollView).getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // When logged out, this listener leaves the swipe layout's enabled state as it
                    // was.
                    if(mSwipeLayout != null && isLogin == true) {
                        mSwipeLayout.setEnabled(rootView.findViewById(R.id.scrollView).getScrollY() == 0);
                    }
                }
            });
        }

        mList = new ArrayList<ChallengeInfo.MyRanking>();
        // The adapter is created here but attached to the list only after the first non-empty
        // reply in postMyChallenges.
        adapter = new MyAdapter(getContext(),mList);
        mTimerHandler = new Handler();
        if(isLogin) {
            progressBar.setVisibility(View.VISIBLE);
            // onLoading must run before the null check below, since it is what creates
            // operatingAnim.
            onLoading();
            if (operatingAnim != null) {
                progressBar.startAnimation(operatingAnim);
            }

            mList.clear();
            adapter.notifyDataSetChanged();
            postMyChallenges();
        }
        // Enables refresh only when the first row is visible; for example, once row 3 is the first
        // visible row, a downward pull scrolls the list instead of calling onRefresh.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem == 0){
                    mSwipeLayout.setEnabled(true);
                }else{
                    mSwipeLayout.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Login can change while another screen is shown, so login state and user id are read
        // again on each resume.
        isLogin = preferences.getBoolean("isLogin", false);
        uId = preferences.getString("userID", "");
        // A logged-in user gets a fresh message-icon check but no list reload. A logged-out user
        // sees the empty placeholder, an emptied list and a "not logged in" toast.
        if(isLogin == true) {
            postChallengeMsg();
        }else{
            rootView.findViewById(R.id.challenge_item_no).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.challenge_item_yes).setVisibility(View.GONE);

            mList.clear();
            adapter.notifyDataSetChanged();
            DensityUtil.showToast(getActivity(),getText(R.string.no_login).toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Each pair of style buttons, such as challenge_style01 and challenge_style1, falls
        // through to the same case and stores the same code.
        switch (v.getId()){
            case R.id.challenge_view_all:
                /**跳转ChallengeAllViewActivity*/
                startActivity(new Intent(getContext(), ChallengeAllViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.challenge_style01:
                /**创建新挑战*/
            case R.id.challenge_style1:
                /**创建新挑战*/
                challengeStyle = "01";
                // The code is committed before ChallengeCreateActivity starts;
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task by clearing the
                // activities above it.
                editor.putString("challenge_style",challengeStyle);
                editor.commit();
                startActivity(new Intent(getContext(), ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.challenge_style02:
                /**创建新挑战*/
            case R.id.challenge_style2:
                /**创建新挑战*/
                challengeStyle = "02";
                editor.putString("challenge_style",challengeStyle);
                editor.commit();
                startActivity(new Intent(getContext(), ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.challenge_style03:
                /**创建新挑战*/
            case R.id.challenge_style3:
                /**创建新挑战*/
                challengeStyle = "03";
                editor.putString("challenge_style",challengeStyle);
                editor.commit();
                startActivity(new Intent(getContext(), ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.challenge_style04:
                /**创建新挑战*/
            case R.id.challenge_style4:
                /**创建新挑战*/
                challengeStyle = "04";
                editor.putString("challenge_style",challengeStyle);
                editor.commit();
                startActivity(new Intent(getContext(), ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.challenge_style05:
                /**创建新挑战*/
            case R.id.challenge_style5:
                /**创建新挑战*/
                challengeStyle = "05";
                editor.putString("challenge_style",challengeStyle);
                editor.commit();
                startActivity(new Intent(getContext(), ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.challenge_style06:
                /**创建新挑战*/
            case R.id.challenge_style6:
                /**创建新挑战*/
                challengeStyle = "06";
                editor.putString("challenge_style",challengeStyle);
                editor.commit();
                startActivity(new Intent(getContext(), ChallengeCreateActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.top_back_set:
                /**跳转MessageActivity*/
                editor.putString("in_msg","inChallenge");
                editor.commit();
                startActivity(new Intent(getContext(), MessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }

    /**
     * Posts method "allChallenge" with uid, limit and size, and on a status "0" reply appends one
     * MyRanking per challengeArr entry to mList. It never clears mList itself, so callers clear it
     * first or a second reply would duplicate rows.
     */
    private void postMyChallenges() {
        final String method = "allChallenge";
        String url = "https://www.app-server.example/app/Model/challenge.php";
        mapChallenge = new HashMap<String, String>();
        mapChallenge.put("uid",uId);
        mapChallenge.put("limit",String.valueOf(limit));
        mapChallenge.put("size",String.valueOf(size));
        mapChallenge.put("method",method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("allChallenge_s==",response);//得到的是String
                try {
                    JSONObject object = new JSONObject(response);
                    // Status is compared as a string; any other value hides the progress bar after
                    // 500 ms and toasts the server's "error" text.
                    if(object.getString("status").equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("challengeArr");
                        // An empty array shows the placeholder; for a non-empty one, the progress
                        // bar is hidden later by getView as rows are bound.
                        if(jsonArray.length() == 0){
                            mTimerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.clearAnimation();
                                    progressBar.setVisibility(View.GONE);
                                }
                            },500);
                            rootView.findViewById(R.id.challenge_item_no).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.challenge_item_yes).setVisibility(View.GONE);
                        }else {
                            rootView.findViewById(R.id.challenge_item_no).setVisibility(View.GONE);
                            rootView.findViewById(R.id.challenge_item_yes).setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ChallengeInfo.MyRanking challengeInfo = new ChallengeInfo.MyRanking();
                                JSONArray jsonArrayUser = jsonObject.getJSONArray("userNameArr");
                                // Flattens the JSON array text into a name list: ["Ann","Bo"]
                                // becomes Ann、Bo after stripping brackets and quotes and turning
                                // commas into the ideographic comma.
                                String userNames = String.valueOf(jsonArrayUser).replace("[", "").replace("]","")
                                        .replace("\"","").replace(",","、");

                                challengeInfo.setId(jsonObject.getString("id"));
                                challengeInfo.setChallengeType(jsonObject.getString("challengeType"));
                                challengeInfo.setCount(jsonObject.getString("count"));
                                challengeInfo.setEndTime(jsonObject.getString("endTime"));
                                // surplusTime must be an integer string, since getView parses it
                                // with Integer.parseInt.
                                challengeInfo.setSurplusTime(jsonObject.getString("surplusTime"));
                                challengeInfo.setChampionNickName(jsonObject.getString("championNickName"));
                                challengeInfo.setUserNameArr(userNames);
                                mList.add(challengeInfo);
                            }
                            adapter.notifyDataSetChanged();
                            // This also attaches the adapter on the first non-empty load; later
                            // replies set the same adapter again.
                            mListView.setAdapter(adapter);
                        }
                    }else{
                        mTimerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.clearAnimation();
                                progressBar.setVisibility(View.GONE);
                            }
                        },500);

                        Toast.makeText(getContext(), object.getString("error"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not the expected JSON shape is only printed; the progress
                    // bar and placeholders keep their current state.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //错误监听接口
                Log.e("volleyerror","erro2");
                // Network failures hide the progress bar at once, without the 500 ms delay used
                // for server-side errors.
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        }){
            // Volley reads this map when it encodes the body, returning whatever mapChallenge
            // holds at that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //请求参数
                return mapChallenge;
            }
        };
        VolleySingleton.getVolleySingleton(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The constructor's list argument is not stored; getCount, getItem and getView read the
     * fragment's mList field, so the adapter always reflects that list.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context,List<ChallengeInfo.MyRanking> mList) {
            mInflater = LayoutInflater.from(context);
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
            // The row position doubles as the id, so ids do not stay with a challenge across
            // reloads.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChallengeFragment.ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                holder=new ChallengeFragment.ViewHolder();
                convertView = mInflater.inflate(R.layout.item_challenge_list, null);
                holder.challengeLogo = (ImageView)convertView.findViewById(R.id.challenge_item_logo);
                holder.challengeStyle = (TextView)convertView.findViewById(R.id.challenge_item_style);
                holder.challengeCount = (TextView)convertView.findViewById(R.id.challenge_item_count);
                holder.challengeTimeStyle = (TextView)convertView.findViewById(R.id.challenge_item_time_style);
                holder.challengeTime = (ShowTiemTextView)convertView.findViewById(R.id.challenge_item_time);
                holder.socialItem = (LinearLayout)convertView.findViewById(R.id.challenge_item);
                convertView.setTag(holder);
            }else {
                holder = (ChallengeFragment.ViewHolder) convertView.getTag();
            }

            if(position >=0 ) {
                final ChallengeInfo.MyRanking myChallenge = mList.get(position);
                final String challengeStyle = myChallenge.getChallengeType();
                String challengeCount = myChallenge.getUserNameArr();
                String championNickName = myChallenge.getChampionNickName();
                String endTime = myChallenge.getEndTime();
                String challengeTime = myChallenge.getSurplusTime();
                // Maps the server's challengeType text to a label and icon; the click handler
                // below maps the same six strings to codes "01" to "06", matching the create
                // buttons.
                if(challengeStyle.equals("challenge time")){
                    holder.challengeStyle.setText(getText(R.string.challenge_style_30s));
                    holder.challengeLogo.setImageResource(R.mipmap.seconds_30);
                }else if(challengeStyle.equals("challenge distance")){
                    holder.challengeStyle.setText(getText(R.string.challenge_style_100m));
                    holder.challengeLogo.setImageResource(R.mipmap.distance_100);
                }else if(challengeStyle.equals("daily distance")){
                    holder.challengeStyle.setText(getText(R.string.challenge_style_dd));
                    holder.challengeLogo.setImageResource(R.mipmap.daily_distance);
                }else if(challengeStyle.equals("daily speed")){
                    holder.challengeStyle.setText(getText(R.string.challenge_style_ds));
                    holder.challengeLogo.setImageResource(R.mipmap.daily_speed);
                }else if(challengeStyle.equals("weekly distance")){
                    holder.challengeStyle.setText(getText(R.string.challenge_style_wd));
                    holder.challengeLogo.setImageResource(R.mipmap.weekly_distance);
                }else if(challengeStyle.equals("weekly speed")){
                    holder.challengeStyle.setText(getText(R.string.challenge_style_ws));
                    holder.challengeLogo.setImageResource(R.mipmap.weekly_speed);
                }

                // surplusTime is in seconds: negative means not yet started, zero means ended,
                // positive means running.
                int curplusTime = Integer.parseInt(challengeTime);
                if(curplusTime < 0){
                    holder.challengeCount.setText(challengeCount);
                    holder.challengeTimeStyle.setText(getText(R.string.challenge_item_not_stare));
                    // Example: -5400 gives H = 5400/3600 = 1 and M = (5400 % 3600)/60 = 30, shown
                    // as the will-start label followed by " 1 H30 M".
                    int H = Math.abs(curplusTime)/3600;
                    int M = (Math.abs(curplusTime) % 3600)/60;
                    holder.challengeTime.setText(getText(R.string.challenge_will_start)+" "+H+" H"+M+" M");
                }else if(curplusTime == 0){
                    holder.challengeTimeStyle.setText(getText(R.string.challenge_item_end));
                    // org.json's getString returns the text "null" for a JSON null, so an ended
                    // challenge with no champion shows the participant names instead.
                    if(championNickName.equals("null")){
                        holder.challengeCount.setText(challengeCount);
                    }else {
                        holder.challengeCount.setText(championNickName + " " + getText(R.string.challenge_no1));
                    }
                    endTime = DensityUtil.getStrTime(endTime);
                    // Keeps the first ten characters of the string DensityUtil.getStrTime returns;
                    // a shorter string makes substring throw.
                    holder.challengeTime.setText(endTime.substring(0,10)+getText(R.string.challenge_complete));
                }else {
                    holder.challengeCount.setText(challengeCount);
                    Log.i("timeValue==",String.valueOf(Integer.parseInt(challengeTime)));
                    holder.challengeTimeStyle.setText(getText(R.string.challenge_item_challenging));
                    // Whole hours remaining, truncated: 7199 seconds shows 1, and anything under
                    // 3600 shows 0.
                    holder.challengeTime.setText((curplusTime/3600)+" "+getText(R.string.challenge_will_end));
                }

                // The listener is attached again on every bind so a recycled row opens the
                // challenge it currently shows; myChallenge and challengeStyle are final so they
                // can be captured here.
                holder.socialItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(challengeStyle.equals("challenge time")){
                            editor.putString("challenge_style","01");
                        }else if(challengeStyle.equals("challenge distance")){
                            editor.putString("challenge_style","02");
                        }else if(challengeStyle.equals("daily distance")){
                            editor.putString("challenge_style","03");
                        }else if(challengeStyle.equals("daily speed")){
                            editor.putString("challenge_style","04");
                        }else if(challengeStyle.equals("weekly distance")){
                            editor.putString("challenge_style","05");
                        }else if(challengeStyle.equals("weekly speed")){
                            editor.putString("challenge_style","06");
                        }
                        String cId = myChallenge.getId();
                        // CID and the style code are committed together before RankingActivity
                        // starts.
                        editor.putString("CID",cId);
                        editor.commit();
                        startActivity(new Intent(getContext(), RankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
                // Binding any row hides the progress bar, which is how a successful non-empty load
                // ends the spinner.
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Posts method "addChallengeShow" with the user id under key "id". A status "0" reply with a
     * non-empty userArrs swaps the header icon to message_info and an empty one restores
     * message_nodata. Any other status, bad JSON or a network error leaves the icon unchanged.
     */
    private void postChallengeMsg() {
        final String methodMessages = "addChallengeShow";
        String url = "https://www.app-server.example/app/Model/challenge.php";
        mapMessages = new HashMap<String, String>();
        mapMessages.put("id",uId);
        mapMessages.put("limit",String.valueOf(limit));
        mapMessages.put("size",String.valueOf(size));
        mapMessages.put("method",methodMessages);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("MessagesInfo====",response);//得到的是String
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getString("status").equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("userArrs");
                        if(jsonArray.length() > 0){
                            ((ImageView)rootView.findViewById(R.id.top_back_set)).setImageResource(R.mipmap.message_info);
                        }else{
                            ((ImageView)rootView.findViewById(R.id.top_back_set)).setImageResource(R.mipmap.message_nodata);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //错误监听接口
                Log.e("volleyerror","erro2");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //请求参数
                return mapMessages;
            }
        };
        VolleySingleton.getVolleySingleton(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Row view references cached per recycled row by getView through the view tag.
     */
    static class ViewHolder{
        public ShowTiemTextView challengeTime;
        public LinearLayout socialItem;
        public ImageView challengeLogo;
        public TextView challengeStyle,challengeCount,challengeTimeStyle;
    }

    /**
     * When logged in, shows the placeholder at once and delays the real reload by 2000 ms through
     * mHandler; for logged-out users it only stops the spinner.
     */
    @Override
    public void onRefresh() {
        if(isLogin){
            rootView.findViewById(R.id.challenge_item_no).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.challenge_item_yes).setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
        }else{
            mSwipeLayout.setRefreshing(false);
        }

    }
    /**
     * Created with the default constructor inside a field initializer, so it binds to the looper
     * of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case REFRESH_COMPLETE:
                    // Clears before reloading because postMyChallenges only appends; the spinner
                    // stops once both requests are queued, not when they answer.
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    postMyChallenges();//添加数据
                    postChallengeMsg();//查询消息
                    mSwipeLayout.setRefreshing(false);
                    break;
            }
        }
    };
    /**
     * Loads the progress spin animation and gives it a linear interpolator so it turns at constant
     * speed.
     */
    private void onLoading() {
        operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bluetooth_jiazai);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }
}
