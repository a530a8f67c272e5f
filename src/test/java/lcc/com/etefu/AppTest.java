package lcc.com.etefu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import service.example.Service1;

/**
 * Starts the app as Android does, from MainActivity, against the web service stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Shared fixed data. openShop registers SHOP_PHONE as the shop's number.
	 */
	static final String CITY = "深圳市";
	static final String AREA = "南山区";
	static final String SHOP = "好运洗车";
	static final String SHOP_PHONE = "13800000001";
	/** The gallery's one picture: a real 64x48 JPEG file. */
	static File picture;

	Service1 service;
	ActivityController<MainActivity> app;

	@Before
	public void startService() throws Exception {
		// The geocoder list is static, so it is reset before each test.
		place();
		service = new Service1(0);
		// The app's endpoint points at the service started above, on the port it reports.
		System.setProperty("etefu.endpoint", "http://127.0.0.1:" + service.port() + "/Service1.asmx");
		// The file is made once per test run and shared by every later test.
		if (picture == null) {
			picture = File.createTempFile("shop", ".jpg");
			picture.deleteOnExit();
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 48; y++) {
					// The left half is one colour and the right half another. Tests check the
					// decoded width, 64.
					image.setRGB(x, y, x < 32 ? 0xcc2222 : 0x2222cc);
				}
			}
			// A real JPEG, so BitmapFactory can decode it like a gallery photo.
			ImageIO.write(image, "jpg", picture);
		}
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** The geocoder's answer for every fix: AREA of CITY. */
	static void place() {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality(CITY);
		address.setSubLocality(AREA);
		// Cleared first, since a test may have emptied or changed the list.
		HostShadows.GeocoderShadow.addresses.clear();
		HostShadows.GeocoderShadow.addresses.add(address);
	}

	/** Starts the app on a device, whose own state (GlobalInfo) starts anew; no location yet. */
	MainActivity launch(String device) throws IllegalAccessException {
		if (app != null) {
			// The previous device's app is torn down before the next one starts.
			app.pause().stop().destroy();
		}
		// Resets every static non-final field to false, "" or null. A static field of any other
		// primitive type would make set() throw.
		for (Field field : GlobalInfo.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.set(null, field.getType() == boolean.class ? (Object) false : field.getType() == String.class ? "" : null);
			}
		}
		// Set after the reset, so it starts as "0" rather than "".
		GlobalInfo.shop_status = "0";
		// Cleared, so tab() gives null until this launch builds its tabs.
		MainActivity.mTabHost = null;
		app = Robolectric.buildActivity(MainActivity.class).setup();
		// The device name is the identity here: a different name acts as a different device.
		shadowOf((TelephonyManager) app.get().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);
		return app.get();
	}

	static Location location() {
		// A later fix than the last one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.53);
		location.setLongitude(113.93);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** Starts the app on a device with a location fix, until CheckLogin has shown the given tab. */
	MainActivity start(String device, String tab) throws Exception {
		MainActivity main = launch(device);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location());
		// Only the services tab means a registered device; the wait also checks the login flag
		// against that.
		boolean registered = tab.equals("FUWUDATING_TAB");
		waitFor(() -> tab.equals(tab()) && GlobalInfo.isLogin == registered);
		return main;
	}

	/** Registers a new device through the registration tab. */
	void register(String device, String user, String phone) throws Exception {
		start(device, "ZHUCE_TAB");
		signUp(user, phone);
		waitFor(() -> "FUWUDATING_TAB".equals(tab()));
	}

	/** Fills in and sends the registration page; the password is "pw" and the user name. */
	static void signUp(String user, String phone) {
		LoginActivity page = current();
		type(page, R.id.userName, user);
		// For "amy" the password is "pwamy", as AccountTest checks.
		type(page, R.id.passWord, "pw" + user);
		type(page, R.id.phoneNumber, phone);
		page.findViewById(R.id.zhuce).performClick();
	}

	/** Mine's "my shop" on the current device. */
	static My_Serv myShop() throws InterruptedException {
		MainActivity.mTabHost.setCurrentTabByTag("WODE_TAB");
		BActivity mine = current();
		mine.findViewById(R.id.wodefuwu).performClick();
		// Robolectric does not launch started activities, so the shop is built from Mine's intent.
		return Robolectric.buildActivity(My_Serv.class, started()).setup().get();
	}

	/** The page of the hall's first shop. */
	static ServDisplay shopPage() throws InterruptedException {
		MainActivity.mTabHost.setCurrentTabByTag("FUWUDATING_TAB");
		AActivity hall = current();
		((LinearLayout) hall.findViewById(R.id.servlist)).getChildAt(0).performClick();
		// Built from the intent the hall's tap started.
		return Robolectric.buildActivity(ServDisplay.class, started()).setup().get();
	}

	/** Adds a service through My_Serv's form. */
	static void addServ(My_Serv shop, String xiangmu, String jiage) {
		Button add = shop.findViewById(R.id.addServ1);
		// The first click opens the form and the second click below submits it.
		add.performClick();
		type(shop, R.id.xiangmuedit, xiangmu);
		type(shop, R.id.shuomingedit, "说明");
		type(shop, R.id.shichangedit, "30");
		type(shop, R.id.jiageedit, jiage);
		add.performClick();
	}

	static Bitmap shown(View imageView) {
		// Fails with ClassCastException unless the view shows a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	/** Registers a device and opens its shop SHOP in AREA with the gallery's picture. */
	My_Serv openShop(String device) throws Exception {
		register(device, "shopowner", SHOP_PHONE);
		My_Serv shop = myShop();
		// The name goes in before the picture tap, because that tap is refused without a name.
		type(shop, R.id.shopName, SHOP);
		shop.imageview.performClick();
		pick(shop);
		shop.findViewById(R.id.upLoad_btn).performClick();
		awaitDialog("店铺信息更新成功");
		return shop;
	}

	/** Answers the activity's gallery request with the gallery's picture. */
	static void pick(Activity activity) throws InterruptedException {
		// A path outside /cloud, so Gallery gives the file's path.
		pick(activity, "content://media/external/images/media/1");
	}

	static void pick(Activity activity, String uri) throws InterruptedException {
		Intent request = started();
		// The app's last start must be a gallery request for that result to be delivered.
		assertTrue(Intent.ACTION_GET_CONTENT.equals(request.getAction()));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T current() {
		// The tab host's current child activity.
		return (T) MainActivity.myself.getLocalActivityManager().getCurrentActivity();
	}

	static String tab() {
		return MainActivity.mTabHost == null ? null : MainActivity.mTabHost.getCurrentTabTag();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The next activity that the app started. */
	static Intent started() throws InterruptedException {
		Intent[] next = new Intent[1];
		// A one-slot array, because the lambda cannot assign a local variable.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for an alert with this message, then forgets it. */
	static void awaitDialog(String message) throws InterruptedException {
		waitFor(() -> message.equals(dialog()));
		// Reset, so a later await cannot match this same dialog.
		ShadowAlertDialog.reset();
	}

	/** Runs the main looper, as the host does, until the app gets there. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each wait gives up after 20 seconds. The 10 ms sleep gives the network threads time to
		// run.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// This runs the tasks queued on the main looper, including Handler messages posted
			// from worker threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("the app did not get there in time", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	/** The gallery (MediaStore's provider): every picture is the one file, which a cloud one has no path of. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// A /cloud URI has no DATA path, like a picture not stored on the device.
			cursor.addRow(new Object[] { uri.getPath().startsWith("/cloud") ? null : picture.getPath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Every URI opens the same file, whatever its id.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
