/*
 * Shows one provider, identified by the phone number in the 'data' intent extra. That number is
 * copied to GlobalInfo.serv_phone, which the downLoadPhotoByPhone, childServList and IfCallserv
 * requests read. The photo reply is a list of URLs that MyThread fetches off the UI thread; each
 * decoded bitmap is posted to handler, which adds it to the horizontal gallery. The service list
 * reply fills a table through add, one row per entry plus a black divider. The call button asks
 * IfCallserv whether the provider is free, then either dials or switches the main tab to
 * registration.
 */
package lcc.com.etefu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ServDisplay extends Activity {
/**
 * Provider phone number from the launching intent, used for the requests and for the tel: Uri.
 */
String phongNumber = "";
Context context;
HorizontalScrollView hori;
LinearLayout mGallery;
/**
 * URLs from the last photo reply; MyThread reads the list on its own thread, so it is filled
 * before that thread starts.
 */
ArrayList<String> photoList = new ArrayList<String>();
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    phongNumber = getIntent().getStringExtra("data");
    context = ServDisplay.this;
    // Must be set before the callMethod calls below, since their worker threads read serv_phone to
    // build each request.
    GlobalInfo.serv_phone = phongNumber;
     setContentView(R.layout.serv_display);
     hori =  (HorizontalScrollView) findViewById(R.id.hori);
     mGallery = (LinearLayout) findViewById(R.id.id_gallery);
     WebServiceUtils.callMethod("downLoadPhotoByPhone",new WebServiceUtils.CallBack() {
			
			@Override
			public void result(String result) {
				// Cleared first so a repeated reply does not leave the URLs of an older one in the
				// list.
				photoList.clear();
					if(result.contains("1")){
						String [] strList = result.substring(1, result.length()).split(";");
						
						for(int i=0;i<strList.length;i++){
							photoList.add(strList[i]);
						}
						 // Downloads are network I/O, which Android does not allow on the UI
						 // thread; the results come back through handler.
						 Thread myThread = new Thread(new MyThread());  
						 myThread.start();
					}else{
						 // Any other reply, including 'error', shows the shared GlobalInfo.bitmap
						 // as the only gallery image.
						 ImageView image = new ImageView(context);
						 // The width keeps the aspect ratio at the gallery's height: a 400x300
						 // bitmap in a 150 px tall view gives s = 2.0 and width p = 200.
						 double s = GlobalInfo.bitmap.getHeight()/(hori.getHeight()*1.0);
						 int p = (int)(GlobalInfo.bitmap.getWidth()/s);
						 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(p, hori.getHeight());
						 image.setLayoutParams(lp);
						 image.setImageBitmap(GlobalInfo.bitmap);
						 image.setScaleType(ImageView.ScaleType.FIT_XY);
						 mGallery.addView(image);
					}
				
			}
		});
     Button button_phone = (Button) findViewById(R.id.btn);
		button_phone.setOnClickListener(new ButtonListener());
		
		TextView tv = (TextView)findViewById(R.id.xiangmu);
		tv.getPaint().setFakeBoldText(true);//加粗
		
		TextView tv1 = (TextView)findViewById(R.id.shuoming);
		tv1.getPaint().setFakeBoldText(true);//加粗
		
		TextView tv2 = (TextView)findViewById(R.id.jiage);
		tv2.getPaint().setFakeBoldText(true);//加粗
		TextView tv4 = (TextView)findViewById(R.id.shichang);
		tv4.getPaint().setFakeBoldText(true);//加粗
		
		TableLayout table = (TableLayout) findViewById(R.id.table);
	       // An empty black row acts as the table's top border, and add appends another after
	       // every data row.
	       final	TableRow tableLine = (TableRow)(getLayoutInflater().inflate(R.layout.serv_display_row, null).findViewById(R.id.rowmode));
	        tableLine.setBackgroundColor(Color.parseColor("#000000"));
	        table.addView(tableLine);
	        //获取并插入内容
	        WebServiceUtils.callMethod("childServList",new WebServiceUtils.CallBack() {
				
				@Override
				public void result(String result) {
					// The reply holds ';'-separated entries, each with four '@'-separated fields
					// passed to add in the order xiangmu, shuoming, shichang, jiage, so
					// 'a@b@c@d;e@f@g@h' adds two rows.
					if(result!=null&&!(result.contains("error"))){
						String [] strList = result.split(";");
						for(int i=0;i<strList.length;i++){
							String [] resuleList = strList[i].split("@");
							String xiangmu = resuleList[0];
							String shuoming = resuleList[1];
							String shichang = resuleList[2];
							String jiage = resuleList[3];
							add(xiangmu, shuoming, shichang, jiage);
						}
					}
				}
			});
}
/**
 * Appends one data row of four text cells followed by a black divider row. Each row and cell is
 * inflated from its own template, and the template view is then pulled out by id. The first, third
 * and fourth cells are capped at 250 px wide and the second at 100 px.
 */
public void add(String xiangmu,String shuoming,String shichang,String jiage){
	
	TableLayout table = (TableLayout) findViewById(R.id.table);
	TableRow tableRow1= (TableRow)(getLayoutInflater().inflate(R.layout.serv_display_row, null).findViewById(R.id.rowmode));
	TextView textView1 = (TextView)(getLayoutInflater().inflate(R.layout.serv_display_textview,null).findViewById(R.id.textmode));
	
	textView1.setText(xiangmu);
	textView1.setMaxWidth(250);

	tableRow1.addView(textView1);
	TextView textView2 = (TextView)(getLayoutInflater().inflate(R.layout.serv_display_textview,null).findViewById(R.id.textmode));
	textView2.setText(shuoming);
	textView2.setMaxWidth(100);
	tableRow1.addView(textView2);
	
	TextView textView3 = (TextView)(getLayoutInflater().inflate(R.layout.serv_display_textview,null).findViewById(R.id.textmode));
	textView3.setText(shichang);
	textView3.setMaxWidth(250);
	tableRow1.addView(textView3);
	
	TextView textView4 = (TextView)(getLayoutInflater().inflate(R.layout.serv_display_textview,null).findViewById(R.id.textmode));
	textView4.setText(jiage);
	textView4.setMaxWidth(250);
	tableRow1.addView(textView4);
	
	TableRow tableLine = (TableRow)(getLayoutInflater().inflate(R.layout.serv_display_row, null).findViewById(R.id.rowmode));
    tableLine.setBackgroundColor(Color.parseColor("#000000"));
	
	table.addView(tableRow1);
	table.addView(tableLine);
	


}
 private void showData(String title,String temp) {
 	new AlertDialog.Builder(ServDisplay.this).setTitle(title).setMessage(temp).setPositiveButton("确定",null).show();
 }
 /**
  * Dials only when IfCallserv replies exactly '1'; any other reply, including 'error', shows the
  * busy dialog.
  */
 private class ButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			WebServiceUtils.callMethod("IfCallserv",new WebServiceUtils.CallBack() {
				
				@Override
				public void result(String result) {
					if(result.equals("1")){
						if(GlobalInfo.isLogin){
							// ACTION_CALL dials at once without a confirmation screen and needs
							// the CALL_PHONE permission; the call is then reported through
							// rememberCall, whose reply is ignored.
							Intent phoneIntent = new Intent("android.intent.action.CALL", 
									Uri.parse("tel:" + phongNumber));
							//启动
							startActivity(phoneIntent); 
							WebServiceUtils.callMethod("rememberCall", new WebServiceUtils.CallBack() {
								
								@Override
								public void result(String result) {
							
								}
							});

						}else{
							// When the user is not logged in, the main tab host switches to the
							// tab tagged ZHUCE_TAB instead of dialing.
							MainActivity.mTabHost.setCurrentTabByTag("ZHUCE_TAB");
						}
					}else{
						showData("提示:","对不起,你呼叫的服务方正在服务中!请稍后再试！");
					}
				}
			});
			
		}
		
	}

/**
 * Fetches each URL in photoList in order with a GET, using a 10 s connect timeout and a 5 s read
 * timeout. Every bitmap from a 200 response is posted to handler as message code 7. A URL that
 * throws is logged and skipped, so the remaining photos still load.
 */
public class MyThread implements Runnable{
    @Override  
    public void run() { 
    	// Message code that handler checks for; both places must keep the same value.
    	final int TAKE_Photo = 7;
       
        HttpURLConnection conn = null;  
        InputStream is = null;  
        int responseCode = 0;  
        for(int i = 0  ; i<photoList.size();i++){
        try {  
            URL url = new URL(photoList.get(i));    // 把字符串转换为URL请求地址  
            conn = (HttpURLConnection) url.openConnection();// 打开连接  
            conn.setRequestMethod("GET");   // 设置以GET方式请求数据  
            conn.setConnectTimeout(10000); // 设置连接超时时间  
            conn.setReadTimeout(5000);// 设置读取数据超时时间  
 
            conn.connect();  // 调用connect()方法，连接到指定的URL  
            responseCode = conn.getResponseCode();  // 调用getResponseCode()方法返回HTTP状态码  
 
            // Responses with any other status code are skipped without posting a message.
            if (responseCode == 200){ 
                // 访问成功  
                is = conn.getInputStream();// 获得返回的输入流  
                Bitmap bitmap = BitmapFactory.decodeStream(is);// 根据输入流创建一个bitmap对象  
         	Message msg = Message.obtain();
        	msg.obj = bitmap;
        	msg.what = TAKE_Photo;
            handler.sendMessage(msg);
             
            } 
        } catch (IOException e) {  
            // 访问失败  
            Log.i("test", "访问失败：" + responseCode);  
            e.printStackTrace();  
        }finally{  
            if (is!= null) {  
                try {  
                    is.close();   // 关闭输入流  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        	}  
        }
}
}
/**
 * Created with the activity on the UI thread, so handleMessage runs there and may add views. Each
 * image is sized like the fallback image: its height is fixed to hori and its width is scaled to
 * keep the aspect ratio.
 */
private Handler handler =new Handler(){
    @Override
    public void handleMessage(Message msg) {
    	final int TAKE_Photo = 7;
        if(msg.what==TAKE_Photo&&msg.obj!=null){// 收到下载好的图片,加入图库; 无法解码的跳过
        	Bitmap bitmap = (Bitmap)msg.obj;
       	 ImageView image = new ImageView(context);//图像
		 double s = bitmap.getHeight()/(hori.getHeight()*1.0);
		 int p = (int)(bitmap.getWidth()/s);
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(p, hori.getHeight());
		 image.setLayoutParams(lp);
		 image.setImageBitmap(bitmap);
		 image.setScaleType(ImageView.ScaleType.FIT_XY);
		 mGallery.addView(image);
        }
    }
};
}
