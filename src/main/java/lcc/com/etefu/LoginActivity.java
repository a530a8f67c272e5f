/*
 * Registration page. qudenglu only switches the shared tab host to DENGLU_TAB. zhuce checks the
 * trimmed phone, then writes user name, password and phone into GlobalInfo before calling the web
 * service's Login method, since callMethod is given nothing else here. A "1" reply marks the
 * device as logged in and broadcasts android.intent.action.login; any other reply shows the
 * refusal alert.
 */
package lcc.com.etefu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Registration page (tab ZHUCE_TAB); a registered user goes on to the login tab from here.
 */
public class LoginActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		findViewById(R.id.qudenglu).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MainActivity.mTabHost.setCurrentTabByTag("DENGLU_TAB");
			}
		});

		findViewById(R.id.zhuce).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String phoneNumber = ((EditText)findViewById(R.id.phoneNumber)).getText().toString().trim();
				// A bad number stops here, before GlobalInfo is changed or the service is called.
				if(!isPhoneNumberValid(phoneNumber))
				{
					showData("手机格式错误!");
					return;
				}
				GlobalInfo.userName = ((EditText)findViewById(R.id.userName)).getText().toString().trim();
				GlobalInfo.passWord = ((EditText)findViewById(R.id.passWord)).getText().toString().trim();
				GlobalInfo.phoneNumber = phoneNumber;

				WebServiceUtils.callMethod("Login", new WebServiceUtils.CallBack() {

					@Override
					public void result(String result) {
						if(result.equals("1"))
						{
							GlobalInfo.isLogin = true;
							// MainActivity's receiver shows the services tab.
							Intent intent = new Intent("android.intent.action.login");
							intent.putExtra("data", result);
							sendBroadcast(intent);
						}
						else
						{
							showData("注册失败!该手机或用户名已注册");
						}
					}
				});
			}
		});
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// matches needs the whole string to fit: "1380013800" (ten digits) and "" both fail.
		return phoneNumber.matches("1\\d{10}");
	}

	private void showData(String temp)
	{
		new AlertDialog.Builder(LoginActivity.this)
		.setTitle("标题")
		.setMessage(temp)
		.setPositiveButton("确定", null).show();
	}
}
