/*
 * Robolectric tests of the account pages. Each starts MainActivity through AppTest against a local
 * Service1 and pumps the main looper until the expected tab or alert appears. They cover
 * registration's phone check and its refusal of a second account, and login from a second device
 * after another device has opened a shop. They also cover how Mine routes by login state, editing
 * stored details in My_info, and the phone-number rule. Several cases stop the service partway,
 * then check that the failure is reported with the same alert as a rejected request.
 */
package lcc.com.etefu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Jobs 5 to 8: register, log in, Mine and My info. */
public class AccountTest extends AppTest {

	@Test
	public void registrationChecksThePhoneAndRefusesASecondAccount() throws Exception {
		start("dev-a", "ZHUCE_TAB");
		signUp("amy", "1380000");
		// The seven-digit number is refused before any service call, so isLogin stays false.
		awaitDialog("手机格式错误!");
		assertFalse(GlobalInfo.isLogin);

		signUp("amy", "13800000003");
		waitFor(() -> GlobalInfo.isLogin && "FUWUDATING_TAB".equals(tab()));
		assertEquals("13800000003", GlobalInfo.phoneNumber);

		// A second sign-up from the same device, with a new name and a new phone, still gets the
		// refusal alert.
		MainActivity.mTabHost.setCurrentTabByTag("ZHUCE_TAB");
		signUp("bob", "13800000004");
		awaitDialog("注册失败!该手机或用户名已注册");
	}

	@Test
	public void loginFromAnotherDeviceShowsEachShopOnce() throws Exception {
		openShop("dev-a");
		start("dev-b", "ZHUCE_TAB");
		LoginActivity registration = current();
		registration.findViewById(R.id.qudenglu).performClick();
		assertEquals("DENGLU_TAB", tab());
		Denglu login = current();
		type(login, R.id.goyonghuming, "shopowner");
		type(login, R.id.gomima, "wrong");
		login.findViewById(R.id.godenglu).performClick();
		awaitDialog("用户名密码有误");
		assertFalse(GlobalInfo.isLogin);

		type(login, R.id.gomima, "pwshopowner");
		login.findViewById(R.id.godenglu).performClick();
		waitFor(() -> GlobalInfo.isLogin && "FUWUDATING_TAB".equals(tab()));
		// The shop is listed exactly once after the login, not once per load.
		assertEquals(Arrays.asList(SHOP), Images.servName);
		assertEquals(5, MainActivity.mTabHost.getTabWidget().getTabCount());
		AActivity hall = current();
		assertEquals(1, ((LinearLayout) hall.findViewById(R.id.servlist)).getChildCount());

		// With the service out of reach the login fails, as a wrong password does.
		service.stop();
		login.findViewById(R.id.godenglu).performClick();
		awaitDialog("用户名密码有误");
	}

	@Test
	public void mineSendsAnUnregisteredDeviceToRegistration() throws Exception {
		MainActivity main = start("dev-a", "ZHUCE_TAB");
		((RadioButton) main.findViewById(R.id.radio_button1)).performClick();
		assertEquals("WODE_TAB", tab());
		BActivity mine = current();
		// Logged out, jibenxinxi switches tabs at once, while wodefuwu reaches ZHUCE_TAB only
		// asynchronously, hence the waitFor below.
		mine.findViewById(R.id.jibenxinxi).performClick();
		assertEquals("ZHUCE_TAB", tab());

		MainActivity.mTabHost.setCurrentTabByTag("WODE_TAB");
		mine = current();
		mine.findViewById(R.id.wodefuwu).performClick();
		waitFor(() -> "ZHUCE_TAB".equals(tab()));

		signUp("amy", "13800000003");
		waitFor(() -> "FUWUDATING_TAB".equals(tab()));
		MainActivity.mTabHost.setCurrentTabByTag("WODE_TAB");
		mine = current();
		mine.findViewById(R.id.wodefuwu).performClick();
		Intent shop = started();
		assertEquals(My_Serv.class.getName(), shop.getComponent().getClassName());
		// Once the device is registered, My_Serv is started with "1" as its data extra.
		assertEquals("1", shop.getStringExtra("data"));
		mine.findViewById(R.id.jibenxinxi).performClick();
		assertEquals(My_info.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void myInfoShowsAndUpdatesTheStoredDetails() throws Exception {
		register("dev-a", "amy", "13800000003");
		My_info info = Robolectric.buildActivity(My_info.class, new Intent()).setup().get();
		// My_info fills its fields asynchronously; signUp set the password to "pw" plus the user
		// name, hence "pwamy".
		waitFor(() -> "13800000003".equals(info.phonenumber.getText().toString()));
		assertEquals("amy", info.username.getText().toString());
		assertEquals("pwamy", info.password.getText().toString());

		type(info, R.id.phoneNumber, "12345");
		info.btn.performClick();
		awaitDialog("手机格式错误!");
		type(info, R.id.userName, "amy2");
		type(info, R.id.phoneNumber, "13900000009");
		info.btn.performClick();
		awaitDialog("更新基本信息成功!");

		My_info again = Robolectric.buildActivity(My_info.class, new Intent()).setup().get();
		waitFor(() -> "13900000009".equals(again.phonenumber.getText().toString()));
		assertEquals("amy2", again.username.getText().toString());

		service.stop();
		My_info down = Robolectric.buildActivity(My_info.class, new Intent()).setup().get();
		type(down, R.id.phoneNumber, "13900000009");
		down.btn.performClick();
		awaitDialog("更新基本信息失败!");
		// With the service stopped, the update fails and the user name field stays empty.
		assertEquals("", down.username.getText().toString());
	}

	@Test
	public void phoneNumberIsElevenDigitsStartingWithOne() {
		// Cases: valid, wrong first digit, ten digits, twelve digits, a letter, and empty.
		assertTrue(LoginActivity.isPhoneNumberValid("13800138000"));
		assertFalse(LoginActivity.isPhoneNumberValid("23800138000"));
		assertFalse(LoginActivity.isPhoneNumberValid("1380013800"));
		assertFalse(LoginActivity.isPhoneNumberValid("138001380001"));
		assertFalse(LoginActivity.isPhoneNumberValid("1380013800a"));
		assertFalse(LoginActivity.isPhoneNumberValid(""));
	}
}
