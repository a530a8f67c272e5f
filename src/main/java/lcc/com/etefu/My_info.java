/*
 * Lets the user view and update account name, password and phone number. On creation it requests
 * my_Info and fills the three fields from a "name;password;phone" reply. The button copies the
 * fields into GlobalInfo and trims the phone number. It sends upload_My_Info only if
 * LoginActivity.isPhoneNumberValid accepts the number, and a dialog reports success, failure or a
 * bad number.
 */
package lcc.com.etefu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class My_info extends Activity{
	
	EditText username,password,phonenumber;
	
	Button btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		username=(EditText)findViewById(R.id.userName);
		password=(EditText)findViewById(R.id.passWord);
		phonenumber=(EditText)findViewById(R.id.phoneNumber);
		btn=(Button)findViewById(R.id.upload_my_info);
		WebServiceUtils.callMethod("my_Info", 
				new WebServiceUtils.CallBack(){

					@Override
					public void result(String result) {
						// A reply without all three fields (such as "error") fills nothing.
						String strList[]=result.split(";",-1);
						if(!result.equals("0")&&strList.length>=3)
						{
							username.setText(strList[0].toString());
							password.setText(strList[1].toString());
							phonenumber.setText(strList[2].toString());
						}
					}});
		
		
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// callMethod takes no arguments, so the edited values must be in GlobalInfo before
				// upload_My_Info is called.
				GlobalInfo.userName=((EditText)My_info.this.findViewById(R.id.userName)).getText().toString();
				GlobalInfo.passWord=((EditText)My_info.this.findViewById(R.id.passWord)).getText().toString();
				GlobalInfo.phoneNumber=((EditText)My_info.this.findViewById(R.id.phoneNumber)).getText().toString();
				// Only the phone number is trimmed; name and password are stored exactly as typed.
				GlobalInfo.phoneNumber=GlobalInfo.phoneNumber.trim();
				
			 		if(LoginActivity.isPhoneNumberValid(GlobalInfo.phoneNumber))
	 				{
				 		WebServiceUtils.callMethod("upload_My_Info", 
						new WebServiceUtils.CallBack(){

							@Override
							public void result(String result) {
								// Only "1" counts as success; any other reply shows the failure
								// message.
								if(result.equals("1"))
								{
									showData("提示:","更新基本信息成功!");
								}else{
									showData("提示:","更新基本信息失败!");
								}
							}});
	 				}else{
	 					showData("提示:","手机格式错误!");
	 				}
				 	
				}
			
		});
	}
	/**
	 * Shows a one-off dialog whose OK button only closes it.
	 */
	private void showData(String title,String temp) 
	 {
		 new AlertDialog.Builder(My_info.this).setTitle(title).setMessage(temp)
	        .setPositiveButton("确定", null).show();  

	 }
}
