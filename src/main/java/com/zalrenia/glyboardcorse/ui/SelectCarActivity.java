/*
 * Lets the user pick one of five models by tapping its image, then saves the choice on confirm and
 * opens NewHandActivity. A tap records a two-digit style code ("01" to "05") and a display name,
 * and swaps the images so only the tapped one shows the pressed picture. Confirm writes both
 * values to shared preferences and finishes this screen; if nothing has been picked, it shows a
 * warning dialog instead. A touch listener on the scroll view hides the "more" indicator once the
 * bottom of the content is visible.
 */
package com.zalrenia.glyboardcorse.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;

public class SelectCarActivity extends Activity implements View.OnClickListener {

	private TextView mTitle;
	private ScrollView mScrollView;
	private ImageView mSelectCar01, mSelectCar02, mSelectCar03, mSelectCar04, mSelectCar05;
	
	/**
	 * "00" means nothing has been picked yet. Confirm only warns until a car is tapped.
	 */
	private String catStyle = "00";
	/**
	 * Saved under the key "carNumber" on confirm. Every tap that changes catStyle also sets this
	 * name, so this initial value is never stored.
	 */
	private String carNumber = "Glyboard Corse";
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor mEditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car);
		// Keeps the display awake while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		initEvent();
	}
	
	private void initEvent() {
		mSelectCar01.setOnClickListener(this);
		mSelectCar02.setOnClickListener(this);
		mSelectCar03.setOnClickListener(this);
		mSelectCar04.setOnClickListener(this);
		mSelectCar05.setOnClickListener(this);
		// Hides back and title and shows the center and confirm views, so the screen offers no
		// back button, only confirm.
		findViewById(R.id.top_back).setVisibility(View.GONE);
		findViewById(R.id.text_title).setVisibility(View.GONE);
		findViewById(R.id.top_center).setVisibility(View.VISIBLE);
		findViewById(R.id.confirm_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.confirm_ll).setOnClickListener(this);
		//初始化ScrollView的监听事件
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// The bottom is visible when content height is at most scrollY plus the view
					// height. For example, content of 2000 with a height of 800 and scrollY of
					// 1200 gives 2000 <= 2000, so the indicator hides.
					int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
					int scrollY = mScrollView.getScrollY();		
					int height = mScrollView.getHeight();		
					if(scrollViewMeasuredHeight <= scrollY + height) {
						findViewById(R.id.select_car_more).setVisibility(View.INVISIBLE);
					}else {
						findViewById(R.id.select_car_more).setVisibility(View.VISIBLE);
					}
					break;
				}
				// Returning false lets the ScrollView still handle the touch and scroll normally.
				// The check runs only on move events, so a fling after the finger lifts does not
				// update the indicator.
				return false;
			}
		});
	}

	private void initView() {
		preferences = MyApplication.preferences;
		// The editor is taken once; goHome commits through it synchronously.
		mEditor = preferences.edit();
		
		mSelectCar01 = (ImageView) findViewById(R.id.select_car_01);
		mSelectCar02 = (ImageView) findViewById(R.id.select_car_02);
		mSelectCar03 = (ImageView) findViewById(R.id.select_car_03);
		mSelectCar04 = (ImageView) findViewById(R.id.select_car_04);
		mSelectCar05 = (ImageView) findViewById(R.id.select_car_05);
		mScrollView = (ScrollView) findViewById(R.id.select_car_scroll);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case keeps three things in step: the style code, the highlighted image and the
		// display name.
		case R.id.select_car_01:
			catStyle = "01";
			selectCar01();
			carNumber = "GLYBOARD EVO";
			break;
		case R.id.select_car_02:
			catStyle = "02";
			selectCar02();
			carNumber = "GLYBOARD PRO";
			break;
		case R.id.select_car_03:
			catStyle = "03";
			selectCar03();
			carNumber = "GLYBOARD PRO2";
			break;
		case R.id.select_car_04:
			catStyle = "04";
			selectCar04();
			carNumber = "WILDBOARD XL";
			break;
		case R.id.select_car_05:
			catStyle = "05";
			carNumber = "Gly01";
			selectCar05();
			break;
		case R.id.confirm_ll:
			if (!catStyle.equals("00")) {
				goHome(catStyle);
			} else {
				showDialogInfo();
			}
			break;
		}
	}
	private void showDialogInfo() {
		// Shows a fixed warning text; touching outside does not close it, so the user dismisses it
		// with the ok view.
		final Dialog dialog = new Dialog(this, R.style.dialog_warn);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_no_login, null);
		dialog.setContentView(view);
		TextView mTvWarn = (TextView) dialog.findViewById(R.id.tv_no_data);
		mTvWarn.setText(getText(R.string.select_car_info01));
		dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * The parameter shadows the field and carries the same value. Finishing here means going back
	 * from the next screen does not return to this picker.
	 */
	private void goHome(String catStyle) {
		mEditor.putString("carNumber", carNumber);
		mEditor.putString(Constants.PREFERENCES_CAR_STYLE, catStyle);
		mEditor.commit();
		Intent intent = new Intent(this, NewHandActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Each selectCar method sets all five images, so the previous highlight is always cleared.
	 */
	private void selectCar01() {
		mSelectCar01.setImageResource(R.mipmap.select_car_press);
		mSelectCar02.setImageResource(R.mipmap.select_car_normal);
		mSelectCar03.setImageResource(R.mipmap.select_car_normal);
		mSelectCar04.setImageResource(R.mipmap.select_car_normal);
		mSelectCar05.setImageResource(R.mipmap.select_car_normal);
	}
	private void selectCar02() {
		mSelectCar01.setImageResource(R.mipmap.select_car_normal);
		mSelectCar02.setImageResource(R.mipmap.select_car_press);
		mSelectCar03.setImageResource(R.mipmap.select_car_normal);
		mSelectCar04.setImageResource(R.mipmap.select_car_normal);
		mSelectCar05.setImageResource(R.mipmap.select_car_normal);
	}
	private void selectCar03() {
		mSelectCar01.setImageResource(R.mipmap.select_car_normal);
		mSelectCar02.setImageResource(R.mipmap.select_car_normal);
		mSelectCar03.setImageResource(R.mipmap.select_car_press);
		mSelectCar04.setImageResource(R.mipmap.select_car_normal);
		mSelectCar05.setImageResource(R.mipmap.select_car_normal);
	}
	private void selectCar04() {
		mSelectCar01.setImageResource(R.mipmap.select_car_normal);
		mSelectCar02.setImageResource(R.mipmap.select_car_normal);
		mSelectCar03.setImageResource(R.mipmap.select_car_normal);
		mSelectCar04.setImageResource(R.mipmap.select_car_press);
		mSelectCar05.setImageResource(R.mipmap.select_car_normal);
	}
	private void selectCar05() {
		mSelectCar01.setImageResource(R.mipmap.select_car_normal);
		mSelectCar02.setImageResource(R.mipmap.select_car_normal);
		mSelectCar03.setImageResource(R.mipmap.select_car_normal);
		mSelectCar04.setImageResource(R.mipmap.select_car_normal);
		mSelectCar05.setImageResource(R.mipmap.select_car_press);
	}
}
