/*
 * Searches other users by the text typed into a field and lets the user send a friend request from
 * the results. Typing, the keyboard search action and the search icon all lead to postUserName,
 * which posts the text with the user id loaded in onResume; the JSON reply fills mList, and
 * MyAdapter draws rows from that list. A row's add icon sets friendId and calls postAddFriend,
 * which posts it with the stored token. processFlag lets at most one search start per two seconds:
 * each search clears it and starts a TimeThread, which sets it again and replays the search if the
 * text changed meanwhile. onResume must have loaded id, token and isLogin before a search sends
 * them.
 */
package com.zalrenia.glyboardcorse.friends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bean.FriendsInfo;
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

/**
 * The activity is its own click listener for the back, search and contacts views, all dispatched
 * in onClick.
 */
public class SearchFriendsActivity extends Activity implements View.OnClickListener{
    private EditText searchFriendsEt;
    private ListView mListView;
    private MyAdapter adapter;
    private List<FriendsInfo.SearchBean> mList;
    private String picture_path;

    /**
     * id and token are read from preferences in each onResume; url is set in postUserName and is
     * also the address postAddFriend posts to.
     */
    private String id,url,token,inContacts,url01;
    /**
     * limit and size never change here, so every search asks for a page starting at 0 with up to
     * 1000 users.
     */
    private int limit = 0;
    private int size = 1000;
    private boolean isSearchClick = false;
    private boolean isLogin;
    /**
     * The text sent by the latest search; TimeThread compares the current text to it to decide
     * whether another search is needed.
     */
    private String friendName;
    private String searchFriendsType;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Read by postAddFriend at call time; getView overwrites it for each bound row, so the
     * add-icon listener sets it just before calling postAddFriend.
     */
    private String friendId;
    private SpannableString etHint;
    /**
     * True means a search may start; setProcessFlag clears it and TimeThread sets it back after
     * two seconds.
     */
    private boolean processFlag = true;
    private String searchValue;
    Map<String, String> mapSearch;
    Map<String, String> mapAddFriend;
    private Handler handler;
    private static final String TAG = "AddFriendsActivity";

    /**
     * Searches on every edit without the isLogin check or the empty-name dialog that the icon and
     * keyboard paths use; an emptied field only clears the list.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s, so TimeThread's replayed call acts on whatever the
            // field holds now.
            if (searchFriendsEt.getText().toString().trim().isEmpty()) {
                mList.clear();
                adapter.notifyDataSetChanged();
            } else {
                boolean isNet = DensityUtil.isNetworkAvailable(SearchFriendsActivity.this);
                if (isNet) {
                    // Edits made while the flag is down are dropped, not queued. Example: "a"
                    // typed at 0 s sends "a"; "ab" at 0.5 s is ignored; at 2 s TimeThread sees
                    // "ab" differs from "a" and replays it, which sends "ab".
                    if (processFlag) {
                        setProcessFlag();
                        isSearchClick = true;
                        // The list is emptied before the request, so old rows disappear while the
                        // reply is pending.
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        postUserName();
                        new TimeThread().start();
                    }
                } else {
                    DensityUtil.showToast(SearchFriendsActivity.this, getText(R.string.homefragment_check_network).toString());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initEvent, which attaches listeners to the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);
        initView();
        initEvent();
    }


    private void initView() {
        ((TextView) findViewById(R.id.text_title)).setText(getText(R.string.add_friends_title));
        searchFriendsEt = (EditText) findViewById(R.id.search_friends_et);
        mListView = (ListView) findViewById(R.id.add_friends_listView);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.search_friends_iv).setOnClickListener(this);
        findViewById(R.id.contacts).setOnClickListener(this);
        // Shares the preferences object held statically by MyApplication.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        etHint = new SpannableString(getText(R.string.add_friends_username));
        searchFriendsEt.setHint(etHint);

        // Created on the main thread, so Runnables that TimeThread posts to it run on the UI
        // thread and may touch views.
        handler = new Handler();
        mList = new ArrayList<FriendsInfo.SearchBean>();
        // The adapter is not attached here; postUserName attaches it when the first non-empty
        // result arrives.
        adapter = new MyAdapter(this, mList);
        // Added only after mList and adapter exist, because the watcher's callback uses both.
        searchFriendsEt.addTextChangedListener(textWatcher);

        searchFriendsEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed by returning true; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchFriendsEt.getText().toString().trim().isEmpty()) {
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        showTipsDialog("empty");
                    } else {
                        if (isLogin) {
                            boolean isNet = DensityUtil.isNetworkAvailable(SearchFriendsActivity.this);
                            if (isNet) {
                                if (processFlag) {
                                    setProcessFlag();
                                    isSearchClick = true;
                                    mList.clear();
                                    adapter.notifyDataSetChanged();
                                    postUserName();
                                    new TimeThread().start();
                                }
                            } else {
                                DensityUtil.showToast(SearchFriendsActivity.this, getText(R.string.homefragment_check_network).toString());
                            }
                        } else {
                            showTipsDialog("noLogin");
                        }
                    }
                    return true;
                }

                return false;
            }
        });
    }

    //提示
    private void showTipsDialog(String type) {
        // The dialog cannot be closed by touching outside it; only the OK text dismisses it.
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        LayoutInflater factory = LayoutInflater.from(this);
        View view_dialog = factory.inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(view_dialog);

        // Any type other than "noLogin" shows the empty-name message.
        if(type.equals("noLogin")){
            TextView tvContent = (TextView) dialog.findViewById(R.id.tv_no_data);
            tvContent.setText(getText(R.string.no_login));
        }else {
            TextView tvContent = (TextView) dialog.findViewById(R.id.tv_no_data);
            tvContent.setText(getText(R.string.search_name_empty));
        }
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so a login or logout done in another screen takes effect when
        // the user returns here.
        id = preferences.getString("userID", "");
        token= preferences.getString("token", "");
        isLogin = preferences.getBoolean("isLogin",false);
        searchFriendsType = preferences.getString("searchFriendsType", "Username");

        // The hint follows the stored search type; any value other than the first two gets the
        // email hint.
        if(searchFriendsType.equals("Username")) {
            etHint = new SpannableString(getText(R.string.search_friends_username));
            searchFriendsEt.setHint(etHint);
        }
        else if(searchFriendsType.equals("Facebook")){
            etHint = new SpannableString(getText(R.string.search_friends_facebook));
            searchFriendsEt.setHint(etHint);
        }
        else {
            etHint = new SpannableString(getText(R.string.search_friends_email));
            searchFriendsEt.setHint(etHint);
        }
    }

    /**
     * Waits two seconds off the UI thread, reopens processFlag, then on the UI thread replays the
     * search only if the activity is not finishing and the trimmed text is non-empty and differs
     * from friendName.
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
                        if (!isFinishing() && !typed.isEmpty() && !typed.equals(friendName)) {
                            // The replay goes through the watcher, which clears the flag and
                            // starts another TimeThread, so replays keep chaining until the text
                            // matches the last name sent.
                            textWatcher.onTextChanged(typed, 0, 0, 0);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void setProcessFlag() {
        // Blocks new searches from all three triggers until TimeThread sets the flag again.
        processFlag = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.search_friends_iv:
                // Empty text shows a dialog, a logged-out user gets a dialog, no network gives a
                // toast; otherwise the same throttled search as the watcher runs.
                if (searchFriendsEt.getText().toString().trim().isEmpty()) {
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    showTipsDialog("empty");
                } else {
                    if (isLogin) {
                        boolean isNet = DensityUtil.isNetworkAvailable(this);
                        if (isNet) {
                            if (processFlag) {
                                setProcessFlag();
                                isSearchClick = true;
                                mList.clear();
                                adapter.notifyDataSetChanged();
                                postUserName();
                                new TimeThread().start();
                            }
                        } else {
                            DensityUtil.showToast(this, getText(R.string.homefragment_check_network).toString());
                        }
                    } else {
                        showTipsDialog("noLogin");
                    }
                }
                break;

            case R.id.contacts:
                // CLEAR_TOP makes an existing ContactsActivity in the back stack come forward with
                // the activities above it removed.
                startActivity(new Intent(this,ContactsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }

    private void postUserName() {
        String methodSearch = "searchAddUser";
        // Recorded at send time; this is the value TimeThread compares the field against.
        friendName = searchFriendsEt.getText().toString().trim();
        url = "https://app.example/Service/Model/friend.php";
        // A new map per call, kept in a field because the anonymous request's getParams returns it
        // when Volley builds the form body.
        mapSearch = new HashMap<>();
        mapSearch.put("id", id);
        mapSearch.put("limit", String.valueOf(limit));
        mapSearch.put("size", String.valueOf(size));
        mapSearch.put("searchUser",friendName);
        mapSearch.put("method", methodSearch);

        Log.i(TAG, "SearchFriends====" + friendName);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "SearchFriends====" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Status "0" takes the results path; any other value shows the server's error
                    // text. A missing key throws JSONException, which is only logged, leaving the
                    // list cleared.
                    String status = object.getString("status");
                    if (status.equals("0")) {
                        JSONArray jsonArray = object.getJSONArray("users");
                        Log.i(TAG, "SearchFriends_length====" + jsonArray.length());
                        // With zero users only a toast appears; the list is already empty from
                        // before the request.
                        if (jsonArray.length() <= 0) {
                            DensityUtil.showToast(SearchFriendsActivity.this, getText(R.string.no_results).toString());
                        } else {
                            // Cleared again so that the list holds only this reply's users, even
                            // if another search ran between sending and replying.
                            mList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                //跟随我们Bean的变量名称
                                FriendsInfo.SearchBean searchInfo = new FriendsInfo.SearchBean();
                                searchInfo.setId(jsonObject.getString("id"));
                                searchInfo.setEmail(jsonObject.getString("email"));
                                searchInfo.setNickName(jsonObject.getString("nickName"));
                                searchInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                                searchInfo.setFriendStatus(jsonObject.getString("friendStatus"));

                                mList.add(searchInfo);
                            }
                            adapter.notifyDataSetChanged();
                            // Setting the adapter here is what first attaches it to the ListView;
                            // later calls rebind the same adapter.
                            mListView.setAdapter(adapter);   //重新显示listView
                        }
                    } else {
                        DensityUtil.showToast(SearchFriendsActivity.this, object.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapSearch;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the activity's mList directly instead of keeping the list passed to the constructor,
     * so changing mList and calling notifyDataSetChanged is enough to refresh rows.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context, List<FriendsInfo.SearchBean> mList) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return SearchFriendsActivity.this.mList.size();
        }

        @Override
        public Object getItem(int position) {
            return SearchFriendsActivity.this.mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are inflated and looked up once; recycled rows reuse the holder stored as
            // their tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_add_friends, null);
                holder.img = (CircleImageView) convertView.findViewById(R.id.add_friends_logo);
                holder.title = (TextView) convertView.findViewById(R.id.add_friends_name);
                holder.mEmail = (TextView) convertView.findViewById(R.id.add_friends_email);
                holder.addIv = (ImageView) convertView.findViewById(R.id.add_friends_iv);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            if (position >=0) {
                FriendsInfo.SearchBean mBean = SearchFriendsActivity.this.mList.get(position);
                picture_path = mBean.getPortraitUrl();

                // The logo shows while loading and on failure; images are cached in memory and on
                // disk and decoded as RGB_565, two bytes per pixel instead of four for ARGB_8888.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.add_friends_logo) // 设置图片下载期间显示的图片
                        .showImageOnFail(R.mipmap.add_friends_logo)  // 设置图片Uri为空或是错误的时候显示的图片
                        .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
                        .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                        .bitmapConfig(Bitmap.Config.RGB_565)// 使用RGB_565解码，减少内存占用
                        .build();

                // The portrait path from the server is appended to a fixed host prefix.
                ImageLoader.getInstance().displayImage("https://203.0.113.10/" + picture_path, holder.img,options);

                String nickName = mBean.getNickName();
                String friendEmail = mBean.getEmail();
                holder.title.setText(nickName);
                holder.mEmail.setVisibility(View.VISIBLE);
                holder.mEmail.setText(friendEmail);
                // Each bound row overwrites friendId, so it holds the last bound row's id until an
                // add click sets it.
                friendId = mBean.getId();

                final String friendStatus = mBean.getFriendStatus();//查看好友申请状态
                Log.i(TAG, "friendStatus==" + friendStatus);

                // Status "1" shows the waiting icon and "3" the friends icon, both not clickable;
                // any other status shows the add icon with a click listener.
                if(friendStatus.equals("1")){//好友申请方发送申请后，是等待好友通过状态
                    holder.addIv.setImageResource(R.mipmap.waiting);
                    holder.addIv.setClickable(false);
                }else if(friendStatus.equals("3")){
                    holder.addIv.setImageResource(R.mipmap.friends);
                    holder.addIv.setClickable(false);
                }else {
                    holder.addIv.setImageResource(R.mipmap.add_friends_iv);
                    holder.addIv.setClickable(true);
                    // Recycled rows get the position tag and a fresh listener here, so the click
                    // always refers to this binding's position.
                    holder.addIv.setTag(position);
                    final ViewHolder finalHolder = holder;
                    holder.addIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id is read by the captured position at click time and stored in
                            // friendId, because postAddFriend reads that field.
                            friendId = SearchFriendsActivity.this.mList.get(position).getId();
                            postAddFriend();
                            // The icon switches to waiting right away, before the server answers;
                            // mBean's status is not changed, so a later rebind draws the row from
                            // the stored status again.
                            finalHolder.addIv.setImageResource(R.mipmap.waiting);
                            finalHolder.addIv.setClickable(false);
                        }
                    });
                }
            }
            return convertView;
        }
    }

    private void postAddFriend() {
        // Builds the request from token, friendId and the method name; the map is returned by
        // getParams like in the search request.
        url01 = "https://app.example/Service/Model/friend.php";
        String methodAddFriend = "requestAdd";
        mapAddFriend = new HashMap<>();
        mapAddFriend.put("token", token);
        mapAddFriend.put("friendId", friendId);//好友申请接收方ID
        mapAddFriend.put("method", methodAddFriend);

        Log.i("AddFriend_post==", friendId+ " " + methodAddFriend);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "bbb_" + "AddFriend====" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // Status "0" shows the success toast; otherwise the server's error text is
                    // shown.
                    if (status.equals("0")) {
                        DensityUtil.showToast(SearchFriendsActivity.this, getText(R.string.search_friends_succeed).toString());
                    } else {
                        DensityUtil.showToast(SearchFriendsActivity.this, object.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapAddFriend;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Static holder for one row's views, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        public CircleImageView img;
        public TextView title;
        public TextView mEmail;
        public ImageView addIv;
    }

    //下载图片
    public class ImageThread extends Thread {
        String url, picturePath;
        Handler handler;
        ImageView imageView;

        /**
         * Stores the target view, the handler used to reach the UI thread and the full and partial
         * image addresses, logging both.
         */
        public ImageThread(String url, Handler handler, ImageView imageView, String picturePath) {
            this.url = url;
            this.handler = handler;
            this.imageView = imageView;
            this.picturePath = picturePath;

            Log.i("img_url==", url);
            Log.i("img_url01==", picturePath);
        }

        @Override
        public void run() {
            // An address equal to the bare base prefix means no portrait path, so the logo is set
            // without a download; otherwise the stream is decoded into a bitmap and handed to the
            // handler to set on the view.
            if (url.equals("https://app.example/")) {
                imageView.setImageResource(R.mipmap.add_friends_logo);
            } else {
                try {
                    final Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("img_url_bitmap==",String.valueOf(bitmap));
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // On a read failure the exception is only logged and the view keeps its
                    // current image.
                    e.printStackTrace();
                }
            }
            // This thread was built without a Runnable, so Thread.run here has nothing to run and
            // returns.
            super.run();

        }
    }
}
