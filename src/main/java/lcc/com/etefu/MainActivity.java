/*
 * Hosts the app's tab bar and runs startup. It waits for a location fix, geocodes it into
 * GlobalInfo and loads the service list into Images; only then does it build the tabs and check
 * the login. A one-second timer backs up the location listener by falling back to the last known
 * location after about eight ticks. Other activities reach this one through the static myself and
 * mTabHost fields.
 */
package lcc.com.etefu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{
	private Intent fuwudating_AIntent;
	private Intent zhuce_Intent;
	private Intent wode_Intent;
	private Intent gengduo_Intent;
	private Intent denglu_Intent;
	
	/**
	 * Shared with the tab activities, which switch tabs through it; it stays null until
	 * setupIntent runs.
	 */
	public static TabHost mTabHost;
	
	public static MainActivity myself;
	
	Timer timer;
	
	private LocationManager locationManager;
	private String locationProvider = null;
	
	private ProgressDialog dialog;
	

	/**
	 * Created on the activity's thread, so ticks posted from the timer's thread are handled here
	 * on that thread, where the dialog and location manager can be touched.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// This is a postfix increment: the check sees 0 through 6 on the first seven ticks
				// and passes on the eighth, about eight seconds after the timer starts.
				if(locationTime++>6)
				{
					if(GlobalInfo.location_ready==false)
					{
						Location location = locationManager.getLastKnownLocation(locationProvider);

						if (location != null) {
							showLocation(location);
							GlobalInfo.location_ready = true;
						}
						else
						{
							dialog.setMessage("检查到您的网络状态不佳，请稍后再试!");
						}
						// Cancelling here ends the fallback after one try, found or not; when
						// nothing was found the dialog stays up with the warning.
						timer.cancel();
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	int locationTime = 0;
	
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	
	
    /**
     * Registered in showLocation for the login action; any such broadcast returns the user to the
     * service tab.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // 获得得到消息后执行，上下文环境是当前应用，内容为消息的全部内容
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String data = bundle.getString("data");
            mTabHost.setCurrentTabByTag("FUWUDATING_TAB"); 
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		myself = this;
		
		
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在定位...");
		dialog.setCancelable(true);
		dialog.show();
		
		
		//获取地理位置管理器
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		//按条件选择最合适的位置提供器
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(false);
		// Enabled providers only; a null result makes requestLocationUpdates throw, which is
		// caught below, so no timer is started and the dialog gives the network warning.
		locationProvider = locationManager.getBestProvider(criteria,true);

		try{
		///监视地理位置变化: provider，监听位置变化最小时间间隔（毫秒），监听位置变化最小距离（米），监听位置变化
			locationManager.requestLocationUpdates(locationProvider, 2000, 10, locationListener);
			// The timer runs as a daemon, so it does not keep the process alive. The first tick
			// comes after one second, then one each second until cancelled.
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			dialog.setMessage("检查到您的网络状态不佳，请稍后再试!");
		}

	}

	
	public void init() {
		fuwudating_AIntent = new Intent(this, AActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		wode_Intent = new Intent(this, BActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		gengduo_Intent = new Intent(this, CActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		zhuce_Intent = new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		denglu_Intent = new Intent(this, Denglu.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		((RadioButton)findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
		// The tabs must exist before the button is checked, because checking it fires
		// onCheckedChanged, which selects FUWUDATING_TAB. setChecked fires the listener only when
		// the state changes.
		setupIntent();
		((RadioButton)myself.findViewById(R.id.radio_button0)).setChecked(true);
	}

	LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
        //存在更新的情况
        @Override
        public void onLocationChanged(Location location) {

			showLocation(location);

        }
    };
    	
    /**
     * Reached from the listener or the timer fallback. It stops the timer and records the area,
     * then chains findServ and CheckLogin, so the tabs are built only after the service list is
     * known.
     */
    private void showLocation(Location location) {
		timer.cancel();
		GlobalInfo.location_ready = true;
		
		dialog.dismiss();

		// Cleared first, so a failed or empty geocode leaves empty strings rather than stale
		// values.
		GlobalInfo.Province = "";
		GlobalInfo.City = "";
		GlobalInfo.Area = "";

		double lat=location.getLatitude();  
		double lng=location.getLongitude(); 

		List<Address> addList = null;
		Geocoder geocoder = new Geocoder(this);

		try {
			// Asks for at most one address. Its admin area, locality and sub-locality are copied
			// below, and Address may return null for any of them.
			addList = geocoder.getFromLocation(lat, lng, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Without an address the area stays empty, and the service list and tabs load all the same.
		if(addList!=null&&addList.size()>0)
		{
			for(int i=0; i<addList.size();i++)
			{
				Address ad = addList.get(i);
				GlobalInfo.Province = ad.getAdminArea();
				GlobalInfo.City = ad.getLocality();
				GlobalInfo.Area = ad.getSubLocality();
			}
		}
			
			TelephonyManager telephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
			GlobalInfo.DeviceID = telephonyMgr.getDeviceId(); //获取设备IMEI

			// The receiver is registered only here, which is why onDestroy tolerates a receiver
			// that was never registered.
			IntentFilter filter = new IntentFilter("android.intent.action.login");
			
            registerReceiver(broadcastReceiver, filter); //注册

			WebServiceUtils.callMethod("findServ", new WebServiceUtils.CallBack() {

				@Override
				public void result(String result) {
					// The three parallel lists are cleared together so they stay in step.
					Images.imageUrls.clear();
					Images.servName.clear();
					Images.phoneNumber.clear();
					// On "error" the tabs are still built and the service tab is shown with the
					// not-opened message, but image_url_init_ok stays false.
					if(result.equals("error"))
					{
						MainActivity.this.init();
						MainActivity.mTabHost.setCurrentTabByTag("FUWUDATING_TAB");
						showData("您所在区域还没有开通此服务!");
					}
					else
					{
						String[] strList = result.split(";");
						for(int i=0;i<strList.length;i++)
						{
							String[] resuleList = strList[i].split("@");
							Images.imageUrls.add(resuleList[2]);
							Images.servName.add(resuleList[1]);
							Images.phoneNumber.add(resuleList[0]);
						}

						if(Images.imageUrls.size()==9){
							showData("您所在区域还没有开通此服务!");
						}
						
						// Set only on this path, before init builds the tabs.
						GlobalInfo.image_url_init_ok = true;
						MainActivity.this.init();
					}
					
					// Called from inside the findServ callback, so the tabs exist before its
					// result selects one; a reply of "1" also marks the user as logged in.
					WebServiceUtils.callMethod("CheckLogin", new WebServiceUtils.CallBack() {

						@Override
						public void result(String result) {
							if(result.equals("1"))
							{
								MainActivity.mTabHost.setCurrentTabByTag("FUWUDATING_TAB");
								GlobalInfo.isLogin = true;
							}
							else
							{
								MainActivity.mTabHost.setCurrentTabByTag("ZHUCE_TAB");
							}
						}
					});
				}
			});
        if(locationManager!=null)
        {locationManager.removeUpdates(locationListener);}
    }
    
    private void showData(String temp)
    {
    	new AlertDialog.Builder(MainActivity.this)
		.setTitle("标题")
		.setMessage(temp)
		.setPositiveButton("确定", null).show();
    }

    @Override
    protected void onDestroy() {
    	if(locationManager!=null){
    		//点击是移除位置监听器
    		locationManager.removeUpdates(locationListener);
    	}
    	try {
    		unregisterReceiver(broadcastReceiver);
    	} catch (IllegalArgumentException e) {
    		//定位未完成时接收器尚未注册
    	}
    	super.onDestroy();
    }
    

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
		    switch (buttonView.getId()) {
		    case R.id.radio_button0:
		    	mTabHost.setCurrentTabByTag("FUWUDATING_TAB");
		        break;
		    case R.id.radio_button1:
		    	mTabHost.setCurrentTabByTag("WODE_TAB");
		        break;
		    case R.id.radio_button2:
		    	mTabHost.setCurrentTabByTag("GENGDUO_TAB");
		        break;
		    // ZHUCE_TAB and DENGLU_TAB have no radio button here; they are selected from code
		    // through mTabHost.
		    default:
		        break;
		    }
		}
	}
	

	private void setupIntent() {
		// Sets the static host that other activities use to switch tabs.
		mTabHost = this.getTabHost();
		// init runs again after a login: the tabs are replaced, not added twice.
		mTabHost.clearAllTabs();
		mTabHost.addTab(buildTabSpec("FUWUDATING_TAB", R.string.main_home, R.drawable.icon_1_n,
						fuwudating_AIntent));
		mTabHost.addTab(buildTabSpec("WODE_TAB", R.string.main_friends, R.drawable.icon_4_n,
						wode_Intent));
		mTabHost.addTab(buildTabSpec("GENGDUO_TAB", R.string.more, R.drawable.icon_5_n,
						gengduo_Intent));
		mTabHost.addTab(buildTabSpec("ZHUCE_TAB", R.string.more, R.drawable.icon_5_n,
				zhuce_Intent));
		mTabHost.addTab(buildTabSpec("DENGLU_TAB", R.string.more, R.drawable.icon_5_n,
				denglu_Intent));
	}

	/**
	 * Each tab's content is the activity started from the given intent, and its indicator shows
	 * the string label with the drawable icon.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

}
