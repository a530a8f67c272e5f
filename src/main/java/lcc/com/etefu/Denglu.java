package lcc.com.etefu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Login page; a successful reply fills the shared service lists and switches to the services tab.
 */
public class Denglu extends Activity {

	Button denglu;
	String userName="";
	String passWord="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.denglu);

		denglu = (Button) findViewById(R.id.godenglu);
		
		
		denglu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				userName = (((EditText)findViewById(R.id.goyonghuming)).getText().toString()).trim();
				passWord = (((EditText)findViewById(R.id.gomima)).getText().toString()).trim();
				
				// Credentials are stored globally before the request, so they stay set even when
				// login fails.
				GlobalInfo.userName = userName;
				GlobalInfo.passWord = passWord;
				
				WebServiceUtils.callMethod("denglu", new WebServiceUtils.CallBack() {

					@Override
					public void result(String result) {
						// Both "error" and "0" count as bad credentials.
						if(result.equals("error")||result.equals("0"))
						{
							showData("用户名密码有误");
						}
						else
						{
							// Records are separated by ';' and fields by '@' as
							// phone@name@imageUrl; a record with fewer than three fields throws.
							// The lists loaded at startup are replaced, not added to.
							Images.imageUrls.clear();
							Images.servName.clear();
							Images.phoneNumber.clear();
							String[] strList = result.split(";");
							for(int i=0;i<strList.length;i++)
							{
								String[] resuleList = strList[i].split("@");
								Images.imageUrls.add(resuleList[2]);
								Images.servName.add(resuleList[1]);
								Images.phoneNumber.add(resuleList[0]);
							}
							GlobalInfo.isLogin = true;
							// Rebuilding the tabs runs init again, which replaces the tabs on the host.
							MainActivity.myself.init();
							MainActivity.mTabHost.setCurrentTabByTag("FUWUDATING_TAB");
						}
					}
				});
			}});
		
		
		
	}
    private void showData(String temp)
    {
    	new AlertDialog.Builder(Denglu.this)
		.setTitle("标题")
		.setMessage(temp)
		.setPositiveButton("确定", null).show();
    }
}
