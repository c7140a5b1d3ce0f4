/*
 * Shows the signed-in user's account details and lets them rename themselves, change their avatar,
 * open the password screen or log out. onResume reloads the profile from the shared MyApplication
 * preferences each time the screen appears, and the click handler checks that isLogin flag and
 * network availability before each action. Renaming posts to the user endpoint through the Volley
 * queue and writes the new name back to preferences on success. An avatar chosen in ImageSelector
 * arrives in onActivityResult, is downsampled by getPic, shown, and uploaded by UploadTask as a
 * multipart POST on a background thread. Logout clears the login flags and returns to
 * MainActivity.
 */
package com.zalrenia.glyboardcorse.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.ui.MainActivity;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.GlideLoader;
import com.zalrenia.glyboardcorse.utils.MultipartEntity;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.SystemUtility;
import com.zalrenia.glyboardcorse.utils.VolleySingleton;
import com.zalrenia.glyboardcorse.view.CircleImageView;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AccountActivity";
	/**
	 * App-wide preference store; every change goes through the editor below and is followed by
	 * commit so it is written at once.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private TextView mEmail;
	private TextView mName;
	private TextView mAge;

	private boolean isLogin;
	private String name;
	private String email;
	private String newName;
	private String token;
	private String age;
	private String ageStr;
	private String firstName;
	private String lastName;
	private String newFirstName;
	private String newLastName;
	private String fullName;
	private String newUserName;


	private boolean isNetOn;
	private CircleImageView mPhoto;

	/**
	 * Passed to the selector config and refilled from its result; cleared once a bitmap has been
	 * shown.
	 */
	private ArrayList<String> pathList=new ArrayList<String>();

	/**
	 * File path of the current avatar picture, restored from the "picture path" preference and
	 * read by getPic and UploadTask.
	 */
	private String path;
	/**
	 * Given to the selector and checked in onActivityResult to pick out its result from other
	 * activity results.
	 */
	public static final int REQUEST_CODE=1000;


	/**
	 * Reused by logout to carry the return to MainActivity.
	 */
	private Intent intent;
	private String phone;
	//判断手机语言
	private String languageCode;

	private Map<String, String> map;
	private String method;
	/**
	 * "yes" or "no" from preferences, defaulting to "no"; chooses the logout branch and whether
	 * the password screen can open.
	 */
	private String facebook_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initView();
		initEvent();
	}

	private void initView() {
		TextView mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText(getText(R.string.account_title));
		preferences = MyApplication.preferences;
		editor = preferences.edit();
		mPhoto = (CircleImageView) findViewById(R.id.account_logo);
		mName = (TextView) findViewById(R.id.account_name);
		mEmail = (TextView) findViewById(R.id.account_email);
		mAge = (TextView) findViewById(R.id.account_age);

		isNetOn = DensityUtil.isNetworkAvailable(this);

	}

	private void initEvent() {
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.account_change_photo).setOnClickListener(this);
		findViewById(R.id.account_change_password).setOnClickListener(this);
		findViewById(R.id.account_name_ll).setOnClickListener(this);
		findViewById(R.id.account_log_out).setOnClickListener(this);
		// Restores the last avatar from the saved path so it shows without a network call; if the
		// file cannot be decoded the default image stays.
		path = preferences.getString("picture path", "");

		intent=new Intent();
		if(!TextUtils.isEmpty(path)){
			Bitmap bitmap = getPic();
			if(bitmap!=null){
				mPhoto.setImageBitmap(bitmap);
				pathList.clear();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Everything is re-read on every resume rather than in onCreate, so a login or password
		// change made on another screen shows when the user comes back.
		languageCode= SystemUtility.getLocaleLanguage(AccountActivity.this);
		isLogin = preferences.getBoolean("isLogin", false);
		name = preferences.getString("username", "");
		firstName = preferences.getString("firstName", "");
		lastName = preferences.getString("lastName", "");
		email = preferences.getString("name", "");
		phone = preferences.getString("phone", "");
		token = preferences.getString("token", "");
		age = preferences.getString("age", "");
		facebook_login = preferences.getString("facebook", "no");

		fullName = lastName+" "+firstName;

		if (isLogin) {
			mName.setText(name);
			// The stored phone can be the literal text "null"; in that case, or when it is empty,
			// the email is shown instead.
			if (phone.equals("null") || phone.isEmpty()){
				mEmail.setText(email);
			}else{
				mEmail.setText(phone);
			}

			try {
				 // A blank or "null" age shows only the suffix text; otherwise the stored string
				 // is turned into a number by DensityUtil.getDate and getAge. Any exception there
				 // skips setText and leaves the previous age text.
				 if(age==null||age.equals("")||age.equals("null")){
					ageStr ="";
				}
				else {
					ageStr = String.valueOf(DensityUtil.getAge(DensityUtil.getDate(age)));
				}
				mAge.setText(ageStr+" "+getText(R.string.account_age_info));
			} catch (Exception e) {
				e.printStackTrace();

			}

		} else {
			// Logged out: clear the fields so profile text from an earlier login is not left on
			// screen.
			mName.setText("");
			mEmail.setText("");
			mAge.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				this.finish();
				break;
			case R.id.account_change_photo:
				// When not logged in, the photo tap does nothing and shows no toast, unlike rename
				// and logout.
				if (isLogin) {
					if (DensityUtil.isNetworkAvailable(AccountActivity.this)) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							try {
								Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
								m.invoke(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						setPhoto();
					} else {
						DensityUtil.showToast(AccountActivity.this, getText(R.string.homefragment_check_network).toString());
					}
				}
				break;
			case R.id.account_name_ll:
				if (isLogin) {
					if (DensityUtil.isNetworkAvailable(AccountActivity.this)) {
						changeNameDialog();
					} else {
						DensityUtil.showToast(AccountActivity.this, getText(R.string.homefragment_check_network).toString());
					}
				} else {
					DensityUtil.showToast(AccountActivity.this, getText(R.string.no_login).toString());
				}
				break;
			case R.id.account_change_password:
				if (isLogin) {
					if (DensityUtil.isNetworkAvailable(AccountActivity.this)) {
						// Accounts signed in through Facebook ("facebook" not "no") get neither
						// the password screen nor a message.
						if (facebook_login.equals("no")){
							startActivity(new Intent(AccountActivity.this, AccountChangePwdActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
					}else {
						DensityUtil.showToast(AccountActivity.this, getText(R.string.homefragment_check_network).toString());
					}
				}
				break;
			case R.id.account_log_out:
				if (isLogin) {
					if (DensityUtil.isNetworkAvailable(AccountActivity.this)) {
						showLogOutDialog();
					} else {
						DensityUtil.showToast(AccountActivity.this, getText(R.string.homefragment_check_network).toString());
					}
				} else {
					DensityUtil.showToast(AccountActivity.this, getText(R.string.no_login).toString());
				}
				break;
		}
	}

	/**
	 * Builds a modal rename dialog that cannot be closed by touching outside, only by its two
	 * buttons.
	 */
	private void changeNameDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog_warn);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rename_user, null);
		dialog.setContentView(dialogView);
		final EditText mUsername = (EditText) dialog.findViewById(R.id.account_new_name);
		
		dialog.findViewById(R.id.account_change_name_cancel).setOnClickListener(new View.OnClickListener(){  
			@Override  
			public void onClick(View v) {  
				dialog.dismiss();
			}  
        });
		
		dialog.findViewById(R.id.account_change_name_ok).setOnClickListener(new View.OnClickListener(){  
			@Override  
			public void onClick(View v) {
				// Blank or whitespace-only names are refused with a toast, while a non-blank name
				// is sent untrimmed. The dialog closes in both cases; the server's answer arrives
				// later in postChangeName.
				newName = mUsername.getText().toString();

				if (!newName.trim().isEmpty()){
					postChangeName(newName);
				}else {
					DensityUtil.showToast(AccountActivity.this, getText(R.string.empty_name).toString());
				}

				dialog.dismiss();
			}  
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
	}

	/**
	 * Posts updateUserInfo with the session token and new nickname. The form fields live in the
	 * map field, which getParams returns when Volley builds the body, so map must be filled before
	 * the request is queued. Status "0" means success: the label and the "username" preference are
	 * updated. Other statuses show a failure toast; malformed JSON and network errors are only
	 * logged.
	 */
	private void postChangeName(final String newName) {
		map = new HashMap<>();
		String method = "updateUserInfo";
		map.put("token", token);
		map.put("nickName", newName);
		map.put("method", method);

		StringRequest stringRequest =new StringRequest(Request.Method.POST,
				"https://www.scooter-app.example/App/Model/user.php", new
				Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.i("Response_s==",s);
						try {
							JSONObject object = new JSONObject(s);
							if(object.getString("status").equals("0")){
								mName.setText(newName);
								editor.putString("username", newName);
								editor.commit();
								DensityUtil.showToast(AccountActivity.this, getText(R.string.account_name_change_success).toString());
							}else {
								DensityUtil.showToast(AccountActivity.this, getText(R.string.account_name_change_failed).toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new
				Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("volleyerror","erro2");
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return map ;
			}

		};
		VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);

	}

	/**
	 * Confirm dialog built from the shared dialog_log_out layout: its first text is replaced by
	 * the logout message and the second is hidden. OK runs logout, which finishes this activity,
	 * then dismisses.
	 */
	private void showLogOutDialog() {
		final Dialog dialog = new Dialog(AccountActivity.this, R.style.dialog_warn);
		final View dialogView = LayoutInflater.from(AccountActivity.this).inflate(R.layout.dialog_log_out, null);
		dialog.setContentView(dialogView);
		TextView textView1 = (TextView) dialog.findViewById(R.id.tv_speed_text);
		textView1.setText(R.string.account_setting_logout_info);
		TextView textView2 = (TextView) dialog.findViewById(R.id.tv_speed_value);
		textView2.setVisibility(View.GONE);
		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener(){  

		@Override  
		public void onClick(View arg0) {  
			logout();
			dialog.dismiss();
		}  
	   });
		
	dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener(){  
		@Override  
		public void onClick(View arg0) {   
			dialog.dismiss();
		}  
	   });

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Three cases by how the user signed in: Facebook with a live access token logs out of the
	 * Facebook SDK; the Facebook flag without a token removes a ShareSDK Instagram account; any
	 * other login only clears isLogin. Only the isLogin and facebook preferences change, so the
	 * token and profile values stay stored and are hidden by the isLogin check in onResume.
	 */
	private void logout() {

		if (facebook_login.equals("yes")){
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken != null) {
				LoginManager.getInstance().logOut();
				editor.putBoolean("isLogin", false);
				editor.putString("facebook","no");
				editor.commit();
				mPhoto.setImageResource(R.mipmap.more_info_user);

				mName.setText("");
				mEmail.setText("");
				mAge.setText("");
			} else {
				// This branch leaves the views as they are; the activity finishes right after, so
				// they are not seen again.
				Platform ins = ShareSDK.getPlatform(Instagram.NAME);
				if (ins != null) {
					ins.removeAccount(true);
				}
				editor.putBoolean("isLogin", false).putString("facebook", "no").commit();
			}
		}else {
			editor.putBoolean("isLogin", false);
			editor.commit();
			mPhoto.setImageResource(R.mipmap.more_info_user);

			mName.setText("");
			mAge.setText("");
			mEmail.setText("");
		}

		// Returns to MainActivity with personal mode 0; CLEAR_TOP drops any activities above an
		// existing MainActivity.
		intent.setClass(this,MainActivity.class);
		intent.putExtra(Constants.PREFENCES_PERSONAL_MODE, 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();

	}
	

	/**
	 * Decodes the picture at {@code path}, downsampled to roughly 320x480.
	 *
	 * @return the decoded bitmap, or null if there is no path
	 */
	public Bitmap getPic(){

		Bitmap bitmap=null;
		if(!TextUtils.isEmpty(path)){
			BitmapFactory.Options opts=new BitmapFactory.Options();
			// First pass reads only the image size and allocates no pixels.
			opts.inJustDecodeBounds = true; //只会把边框的值取出来
			BitmapFactory.decodeFile(path,opts);
			// Side effect: the path is saved as "picture path" on every call, even when the full
			// decode later fails.
			editor.putString("picture path", path);
			editor.commit();

			int bmpHeight=opts.outHeight;
			int bmpWidth=opts.outWidth+1;
			opts.inSampleSize=1;
			//先设置成固定值
			int width=320;
			int height=480;
			// The larger of the width and height ratios to 320x480, by integer division: 1280x1920
			// gives max(4, 4) = 4 and decodes at 320x480, while 3000x2000 gives max(9, 4) = 9,
			// which the decoder rounds down to 8. Images smaller than the target give 0, treated
			// as 1 (full size).
			opts.inSampleSize=
					Math.max(opts.outWidth/width,opts.outHeight/height);
			opts.inJustDecodeBounds = false;
			bitmap=BitmapFactory.decodeFile(path,opts);
		}
		return bitmap;
	}

	/**
	 * 设置个人头像
	 */
	private void setPhoto() {

		// Single image with cropping and a camera entry; the result comes back under REQUEST_CODE.
		ImageConfig imageConfig=new ImageConfig.Builder(new GlideLoader())
				// 如果在 4.4 以上，则修改状态栏颜色 （默认黑色）
				.steepToolBarColor(getResources().getColor(R.color.blue))
				.titleBgColor(getResources().getColor(R.color.blue))
				// 设置标题栏文字 （默认黑色）
				.titleSubmitTextColor(getResources().getColor(R.color.white))
				.titleTextColor(getResources().getColor(R.color.white))
				// 开启单选   （默认为多选）
				.singleSelect()
				// 开启裁剪功能
				.crop()
				.mutiSelectMaxSize(9)
				.pathList(pathList)
				.filePath("/ImageSelector/Pictures")
				// 开启相机功能
				.showCamera()
				.requestCode(REQUEST_CODE)
				.build();

		ImageSelector.open(AccountActivity.this,imageConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this activity's selector result with RESULT_OK is handled; a cancelled pick leaves
		// the avatar untouched.
		if(requestCode==REQUEST_CODE&&resultCode==RESULT_OK){
			if(data!=null){
				// The selector returns its paths under "select_result" and the last one is used.
				// With an empty list, path keeps its previous value and that value is saved again.
				List<String> pathText = data.getStringArrayListExtra("select_result");
				// 这里得到是一个图片的路径，进行处理即可
				for (String path:pathText) {
					Log.i("AccountActivity", path);
				}

				pathList.clear();

				pathList.addAll(pathText);

				if(pathText.size()>0){
					path = pathText.get(pathText.size()-1);
				}
				editor.putString("picture path", path);
				editor.commit();
				// The downsampled bitmap, not the original file, is what gets uploaded; the upload
				// runs in the background while it is shown.
				Bitmap bitmap = getPic();
				if(bitmap!=null){

					UploadTask uploadTask = new UploadTask();
					uploadTask.execute(bitmap);

					mPhoto.setImageBitmap(bitmap);
					pathList.clear();
				}
			}
		}
	}

	/**
	 * Encodes the bitmap and posts it as a multipart form to upload.php off the main thread,
	 * returning the response body or null.
	 */
	private class UploadTask extends AsyncTask<Bitmap,Void,String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			String result=null;
			if(params[0]==null){
				return result;
			}
			//对文件进行压缩

			Bitmap bitmap = params[0];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality=100;
			// PNG is lossless and ignores the quality value. The loop re-encodes as JPEG at 90, 80
			// and so on only while the encoded size in whole MiB is above 150, so a 320x480-sized
			// avatar goes out as the first PNG encoding.
			bitmap.compress(Bitmap.CompressFormat.PNG,quality,baos);
			while(baos.size()/1024/1024>150){
				quality-=10;
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG,quality,baos);
			}

			ByteArrayInputStream in=new ByteArrayInputStream(baos.toByteArray());
			//发送到服务器

			DefaultHttpClient httpclient=new DefaultHttpClient();
			// Routes through whatever proxy the system ProxySelector reports, and registers HTTPS
			// on port 443 with the default SSL socket factory.
			httpclient.setRoutePlanner(new ProxySelectorRoutePlanner(httpclient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			HttpPost httppost=new HttpPost("https://www.scooter-app.example/App/Model/upload.php");
			// Content-Type is set by hand with a fixed boundary, so the boundary MultipartEntity
			// writes into the body has to be this same one for the server to parse the parts.
			httppost.setHeader("Content-Type", "multipart/form-data; boundary=AaB03x");

			MultipartEntity reqEntity=new MultipartEntity();
			Log.d(TAG, "httppost_path="+path);
			Log.d(TAG, "name"+path.split("Pictures/")[1]);
			// Sends the encoded bytes as field "upfile" with a millisecond timestamp .png file
			// name, along with the session token.
			reqEntity.addPart(token,"upfile", System.currentTimeMillis() + ".png", in);

			httppost.setEntity(reqEntity);

			Log.i(TAG, "request " + httppost.getRequestLine());
			HttpResponse httpResponse=null;
			try {
				// A protocol or I/O failure leaves httpResponse null, so the method skips to
				// closing the streams and returns null.
				httpResponse=httpclient.execute(httppost);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if(httpResponse!=null){
				Log.i(TAG, "response " + httpResponse.getStatusLine().toString());
				InputStream is;
				try {
					is=httpResponse.getEntity().getContent();
					StringBuffer stringBuffer=new StringBuffer();
					// Reads the body in 4 KB chunks, each turned into text with the platform
					// default charset.
					byte buff[]=new byte[1024*4];
					int len=-1;
					while((len=is.read(buff))!=-1){

						stringBuffer.append(new String(buff,0,len));
					}
					Log.d(TAG, "------"+stringBuffer.toString());
					return stringBuffer.toString();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(baos!=null){
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			Log.d(TAG,"result="+s);
		}
	}
}
