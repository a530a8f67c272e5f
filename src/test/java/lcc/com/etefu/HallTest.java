/*
 * Tests the services hall and a shop's page from a second device. dev-a opens SHOP with one
 * service. dev-b sees it listed, waits for its 64-pixel-wide picture, and opens ServDisplay with
 * the shop's phone and that same bitmap. It then reads the service table and the fallback gallery.
 * The second case shows that calling needs a login. Before registering, the call button only
 * switches to ZHUCE_TAB. Afterwards it starts ACTION_CALL to the shop's number, and the service
 * records the call.
 */
package lcc.com.etefu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2, 3 and 4: the services hall, a shop's page and calling a shop. */
public class HallTest extends AppTest {

	@Test
	public void hallShowsTheAreasShopsAndOpensAShopsPage() throws Exception {
		addServ(openShop("dev-a"), "洗车", "25");
		register("dev-b", "guest", "13900000002");
		AActivity hall = current();
		LinearLayout list = hall.findViewById(R.id.servlist);
		assertEquals(1, list.getChildCount());
		assertEquals(SHOP, ((TextView) list.getChildAt(0).findViewById(R.id.servname)).getText().toString());
		// Waits until the row shows the downloaded 64x48 picture instead of the placeholder.
		waitFor(() -> shown(hall.images[0]).getWidth() == 64);

		list.getChildAt(0).performClick();
		Intent intent = started();
		assertEquals(ServDisplay.class.getName(), intent.getComponent().getClassName());
		assertEquals(SHOP_PHONE, intent.getStringExtra("data"));
		assertSame(shown(hall.images[0]), GlobalInfo.bitmap);

		ServDisplay page = Robolectric.buildActivity(ServDisplay.class, intent).setup().get();
		TableLayout table = page.findViewById(R.id.table);
		// Four children, with the added service at index 2, whose time and price cells gain their
		// units.
		waitFor(() -> table.getChildCount() == 4);
		TableRow row = (TableRow) table.getChildAt(2);
		assertEquals("洗车", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("30分钟", ((TextView) row.getChildAt(2)).getText().toString());
		assertEquals("25元", ((TextView) row.getChildAt(3)).getText().toString());
		// No photos: the hall's picture.
		LinearLayout gallery = page.findViewById(R.id.id_gallery);
		waitFor(() -> gallery.getChildCount() == 1);
		assertSame(GlobalInfo.bitmap, shown(gallery.getChildAt(0)));
	}

	@Test
	public void callingAnOpenShopNeedsALoginAndIsRecorded() throws Exception {
		openShop("dev-a");
		start("dev-b", "ZHUCE_TAB");
		ServDisplay page = shopPage();
		page.findViewById(R.id.btn).performClick();
		waitFor(() -> "ZHUCE_TAB".equals(tab()));
		// Null proves that no call intent was started while logged out.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		signUp("guest", "13900000002");
		waitFor(() -> GlobalInfo.isLogin);
		page.findViewById(R.id.btn).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + SHOP_PHONE, call.getDataString());
		// The call is recorded as the device id and the shop phone joined by a semicolon.
		waitFor(() -> service.calls.contains("dev-b;" + SHOP_PHONE));
	}
}
