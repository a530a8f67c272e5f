/*
 * Shows the second tab page and routes its two entries. The info entry opens My_info when
 * GlobalInfo.isLogin is set. The service entry asks the web service and opens My_Serv only on "1".
 * Otherwise both entries switch MainActivity's static tab host to ZHUCE_TAB, so this page relies
 * on that host having been built. Back presses are timed so that a second press within two seconds
 * ends the app.
 */
package lcc.com.etefu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class BActivity extends Activity {

	public Context thisContext;

	/**
	 * Time of the last back press that showed the prompt; starting at zero makes the first press
	 * always prompt.
	 */
	private long exitTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_page);

		thisContext=this;
		
		LinearLayout wodefuwu = (LinearLayout) findViewById(R.id.wodefuwu);
		LinearLayout jibenxixi = (LinearLayout) findViewById(R.id.jibenxinxi);	
		
		jibenxixi.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(GlobalInfo.isLogin == true)
				{
					Intent intent = new Intent();
					intent.setClass(thisContext, My_info.class);
					thisContext.startActivity(intent);
				}
				else
				{
					MainActivity.mTabHost.setCurrentTabByTag("ZHUCE_TAB");
				}
			}
		});
		
		wodefuwu.setOnClickListener(new Listener());
		
	}

	private class Listener implements View.OnClickListener {
		public void onClick(View arg0) {
			// A reply of "1" opens My_Serv with extra data set to "1"; any other reply shows the
			// registration tab.
			WebServiceUtils.callMethod("cheak_is_serv", new WebServiceUtils.CallBack() {
				public void result(String result) {
					if (result.equals("1")) {
						Intent intent = new Intent();
						intent.setClass(thisContext, My_Serv.class);
						intent.putExtra("data", "1");
						thisContext.startActivity(intent);
					} else {
						MainActivity.mTabHost.setCurrentTabByTag("ZHUCE_TAB");
					}
				}
			});
		}
	}
	
	public void my_serv_page() {
		
	}
    private void showData(String temp)
    {
    	new AlertDialog.Builder(BActivity.this)
		.setTitle("标题")
		.setMessage(temp)
		.setPositiveButton("确定", null).show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //KeyEvent.KEYCODE_BACK表示按的是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t shows the toast and stores t. A press at t+1500 ms falls
            // inside the window and exits, while one at t+2500 prompts again.
            if ((System.currentTimeMillis() - exitTime) > 2000)  //大于2秒
            {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                   Toast.LENGTH_SHORT).show();               
                exitTime = System.currentTimeMillis();
            }
            else {
            	this.finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
