/*
 * Shows one of two server lists, chosen by the in_msg preference: incoming friend requests or
 * challenge invitations. onResume posts the matching list method with the saved userID and refills
 * mList from the friends or userArrs array, and MyAdapter draws each row from the raw JSONObject.
 * In friend mode a row's accept button posts requestAddAccept with the saved token and removes
 * that row on success. In challenge mode a tap stores the challenge id and style code in
 * preferences and opens RankingActivity. A status other than "0" shows the server's error text.
 */
package com.zalrenia.glyboardcorse.friends;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.challenge.RankingActivity;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages: with pref in_msg "inFriends" the friend requests sent to me (each can be accepted),
 * with "inChallenge" the challenges I was invited to (a tap opens the challenge's ranking).
 */
public class MessageActivity extends Activity implements View.OnClickListener {

    private static final String FRIEND_URL = "https://www.friends-api.example/Service/Model/friend.php";
    private static final String CHALLENGE_URL = "https://www.app-server.example/app/Model/challenge.php";
    /** Challenge kinds as the server names them; index + 1 is the challenge_style code ("01".."06"). */
    private static final List<String> TYPES = Arrays.asList("challenge time", "challenge distance",
            "daily distance", "daily speed", "weekly distance", "weekly speed");
    /**
     * TYPE_NAMES and TYPE_LOGOS are indexed by the position in TYPES, so all three lists must keep
     * the same order and length.
     */
    private static final int[] TYPE_NAMES = {R.string.challenge_style_30s, R.string.challenge_style_100m,
            R.string.challenge_style_dd, R.string.challenge_style_ds, R.string.challenge_style_wd, R.string.challenge_style_ws};
    private static final int[] TYPE_LOGOS = {R.mipmap.seconds_30, R.mipmap.distance_100, R.mipmap.daily_distance,
            R.mipmap.daily_speed, R.mipmap.weekly_distance, R.mipmap.weekly_speed};

    private SharedPreferences preferences;
    /**
     * Fixed in onCreate. Any in_msg value other than "inFriends", including a missing one read as
     * "", selects challenge mode.
     */
    private boolean inFriends;
    /**
     * Rows are kept as the server's JSON objects, unparsed. The adapter and accept read fields
     * with optString, so a missing field shows as an empty string.
     */
    private final List<JSONObject> mList = new ArrayList<JSONObject>();
    private MyAdapter adapter;
    private TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        preferences = MyApplication.preferences;
        inFriends = preferences.getString("in_msg", "").equals("inFriends");
        ((TextView) findViewById(R.id.text_title)).setText(getText(inFriends ? R.string.message_friends_title : R.string.message_challenge_title));
        findViewById(R.id.top_back).setOnClickListener(this);
        mEmpty = (TextView) findViewById(R.id.message_empty);
        adapter = new MyAdapter();
        ((ListView) findViewById(R.id.message_listView)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", preferences.getString("userID", ""));
        map.put("limit", "0");
        map.put("size", "500");
        // The list is fetched again on every resume, so returning from RankingActivity or
        // elsewhere shows the server's current list. limit and size are sent as the fixed values 0
        // and 500.
        map.put("method", inFriends ? "requestAddShow" : "addChallengeShow");
        post(inFriends ? FRIEND_URL : CHALLENGE_URL, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("status").equals("0")) {
                        JSONArray jsonArray = object.getJSONArray(inFriends ? "friends" : "userArrs");
                        // The list is cleared only after a successful status, so an error reply or
                        // unparsable text keeps the rows already shown.
                        mList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mList.add(jsonArray.getJSONObject(i));
                        }
                        showList();
                    } else {
                        DensityUtil.showToast(MessageActivity.this, object.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showList() {
        adapter.notifyDataSetChanged();
        // The empty-state text shows only when the list has no rows, and it is refreshed together
        // with the adapter after every change.
        mEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void post(String url, final Map<String, String> map, Response.Listener<String> listener) {
        // Parameters travel as form fields through getParams. A network or HTTP error is only
        // logged, so the screen keeps its previous rows and shows the user nothing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /** requestAddAccept: on success the request's row goes. */
    private void accept(final JSONObject request) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", preferences.getString("token", ""));
        map.put("friendId", request.optString("id"));
        map.put("method", "requestAddAccept");
        post(FRIEND_URL, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("status").equals("0")) {
                        // The request passed in is the very instance stored in mList that the row
                        // was built from, so remove deletes exactly that row.
                        mList.remove(request);
                        showList();
                    } else {
                        DensityUtil.showToast(MessageActivity.this, object.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private class MyAdapter extends BaseAdapter {
        /**
         * Portraits use the add-friends logo while loading and on failure, and are cached in
         * memory and on disk. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
         */
        private final DisplayImageOptions options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.mipmap.add_friends_logo).
                showImageOnFail(R.mipmap.add_friends_logo).
                cacheInMemory(true).
                cacheOnDisk(true).
                bitmapConfig(Bitmap.Config.RGB_565).
                build();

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so the name, logo, info text and accept button visibility are
            // all set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.item_message, parent, false);
            }
            final JSONObject item = mList.get(position);
            ImageView logo = (ImageView) convertView.findViewById(R.id.message_item_logo);
            TextView info = (TextView) convertView.findViewById(R.id.message_item_info);
            View acceptView = convertView.findViewById(R.id.message_item_accept);
            ((TextView) convertView.findViewById(R.id.message_item_name)).setText(item.optString("nickName"));
            if (inFriends) {
                // The portrait path from the server is appended to a fixed host prefix.
                ImageLoader.getInstance().displayImage("https://203.0.113.10/" + item.optString("portraitUrl"), logo, options);
                info.setText(getText(R.string.message_friend_request));
                acceptView.setVisibility(View.VISIBLE);
                acceptView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this row's object, so a recycled view accepts the
                        // request it currently shows.
                        accept(item);
                    }
                });
            } else {
                // indexOf gives -1 for a challengeType not in TYPES. Such a row keeps the default
                // logo, shows the invite text alone and stores no challenge_style.
                final int type = TYPES.indexOf(item.optString("challengeType"));
                logo.setImageResource(type >= 0 ? TYPE_LOGOS[type] : R.mipmap.add_friends_logo);
                info.setText(getText(R.string.message_challenge_invite) + (type >= 0 ? " " + getText(TYPE_NAMES[type]) : ""));
                acceptView.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("CID", item.optString("id"));
                        if (type >= 0) {
                            // For example, "daily speed" is index 3, so the stored style is "0" +
                            // 4 = "04".
                            editor.putString("challenge_style", "0" + (type + 1));
                        }
                        // commit finishes the write before startActivity runs.
                        editor.commit();
                        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above any RankingActivity
                        // already in the task, so no second copy is stacked on top.
                        startActivity(new Intent(MessageActivity.this, RankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
            }
            return convertView;
        }
    }
}
