/*
 * Lets the user replace the six-character password kept in shared preferences and sent to the
 * Bluetooth device. A click on the save button reads the three fields and checks that none is
 * blank and that the old entry equals the stored password. changePassword then checks the length
 * and the confirmation, sends the new password through the LFBluetootService singleton, saves it
 * and closes the screen. The saved value becomes the old password that the next change must match.
 */
package com.zalrenia.glyboardcorse.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private TextView mTitle;
	private EditText oldPasswordEt;
	private EditText newPasswordEt;
	private EditText confirmPaswordEt;
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;
	private String oldPWD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_change_pwd);
		initView();
		initEvent();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.text_title);
		oldPasswordEt = (EditText) findViewById(R.id.enter_old_password);
		newPasswordEt = (EditText) findViewById(R.id.enter_new_password);
		confirmPaswordEt = (EditText) findViewById(R.id.confirm_new_password);
	}

	private void initEvent() {
		mTitle.setText(getText(R.string.change_password_title));
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.change_password_save).setOnClickListener(this);
		// The editor is created once here and reused by changePassword; clicks can only arrive
		// after onCreate has run this.
		preferences = MyApplication.preferences;
		editor = preferences.edit();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			this.finish();
			break;
		case R.id.change_password_save:
			ChangeBluetoothPwd();
			break;
		default:
			break;
		}
	}

	private void ChangeBluetoothPwd() {
		oldPassword = oldPasswordEt.getText().toString();
		newPassword = newPasswordEt.getText().toString();
		confirmPassword = confirmPaswordEt.getText().toString();
		
		// When no password has been stored yet, the old password must be typed as "000000".
		oldPWD = preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, "000000");

		// The blank check uses trimmed text, but the comparison and length checks below use the
		// text as typed, so spaces count as characters.
		if (oldPassword.trim().isEmpty() || newPassword.trim().isEmpty() || confirmPassword.trim().isEmpty()) {
			DensityUtil.showToast(ChangePasswordActivity.this, getText(R.string.label_is_empty).toString());
			return;
		} else {
			if (oldPassword.equals(oldPWD)) {
				changePassword(newPassword, confirmPassword);
			} else {
				DensityUtil.showToast(ChangePasswordActivity.this, getText(R.string.validation_error_old_password).toString());
				return;
			}
		}
	}

	/**
	 * Returns true only when the password was sent and saved; on a failed check a single toast
	 * names the first rule that failed and the screen stays open.
	 */
	private boolean changePassword(String password, String confirmPassword) {
		boolean cancel = false;

		// Check for a valid password, if the user entered one.
		if (password.isEmpty()) {
			DensityUtil.showToast(ChangePasswordActivity.this, getText(R.string.validation_error_password_empty).toString());
			cancel = true;
		} else if (password.length() < 6) {
			DensityUtil.showToast(ChangePasswordActivity.this, getText(R.string.validation_error_password_too_short).toString());
			cancel = true;
		} else if (password.length() > 6) {
			DensityUtil.showToast(ChangePasswordActivity.this, getText(R.string.validation_error_password_too_long).toString());
			cancel = true;
		} else if (!password.equals(confirmPassword)) {
			DensityUtil.showToast(ChangePasswordActivity.this, getText(R.string.validation_error_password_not_match).toString());
			cancel = true;
		}

		if (!cancel) {
			// For "123456" the device receives "SC+123456"; it is sent before the local copy is
			// overwritten, and commit writes the preference synchronously before the screen
			// finishes.
			String pwdChanged = "SC+" + password;
			LFBluetootService.getInstent().sendString(pwdChanged);
			editor.putString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, password).commit();
			
			Log.d("BluPwdActivity","pwdChanged");
			
			DensityUtil.showToast(ChangePasswordActivity.this, getText(R.string.validation_password_success).toString());
			this.finish();
		}

		return !cancel;
	}
}
