/*
 * Fills the third tab page with fixed text: usage instructions, a disclaimer and a feedback
 * contact line, each set into its own TextView. The strings are built in code rather than read
 * from resources, so changing the wording means editing this class.
 */
package lcc.com.etefu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CActivity extends Activity {

	TextView shiYongShuoMing;
	TextView mianZeShengMing;
	TextView fanKui;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_page);
		
		// These ids must exist in third_page, or findViewById returns null and the setTextSize
		// calls below throw.
		shiYongShuoMing = (TextView) findViewById(R.id.shiyongshuoming);
		mianZeShengMing = (TextView) findViewById(R.id.mianzheshengming);
		fanKui = (TextView) findViewById(R.id.fankui);
		
		// With one argument, setTextSize uses scaled-pixel units, so the system font scale still
		// applies.
		shiYongShuoMing.setTextSize(10);
		mianZeShengMing.setTextSize(10);
		fanKui.setTextSize(10);
		
		String strShiYongShuoMing = 
				"使用说明:"+
				"1.所有用户在第一次使用该应用的时候必须要注册账号才能正常使用，否则无法联系服务提供方！\n"+
				"2.为了安全考虑，每个手机只能注册一个账号，就是说只能在注册账号的手机应用该软件平台，其他手机无法应用！\n"+
				"3.注册账号后，如果想提供服务，可以到'我的'->'我的店铺'中，输入店铺名称->店标图片->'确认店铺信息'来开通店铺，开通店铺后，重启软件即可看到自己的店铺(注：开通店铺后还在下方添加服务！)\n"+
				"4.开通店铺后，可以在我的店铺下方添加相片，每次只能添加一张，图片可以是自己的店面、工作的图片、或者自己的相片等能够吸引顾客的图片\n"+
				"5.在'我的店铺'里，长按已经添加的服务和相片，可以删除服务和相片\n"+
				"6.软件需要用到拨打电话和定位地理位置功能，所以想要使用该软件必须同意软件所需权限！\n"+
				"7.提供服务的用户每天需要在'我的店铺'中设置店铺的营业状态，当状态为'停业中'，使用用户只能看到您的店铺却不能给您打电话!\n";
		shiYongShuoMing.setText(strShiYongShuoMing);
		
		
		String strMianZeShengMing = 
			"免责声明:该应用软件是一个服务平台，类似淘宝网，只为用户和服务提供商提供一个服务平台，软件方不提供任何服务。"+
		"该应用平台禁止任何非法服务商提供违法服务，或者在服务方进行服务过程中，双方中任何一方进行违法犯罪活动，"+
		"提醒双方在进行服务过程中确保自身的安全，如果发现有用户在本平台进行违法活动该平台将严肃处理，"+
		"本平台会尽量避免非法用户利用该平台进行违法活动，如果有用户使用该软件过程中受到人身或者财产的侵害，"+
		"本平台不受任何法律责任！";
		
		mianZeShengMing.setText(strMianZeShengMing);
		
		
		String strfanKui = "问题反馈:QQ:123456789 微信:feedback_example";
		fanKui.setText(strfanKui);
		
	}


}
