/*
 * Tests MainActivity's start. A device that has opened a shop gets its city, area, device id and
 * its area's shops. A second creation replaces Images' lists rather than appending to them. With
 * no fix, tick runs the timer task until its fallback either uses the last known location or,
 * lacking one, leaves the network warning up with no tab host. A fix the geocoder cannot place
 * still builds all five tabs, with an empty area.
 */
package lcc.com.etefu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.app.ProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job 1: the start. */
public class StartTest extends AppTest {

	@Test
	public void registeredDeviceLoadsItsAreasShopsAndShowsTheServicesTab() throws Exception {
		openShop("dev-a");
		start("dev-a", "FUWUDATING_TAB");
		// Created again in the same process: the shop lists are replaced, not added to.
		start("dev-a", "FUWUDATING_TAB");
		assertEquals(CITY, GlobalInfo.City);
		assertEquals(AREA, GlobalInfo.Area);
		assertEquals("dev-a", GlobalInfo.DeviceID);
		assertEquals(Arrays.asList(SHOP), Images.servName);
		assertEquals(Arrays.asList(SHOP_PHONE), Images.phoneNumber);
		assertEquals(5, MainActivity.mTabHost.getTabWidget().getTabCount());
		// The dialog shown during the start has been closed by the time the tabs are up.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lastKnownLocationAfterTheTimerInAnAreaWithoutShops() throws Exception {
		MainActivity main = launch("dev-new");
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location());
		tick(main);
		awaitDialog("您所在区域还没有开通此服务!");
		waitFor(() -> "ZHUCE_TAB".equals(tab()));
		assertEquals(AREA, GlobalInfo.Area);
		// The area has no shops, so the lists stay empty.
		assertEquals(0, Images.servName.size());
	}

	@Test
	public void noFixAndNoLastLocationWarnsOfTheNetwork() throws Exception {
		MainActivity main = launch("dev-new");
		tick(main);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("检查到您的网络状态不佳，请稍后再试!", shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isShowing());
		assertEquals(null, MainActivity.mTabHost);

		// No location provider is enabled.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		// With location disabled, the warning appears on launch itself, without ticking the timer.
		launch("dev-new");
		dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("检查到您的网络状态不佳，请稍后再试!", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void aFixThatTheGeocoderCannotPlaceStillBuildsTheTabs() throws Exception {
		HostShadows.GeocoderShadow.addresses.clear();
		start("dev-new", "ZHUCE_TAB");
		awaitDialog("您所在区域还没有开通此服务!");
		assertEquals("", GlobalInfo.Area);
		assertEquals(5, MainActivity.mTabHost.getTabWidget().getTabCount());
	}

	/** The start's timer ticks until its fallback has run. */
	static void tick(MainActivity main) throws InterruptedException {
		// Eight runs of the task, matching the locationTime of at least 8 that the wait checks.
		for (int i = 0; i < 8; i++) {
			main.task.run();
		}
		waitFor(() -> main.locationTime >= 8);
	}
}
