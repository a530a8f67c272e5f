/*
 * Tests the shop owner's side through My_Serv, PhotoActivity and the help tab, building on
 * openShop and register. The status button flips between open and closed, and a closed shop's call
 * button shows a busy alert instead of dialing. A shop needs a name before upload or picture
 * choice. Services are added through a form and removed only by a confirmed long press. An
 * uploaded photo replaces the hall picture in the shop page's gallery, and a cloud URI without a
 * file path fails.
 */
package lcc.com.etefu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 to 12: my shop, its services and photos, and Help. */
public class ShopTest extends AppTest {

	@Test
	public void myShopShowsItsInfoAndItsStatusDecidesCalls() throws Exception {
		openShop("dev-a");
		My_Serv shop = myShop();
		TextView status = shop.findViewById(R.id.shopStatusbtn);
		// The status text arrives asynchronously, so it is awaited rather than read at once.
		waitFor(() -> "营业中...(点击停业)".equals(status.getText().toString()));
		assertEquals(SHOP, shop.textview.getText().toString());
		waitFor(() -> shop.shopBitmap != null && shown(shop.imageview) == shop.shopBitmap);
		assertEquals(64, shop.shopBitmap.getWidth());
		shop.imageview.performClick();
		// Gallery gives a cloud URI no file path, so reading the picture fails with an alert.
		pick(shop, "content://media/cloud/1");
		awaitDialog("图片读取失败!");

		status.performClick();
		waitFor(() -> "停业中...(点击营业)".equals(status.getText().toString()));
		register("dev-b", "guest", "13900000002");
		shopPage().findViewById(R.id.btn).performClick();
		awaitDialog("对不起,你呼叫的服务方正在服务中!请稍后再试！");

		// The closed status survives a relaunch that resets GlobalInfo, so it is read back rather
		// than kept in memory.
		start("dev-a", "FUWUDATING_TAB");
		My_Serv again = myShop();
		TextView closed = again.findViewById(R.id.shopStatusbtn);
		waitFor(() -> "停业中...(点击营业)".equals(closed.getText().toString()));
		closed.performClick();
		waitFor(() -> "营业中...(点击停业)".equals(closed.getText().toString()));
	}

	@Test
	public void shopNeedsAName() throws Exception {
		register("dev-a", "amy", "13800000003");
		My_Serv shop = myShop();
		shop.findViewById(R.id.upLoad_btn).performClick();
		awaitDialog("店铺名称不能为空!");
		// Choosing a picture is refused too, and no gallery request is started.
		shop.imageview.performClick();
		awaitDialog("店铺名称不能为空!");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void servicesAreAddedAndDeletedWithALongPress() throws Exception {
		My_Serv shop = openShop("dev-a");
		Button add = shop.findViewById(R.id.addServ1);
		add.performClick();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.xiangmulayout).getVisibility());
		type(shop, R.id.xiangmuedit, "洗车");
		add.performClick();
		// Only the item name is filled in, so the empty-field alert appears.
		awaitDialog("不能为空!");
		// The form stays open with what was typed.
		assertEquals("确认添加服务", add.getText().toString());
		type(shop, R.id.shuomingedit, "说明");
		type(shop, R.id.shichangedit, "30");
		type(shop, R.id.jiageedit, "25");
		add.performClick();
		TableLayout table = shop.findViewById(R.id.servdate);
		waitFor(() -> table.getChildCount() == 4);
		assertEquals(View.GONE, shop.findViewById(R.id.xiangmulayout).getVisibility());
		// The long press is handled, but its dialog is left unanswered, so the service is still
		// there on the next page.
		assertTrue(table.getChildAt(2).performLongClick());

		My_Serv again = myShop();
		TableLayout saved = again.findViewById(R.id.servdate);
		waitFor(() -> saved.getChildCount() == 4);
		saved.getChildAt(2).performLongClick();
		assertEquals("确定删除项目:洗车吗?", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming removes the service row, leaving three children.
		waitFor(() -> saved.getChildCount() == 3);
	}

	@Test
	public void photoUploadedShowsOnTheShopPage() throws Exception {
		My_Serv shop = openShop("dev-a");
		shop.findViewById(R.id.photo).performClick();
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, started()).setup().get();
		photos.findViewById(R.id.addPhotobtn).performClick();
		pick(photos, "content://media/cloud/1");
		// The cloud URI has no path, so the photo upload fails with an alert.
		awaitDialog("失败!");
		photos.findViewById(R.id.addPhotobtn).performClick();
		pick(photos);
		awaitDialog("成功！");

		start("dev-a", "FUWUDATING_TAB");
		LinearLayout gallery = shopPage().findViewById(R.id.id_gallery);
		waitFor(() -> gallery.getChildCount() == 1);
		Bitmap photo = shown(gallery.getChildAt(0));
		// A bitmap other than the hall picture proves the uploaded photo is shown, not the
		// fallback.
		assertNotSame(GlobalInfo.bitmap, photo);
		assertEquals(64, photo.getWidth());
	}

	@Test
	public void helpTabShowsItsTexts() throws Exception {
		MainActivity main = start("dev-a", "ZHUCE_TAB");
		((RadioButton) main.findViewById(R.id.radio_button2)).performClick();
		assertEquals("GENGDUO_TAB", tab());
		CActivity help = current();
		assertTrue(help.shiYongShuoMing.getText().toString().startsWith("使用说明:"));
		assertTrue(help.mianZeShengMing.getText().toString().startsWith("免责声明:"));
		assertTrue(help.fanKui.getText().toString().startsWith("问题反馈:"));
	}
}
