/*
 * Builds one row per entry of Images.servName, with that shop's name and the serv_default
 * placeholder picture. It then starts MyThread, which fetches each picture URL over HTTP. Each
 * decoded bitmap goes to the main-thread handler, which puts it into both the row's ImageView and
 * the bitmaps array. A row click reads bitmaps at that moment, hands it to ServDisplay through
 * GlobalInfo.bitmap, and passes the matching Images.phoneNumber entry as the "data" extra. Row i,
 * URL i and phone i are joined only by sharing index i.
 */
package lcc.com.etefu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Services hall (tab FUWUDATING_TAB): every shop of Images with its picture and name; a tap opens
 * the shop's page.
 */
public class AActivity extends Activity {

	// The shops' picture URLs as this page shows them.
	ArrayList<String> imageUrls = new ArrayList<String>(Images.imageUrls);
	ImageView[] images;
	// Each shop's picture; the placeholder until its download arrives.
	Bitmap[] bitmaps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_page);

		LinearLayout servList = (LinearLayout) findViewById(R.id.servlist);
		Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.serv_default);
		int count = Images.servName.size();
		images = new ImageView[count];
		bitmaps = new Bitmap[count];
		for(int i=0;i<count;i++)
		{
			// Copied into a final local so each listener keeps its own row's index, not the loop
			// variable.
			final int index = i;
			View item = getLayoutInflater().inflate(R.layout.first_page_item, servList, false);
			images[i] = (ImageView) item.findViewById(R.id.servimage);
			bitmaps[i] = placeholder;
			((TextView) item.findViewById(R.id.servname)).setText(Images.servName.get(i));
			item.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Read at click time, so a shop tapped before its download lands passes the
					// placeholder on.
					GlobalInfo.bitmap = bitmaps[index];
					Intent intent = new Intent(AActivity.this, ServDisplay.class);
					intent.putExtra("data", Images.phoneNumber.get(index));
					startActivity(intent);
				}
			});
			servList.addView(item);
		}
		new Thread(new MyThread()).start();
	}

	/**
	 * Downloads the pictures off the main thread and hands each one to the handler.
	 */
	public class MyThread implements Runnable{
		@Override
		public void run() {
			for(int i=0;i<images.length;i++)
			{
				InputStream is = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(imageUrls.get(i)).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(5000);
					// Only an HTTP 200 response is read; any other code, or a stream that decodes
					// to null, leaves the placeholder and moves on to the next URL.
					if(conn.getResponseCode() == 200)
					{
						is = conn.getInputStream();
						paramClass param = new paramClass();
						param.bitmap = BitmapFactory.decodeStream(is);
						param.i = i;
						if(param.bitmap != null)
						{
							handler.sendMessage(handler.obtainMessage(1, param));
						}
					}
				} catch (IOException e) {
					Log.i("test", "访问失败：" + imageUrls.get(i));
				} finally {
					if(is != null)
					{
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			paramClass param = (paramClass) msg.obj;
			// The handler is made on the main thread, so the array and the view are written there,
			// never by MyThread.
			bitmaps[param.i] = param.bitmap;
			images[param.i].setImageBitmap(param.bitmap);
		}
	};
}
