/*
 * Uploads the user's stored contact phone list and shows the server's answer in two lists:
 * contacts who already have accounts (mList in the first ListView) and plain phone entries
 * (mList01 in the second). On each onResume, if the user is logged in and the network is up, both
 * lists are cleared and postMyContacts sends a Volley POST whose response fills them. Tapping the
 * button on a row of either list opens the SMS app with a share text addressed to that row's
 * number. The adapters read the activity's list fields directly, so changing those lists and
 * calling notifyDataSetChanged is how rows change.
 */
package com.zalrenia.glyboardcorse.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
 * 通讯录朋友Activity
 */
public class ContactsActivity extends Activity implements View.OnClickListener{

    /**
     * The first list shows contacts the server matched to registered users; the second shows the
     * returned phone entries.
     */
    private ListView mListView;
    private ListView mListView01;
    private MyAdapter adapter;
    private MyAdapter01 adapter01;
    private List<FriendsInfo.FriendsBean> mList;
    private List<FriendsInfo.PhonesBean> mList01;
    private JSONArray jsonArrayUserArr;
    private JSONArray jsonArrayPhones;
    private String id;
    private String token;
    private String phoneNo;

    /**
     * Created on the main thread, so image threads post their bitmaps through it back onto the UI
     * thread.
     */
    private Handler handler;
    private Handler handler01;
    private String picture_path;
    private int limit = 0;
    private int size = 10;
    private String url;
    private String url01;
    private String method;
    /**
     * Form parameters for the contacts upload, returned by that request's getParams.
     */
    private Map<String, String> map;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private boolean isLogin;
    private boolean isNetUse;
    private String contactsString;
    private String inContacts;
    private Map<String, String> mapAddFriend;
    private String addId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        // Preferences are set before initView and initEvent, because onResume reads them on every
        // return to this screen.
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        initView();
        initEvent();

    }

    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.text_title);
        titleTv.setText(getText(R.string.contacts_title));

        mListView = (ListView) findViewById(R.id.has_sign_listView);
        mListView01 = (ListView) findViewById(R.id.no_sign_listView);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);

        handler = new Handler();
        handler01 = new Handler();
        mList = new ArrayList<>();
        mList01 = new ArrayList<>();
        adapter = new MyAdapter(this,mList);
        // Both adapters exist before the first onResume, which calls notifyDataSetChanged on them.
        adapter01 = new MyAdapter01(this,mList01);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Values are reread on each resume, so a login or contacts change made elsewhere is picked
        // up without recreating the activity.
        inContacts = preferences.getString("inContacts","01");
        id = preferences.getString("userID", "");
        token = preferences.getString("token", "");
        isLogin = preferences.getBoolean("isLogin", false);
        contactsString = preferences.getString("contactsString", "");
        isNetUse =  DensityUtil.isNetworkAvailable(ContactsActivity.this);
        // The upload is skipped when the stored contacts text is the literal string "null"; an
        // empty string still passes and is sent unchanged.
        if (isLogin && !contactsString.equals("null")){
            if (isNetUse){
                // Clearing both lists first stops rows from being duplicated, since every resume
                // appends a fresh server response.
                mList.clear();
                mList01.clear();
                adapter.notifyDataSetChanged();
                adapter01.notifyDataSetChanged();
                postMyContacts();
            }else {
                DensityUtil.showToast(ContactsActivity.this,getText(R.string.homefragment_check_network).toString());
            }
        }
    }

    /**
     * Builds the request on the main thread; Volley delivers onResponse back on the main thread,
     * which is why the lists and adapters can be updated there directly.
     */
    private void postMyContacts() {
        if (contactsString.length() != 0){
            // Drops the first five characters of the stored text and wraps the rest in braces; for
            // example a stored "abcdefgh" becomes "{fgh}". A non-empty value shorter than five
            // characters makes substring throw.
            contactsString = "{" + contactsString.substring(5, contactsString.length()) + "}";
        }
        url = "https://app.example/Service/Model/friend.php";
        method = "addFriendPhone";
        map = new HashMap<>();
        map.put("id", id);
        map.put("Phones", contactsString);
        map.put("method", method);
        Log.i("Contacts_length====",String.valueOf(contactsString.length()));
        Log.i("Contacts_id====",id+ "  method==" + method);

        // A POST with form fields id, Phones and method; the response is expected to be a JSON
        // object with a status field.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("Contacts_s====", String.valueOf(s.length()));
                try {
                    JSONObject object = new JSONObject(s);
                    // Status "0" means success; any other status shows the server's error text as
                    // a toast.
                    if (object.getString("status").equals("0")) {
                       //userArr
                        jsonArrayUserArr = object.getJSONArray("userArr");
                        Log.i("Contacts_s====", String.valueOf(object.getJSONArray("userArr").length()));
                        if (object.getJSONArray("userArr").length() > 0){
                            // Each userArr entry must have id, name, phone, friendStatus and
                            // portraitUrl, or getString throws and the rest of the parsing stops.
                            for (int i = 0; i < jsonArrayUserArr.length(); i++) {
                                JSONObject jsonObject = jsonArrayUserArr.getJSONObject(i);
                                FriendsInfo.FriendsBean friendsInfo = new FriendsInfo.FriendsBean();
                                friendsInfo.setId(jsonObject.getString("id"));
                                friendsInfo.setNickName(jsonObject.getString("name"));
                                friendsInfo.setPhone(jsonObject.getString("phone"));
                                friendsInfo.setFriendStatus(jsonObject.getString("friendStatus"));
                                friendsInfo.setPortraitUrl(jsonObject.getString("portraitUrl"));
                                mList.add(friendsInfo);
                            }
                            adapter.notifyDataSetChanged();
                            // The adapter is attached only when at least one user came back, so an
                            // empty result leaves the list without an adapter.
                            mListView.setAdapter(adapter);
                        }
                        //Phones
                        jsonArrayPhones = object.getJSONArray("Phones");
                        if (jsonArrayPhones.length() > 0){
                            for (int i = 0; i < jsonArrayPhones.length(); i++) {
                                JSONObject jsonObject = jsonArrayPhones.getJSONObject(i);
                                FriendsInfo.PhonesBean phoneInfo = new FriendsInfo.PhonesBean();
                                phoneInfo.setNickName(jsonObject.getString("nickName"));
                                phoneInfo.setPhone(jsonObject.getString("phone"));
                                mList01.add(phoneInfo);
                            }
                            adapter01.notifyDataSetChanged();
                            mListView01.setAdapter(adapter01);
                        }
                    } else {
                        DensityUtil.showToast(ContactsActivity.this, object.getString("error"));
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
            // Volley calls this to build the form body, so the map must be filled before the
            // request is queued, as it is above.
            protected Map<String, String> getParams() throws AuthFailureError {

                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * The back button is the only view registered with this listener, so any click closes the
     * screen.
     */
    @Override
    public void onClick(View view) {
        finish();
    }


    /**
     * Opens the default SMS app with the number prefilled via an smsto: URI and the text in the
     * sms_body extra.
     */
    private void sendSMS(String smsBody,String selectPhoneNo) {
        Uri smsToUri = Uri.parse("smsto:" + selectPhoneNo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
        // Clearing the phone list here empties the second list even when the invite came from the
        // first; onResume fills both again when the user returns.
        mList01.clear();
        adapter01.notifyDataSetChanged();
    }

    private void postAddFriend() {
        url01 =  "https://app.example/Service/Model/friend.php";
        String methodAddFriend = "requestAdd";

        mapAddFriend = new HashMap<>();
        mapAddFriend.put("token",token);
        mapAddFriend.put("friendId", addId);
        mapAddFriend.put("method",methodAddFriend);
        Log.i("AddFriend_post==",addId + " " + methodAddFriend);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url01, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("bbb_AddFriend====",s);
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getString("status").equals("0")){
                        Toast.makeText(ContactsActivity.this,R.string.search_friends_succeed,Toast.LENGTH_SHORT).show();
                        mList.clear();
                        adapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(ContactsActivity.this,object.getString("error")
                                ,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){

            protected Map<String,String> getParams() throws AuthFailureError {

                return mapAddFriend;
            }

        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * Adapter for registered-contact rows; its count and items come from the outer mList, not from
     * the list passed to the constructor.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        private MyAdapter(Context context, List<FriendsInfo.FriendsBean> mList ){
            //根据context上下文加载布局
            this.inflater = LayoutInflater.from(context);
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
            return i;
        }

        @SuppressLint("LongLogTag")
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            final FriendsInfo.FriendsBean friendsBean;
            final String phoneNo;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_add_friends,null);
                holder.logo = (CircleImageView) convertView.findViewById(R.id.add_friends_logo);
                holder.personName = (TextView) convertView.findViewById(R.id.add_friends_name);
                // The view kept under the birthDay name shows the contact's phone number.
                holder.birthDay = (TextView) convertView.findViewById(R.id.add_friends_email);
                holder.addIv = (ImageView) convertView.findViewById(R.id.add_friends_iv);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position >= 0){
                friendsBean = mList.get(position);
                // picture_path is a field shared by every row, so it holds only the path of the
                // row being bound at this moment.
                picture_path = friendsBean.getPortraitUrl();
                Log.i("picture_path000==",picture_path);
                // An empty or "null" portrait path shows the default avatar and starts no
                // download.
                if (picture_path.equals("") || picture_path.equals("null")){
                    holder.logo.setImageResource(R.mipmap.more_info_user);
                }else {
                    picture_path = "https://203.0.113.10/"  + picture_path;
                    //创建一个子线程对象，并开启该子线程
                    new ImageThread(picture_path,handler,holder.logo).start();
                }
                // The tag records which URL this row now expects, so a download started for an
                // earlier row that used the same recycled view will not overwrite it.
                holder.logo.setTag(picture_path);
                String mName = friendsBean.getNickName();
                phoneNo = friendsBean.getPhone();
                String friendStatus = friendsBean.getFriendStatus();
                holder.birthDay.setText(phoneNo);
                holder.personName.setText(mName);
                Log.i("friendStatus01==", friendStatus);
                holder.addIv.setImageResource(R.drawable.invite_select);
                holder.addIv.setClickable(true);
                holder.addIv.setTag(position);
                // A new listener is set on every bind so the click uses this position's contact,
                // not the contact the recycled view showed before.
                holder.addIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String textSend = getText(R.string.share_text).toString();
                        String selectPhoneNo = friendsBean.getPhone();
                        sendSMS(textSend,selectPhoneNo);
                    }
                });
            }
            return convertView;
        }


        //创建一个加载网络图片的线程
        public class ImageThread extends Thread{
            String url;
            Handler handler;
            ImageView imageView;

            public ImageThread(String url,Handler handler,ImageView imageView) {
                this.url = url;
                this.handler = handler;
                this.imageView = imageView;
                Log.i("img_url==",url);
            }

            @Override
            public void run() {
                if (url.equals("https://203.0.113.10/")){
                    imageView.setImageResource(R.mipmap.more_info_user);
                }else {
                    try {
                        // Blocking network read and decode, done off the UI thread.
                        final Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the handler's thread; the bitmap is set only if the
                                // view's tag still equals this URL. For example, if the row was
                                // rebound from URL A to URL B before A finished, A's bitmap is
                                // dropped.
                                if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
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

    /**
     * Cached child views for a row of the registered-contact list.
     */
    static class ViewHolder {
        public CircleImageView logo;
        public TextView personName;
        public TextView birthDay;
        public ImageView addIv;
    }

    /**
     * Adapter for the plain phone rows; it reads the outer mList01 and shows no downloaded images.
     */
    public class MyAdapter01 extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter01(Context context, List<FriendsInfo.PhonesBean> mList01 ){
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList01.size();
        }

        @Override
        public Object getItem(int i) {
            return mList01.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("LongLogTag")
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder01 holder;
            final FriendsInfo.PhonesBean phoneBean;
            final String phoneNo;
            if (convertView == null){
                holder = new ViewHolder01();
                // Uses a different row layout from the first list, so it has its own holder type.
                convertView = mInflater.inflate(R.layout.item_share_friends_ch,null);
                holder.logo = (CircleImageView) convertView.findViewById(R.id.friends_logo);
                holder.personName = (TextView) convertView.findViewById(R.id.friends_name);
                holder.birthDay = (TextView) convertView.findViewById(R.id.friends_birthday);
                holder.addIv = (ImageView) convertView.findViewById(R.id.add_friends);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder01) convertView.getTag();
            }

            if (position >= 0){
                phoneBean = mList01.get(position);
                String mName = phoneBean.getNickName();
                phoneNo = phoneBean.getPhone();
                holder.birthDay.setText(phoneNo);
                holder.personName.setText(mName);
                Log.i("position==", String.valueOf(position));
                // Each tap sends the share text to this row's number, which clears this list until
                // the next resume.
                holder.addIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String textSend = getText(R.string.share_text).toString();
                        String selectPhoneNo = phoneBean.getPhone();
                        sendSMS(textSend,selectPhoneNo);

                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Cached child views for a phone-list row; only the name, number and button are filled in.
     */
    static class ViewHolder01 {
        public CircleImageView logo;
        public TextView personName;
        public TextView birthDay;
        public ImageView addIv;
    }

}
