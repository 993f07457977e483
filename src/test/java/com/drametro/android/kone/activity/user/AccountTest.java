/*
 * Runs the account screens against a local WebStub server: phone login, logging in again from a
 * stored token, logout, third-party login, registration, forgotten and changed password, profile,
 * avatar and e-mail binding. Each test starts with a cleaned phone, IS_LOGIN cleared and a fresh
 * web server, which is stopped afterwards. Screens are driven through the UserTests helpers, and
 * verification codes are read back from the server with web.code. Results are checked three ways:
 * on screen (toasts, visibility, whether the screen finishes), in stored preferences such as
 * user_access_token, and at the server by logging in or posting directly.
 */
package com.drametro.android.kone.activity.user;

import static com.drametro.android.kone.activity.user.UserTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BoxTests;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.stub.web.WebStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account against the web stand-in: phone and third-party login, register, password, profile, avatar, e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Kept so a test can read back the verification code the server issued for a phone number or
	 * e-mail address.
	 */
	private WebStub web;

	@Before
	public void setUp() throws Exception {
		// The phone is cleaned and IS_LOGIN cleared before the server starts, so no login from an
		// earlier test carries over.
		cleanPhone();
		AppConfig.IS_LOGIN = false;
		web = WebStub.start();
	}

	@After
	public void stop() {
		WebStub.stop();
	}

	/**
	 * Sets the field's text directly, with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Logs in at the server with the test phone number and returns the user object under data, so
	 * a test can see what the server stored.
	 */
	private static JSONObject user(String password) throws Exception {
		return login(PHONE, password).getJSONObject("data").getJSONObject("user");
	}

	/** Phone login; an empty number, an empty or wrong password and an unknown number are refused. */
	@Test
	public void phoneLogin() throws Exception {
		account(PHONE, PASSWORD);
		// The loginType extra is passed exactly as the login screen expects it.
		LoginActivity a = start(LoginActivity.class, intent(LoginActivity.class).putExtra("loginType", 8211));
		tap(a, R.id.login_login_bt);
		assertTrue(toast(R.string.util_mobile_null));
		type(a, R.id.login_user_edit, PHONE);
		tap(a, R.id.login_login_bt);
		// A number with no password gives the same wrong-password toast as a wrong password does.
		assertTrue(toast(R.string.text_pass_word_error));
		type(a, R.id.login_psw_edit, "wrong");
		// The next refusal shows the same toast again, so earlier toasts are cleared; otherwise
		// the old toast would satisfy the check.
		ShadowToast.reset();
		tap(a, R.id.login_login_bt);
		assertTrue(toast(R.string.text_pass_word_error));
		type(a, R.id.login_user_edit, "13900000009");
		tap(a, R.id.login_login_bt);
		assertTrue(toast(R.string.text_phone_no_register));
		assertFalse(a.isFinishing());
		// After all four refusals no token may have been stored.
		assertEquals("", AboutPreferences.getPreference("user_access_token"));

		type(a, R.id.login_user_edit, PHONE);
		type(a, R.id.login_psw_edit, PASSWORD);
		tap(a, R.id.login_login_bt);
		// A correct login finishes the screen. The stored token must equal the one the server
		// returns, and the screen starts UpdateService with the update extra set to 4100.
		assertTrue(BoxTests.await(a::isFinishing, 10000));
		assertEquals(user(PASSWORD).getString("access_token"), AboutPreferences.getPreference("user_access_token"));
		assertTrue(AppConfig.IS_LOGIN);
		Intent sync = shadowOf(a).getNextStartedService();
		assertEquals(UpdateService.class.getName(), sync.getComponent().getClassName());
		assertEquals(4100, sync.getIntExtra("update", 0));
	}

	/** The user page logs in again by itself with the stored token (a stale one is dropped); log out. */
	@Test
	public void userPageLogsInByItselfAndOut() throws Exception {
		// Only a token is saved by loggedIn; the user page must log in again by itself, showing
		// the id and the personal section. Binding is switched off for this screen.
		String id = loggedIn();
		AppConfig.IS_BIND = false;
		UserMainActivity u = start(UserMainActivity.class, intent(UserMainActivity.class));
		TextView shownId = (TextView) u.findViewById(R.id.tv_user_info_id);
		assertTrue(BoxTests.await(() -> ("ID:" + id).equals(shownId.getText().toString()), 10000));
		assertEquals(View.VISIBLE, u.findViewById(R.id.user_person_boom).getVisibility());

		tap(u, R.id.user_personal_exit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toast(R.string.updateprofile_logouting_success));
		// Logging out opens the login screen, clears the token and shows the link to log in.
		assertEquals(LoginActivity.class.getName(), next(u).getComponent().getClassName());
		assertEquals("", AboutPreferences.getPreference("user_access_token"));
		assertEquals(View.VISIBLE, u.findViewById(R.id.tv_into_login).getVisibility());

		// A new user page given a token the server does not know must clear it and hide the
		// personal section.
		AboutPreferences.savePreference("user_access_token", "stale");
		UserMainActivity again = start(UserMainActivity.class, intent(UserMainActivity.class));
		assertTrue(BoxTests.await(() -> "".equals(AboutPreferences.getPreference("user_access_token")), 10000));
		assertEquals(View.GONE, again.findViewById(R.id.user_person_boom).getVisibility());
	}

	/** No sign-in service answers here, so each third-party login ends in the error the code shows. */
	@Test
	public void thirdPartyLoginEndsInError() throws Exception {
		LoginActivity a = start(LoginActivity.class, intent(LoginActivity.class).putExtra("loginType", 8211));
		for (int id : new int[] {R.id.login_third_qq_ll, R.id.login_third_weixin_ll, R.id.login_third_weibo_ll,
				R.id.login_third_facebook_ll, R.id.login_third_Line_ll}) {
			// Each of the five buttons gives the same auth_error toast, so toasts are cleared
			// before each tap.
			ShadowToast.reset();
			tap(a, id);
			assertTrue(toast(R.string.auth_error));
		}
		assertFalse(a.isFinishing());
		// The third-party login flag in kone_config must stay false, and no token may be stored.
		assertFalse(a.getSharedPreferences("kone_config", 0).getBoolean("kone_is_thrid_login", false));
		assertEquals("", AboutPreferences.getPreference("user_access_token"));
	}

	/** Register with the SMS code, then fill in the profile; a taken number, a wrong code and unequal passwords are refused. */
	@Test
	public void registerThenProfile() throws Exception {
		// The number is registered first so that asking for a code for it is refused as already
		// taken.
		account("13800000002", "x");
		RegisterActivity r = start(RegisterActivity.class, intent(RegisterActivity.class));
		type(r, R.id.register_mobile_edit, "13800000002");
		tap(r, R.id.register_get_mobile_code_again);
		assertTrue(toast(R.string.text_phone_have_register));

		type(r, R.id.register_mobile_edit, PHONE);
		tap(r, R.id.register_get_mobile_code_again);
		assertTrue(toast(R.string.toast_get_phone_code));
		// The wrong code is chosen to differ from the real one: if the server sent 000000 the test
		// types 111111, otherwise 000000.
		type(r, R.id.gpv_normal, "000000".equals(web.code(PHONE)) ? "111111" : "000000");
		tap(r, R.id.tv_register_next);
		assertTrue(toast(R.string.lr_forgetpwd_code_error));
		type(r, R.id.gpv_normal, web.code(PHONE));
		tap(r, R.id.tv_register_next);
		// The right code reveals the password step; unequal passwords are then refused before
		// equal ones are sent.
		assertEquals(View.VISIBLE, r.findViewById(R.id.layout_post_password).getVisibility());
		type(r, R.id.register_psw_edit, PASSWORD);
		type(r, R.id.register_rs_psw_edit, "other");
		tap(r, R.id.tv_register_submit);
		assertTrue(toast(R.string.register_mobile_not_re));
		type(r, R.id.register_rs_psw_edit, PASSWORD);
		tap(r, R.id.tv_register_submit);
		assertTrue(BoxTests.await(r::isFinishing, 10000));
		// Registration must finish the screen and create an account the server accepts for this
		// password.
		assertTrue(login(PHONE, PASSWORD).getBoolean("result"));

		Intent profile = next(r);
		assertEquals(ModifyUserInfoActivity.class.getName(), profile.getComponent().getClassName());
		// After registering, the profile screen opens with isneededit set.
		assertTrue(profile.getBooleanExtra("isneededit", false));
		ModifyUserInfoActivity m = start(ModifyUserInfoActivity.class, profile);
		type(m, R.id.activity_updata_area_name, "Mei");
		type(m, R.id.activity_updata_area_city, "Chengdu");
		tap(m, R.id.layout_user_sex_nv);
		// With name, city and the sex option filled, submitting saves the profile at the server
		// (sex stored as 2). The screen still stays open and asks for an avatar.
		tap(m, R.id.activity_updata_area_submit_bt);
		assertTrue(toast(R.string.upload_avatar)); // registration asks for the avatar too before closing
		assertFalse(m.isFinishing());
		JSONObject user = user(PASSWORD);
		assertEquals("Mei", user.getString("name"));
		assertEquals("Chengdu", user.getString("address"));
		assertEquals(2, user.getInt("sex"));
		// The name is also written to the local preferences.
		assertEquals("Mei", AboutPreferences.getPreference("user_name"));
	}

	/** Forgotten password by SMS code (an unknown number and an empty new password are refused), then a change of password when logged in (an empty one refused). */
	@Test
	public void forgottenAndChangedPassword() throws Exception {
		account(PHONE, PASSWORD);
		// An unknown number is refused before any code is sent.
		ForgetPasswordActivity f = start(ForgetPasswordActivity.class, intent(ForgetPasswordActivity.class));
		type(f, R.id.register_mobile_edit, "13900000009");
		tap(f, R.id.register_get_mobile_code_again);
		assertTrue(toast(R.string.text_phone_no_register));
		type(f, R.id.register_mobile_edit, PHONE);
		tap(f, R.id.register_get_mobile_code_again);
		assertTrue(toast(R.string.toast_get_phone_code));
		type(f, R.id.gpv_normal, web.code(PHONE));
		tap(f, R.id.tv_register_next);
		// Submitting with both password fields empty is refused with the empty-new-password toast.
		tap(f, R.id.tv_register_submit);
		assertTrue(toast(R.string.lr_forgetpwd_newpwd_null));
		type(f, R.id.register_psw_edit, "newpass1");
		type(f, R.id.register_rs_psw_edit, "newpass1");
		tap(f, R.id.tv_register_submit);
		assertTrue(BoxTests.await(f::isFinishing, 10000));
		// After the reset, the old password must no longer log in.
		assertFalse(login(PHONE, PASSWORD).getBoolean("result"));

		// The login answer for the new password is passed to ServerUtil.getUserInfo before the
		// settings screen opens.
		ServerUtil.getUserInfo(login(PHONE, "newpass1"));
		AppSetActivity set = start(AppSetActivity.class, intent(AppSetActivity.class));
		tap(set, R.id.layout_xiugai_psw);
		ModifyPasswordActivity p = start(ModifyPasswordActivity.class, next(set));
		type(p, R.id.register_mobile_edit, PHONE);
		// toast_get_phone_code was already shown during the forgotten-password steps, so it is
		// cleared here to make the check see a new one.
		ShadowToast.reset();
		tap(p, R.id.register_get_mobile_code_again);
		assertTrue(toast(R.string.toast_get_phone_code));
		type(p, R.id.gpv_normal, web.code(PHONE));
		tap(p, R.id.tv_register_next);
		// lr_forgetpwd_newpwd_null was shown earlier as well and is cleared for the same reason.
		ShadowToast.reset();
		tap(p, R.id.tv_register_submit);
		assertTrue(toast(R.string.lr_forgetpwd_newpwd_null));
		type(p, R.id.register_psw_edit, "third33");
		type(p, R.id.register_rs_psw_edit, "third33");
		tap(p, R.id.tv_register_submit);
		assertTrue(BoxTests.await(p::isFinishing, 10000));
		assertTrue(login(PHONE, "third33").getBoolean("result"));
	}

	/** Edit the profile (an empty name and nothing changed are refused), change the avatar, bind an e-mail address. */
	@Test
	public void profileAvatarAndEmail() throws Exception {
		String id = loggedIn();
		AppSetActivity set = start(AppSetActivity.class, intent(AppSetActivity.class));
		tap(set, R.id.layout_xiugaiziliao);
		Intent edit = next(set);
		ModifyUserInfoActivity m = start(ModifyUserInfoActivity.class, edit);
		// Submitting with the name empty must put the error text on the name field itself.
		tap(m, R.id.activity_updata_area_submit_bt);
		assertEquals(m.getText(R.string.title_activity_updata_area_city_input),
				((EditText) m.findViewById(R.id.activity_updata_area_name)).getError());
		type(m, R.id.activity_updata_area_name, "Ann");
		type(m, R.id.activity_updata_area_city, "Xian");
		tap(m, R.id.activity_updata_area_submit_bt);
		// A filled-in profile finishes the screen and reaches the server.
		assertTrue(BoxTests.await(m::isFinishing, 10000));
		assertEquals("Ann", user(PASSWORD).getString("name"));

		// The same intent from the settings screen is reused. Submitting the fields as the screen
		// fills them is refused with contents_not_modified.
		ModifyUserInfoActivity m2 = start(ModifyUserInfoActivity.class, edit);
		tap(m2, R.id.activity_updata_area_submit_bt);
		assertTrue(toast(R.string.contents_not_modified));
		tap(m2, R.id.tv_updata_avatar);
		// The avatar choice appears in a popup window, reached through the application's latest
		// popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_btn).performClick();
		Intent pick = next(m2);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Picking an image returns a content URI, which leads the screen to start a crop.
		shadowOf(m2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = next(m2);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop returns a 300 by 300 bitmap in the data extra, which is uploaded. The server
		// stores it as /avatar/ followed by the user id and .png, and the stored preference ends
		// with that path.
		shadowOf(m2).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		assertTrue(toast(R.string.modified_dateactivity_update_succeed));
		String avatar = user(PASSWORD).getString("avatar");
		assertEquals("/avatar/" + id + ".png", avatar);
		assertTrue(AboutPreferences.getPreference("user_avatar").endsWith(avatar));

		// The e-mail screen reads its session and user id from this store, so they are copied in
		// from the current login.
		UserEntity legacy = new UserEntity(); // the account store the e-mail screen reads
		legacy.setSessionKey(AboutPreferences.getPreference("user_access_token"));
		legacy.setUserId(id);
		AboutPreferences.setUser(RuntimeEnvironment.getApplication(), legacy, AboutPreferences.SETUSER_LOGIN);
		BindEmailActivity e = start(BindEmailActivity.class, intent(BindEmailActivity.class));
		// A malformed address is refused before any code is sent.
		type(e, R.id.et_bind_email_input_email, "not-a-mail");
		tap(e, R.id.btn_get_bind_email_code);
		assertTrue(toast(R.string.bind_email_error));
		type(e, R.id.et_bind_email_input_email, "ann@mail.example");
		tap(e, R.id.btn_get_bind_email_code);
		// A valid address shows the code entry section once the server answers.
		assertTrue(BoxTests.await(() -> e.findViewById(R.id.ll_bind_email_submit).getVisibility() == View.VISIBLE, 10000));
		// The code "1" must be refused. The code the server issued then finishes the screen, and
		// the profile fetched with the session key holds the new address.
		type(e, R.id.et_bind_email_input_code, "1");
		tap(e, R.id.btn_bind_email_submit);
		assertTrue(toast(R.string.bind_email_input_code_error));
		type(e, R.id.et_bind_email_input_code, web.code("ann@mail.example"));
		tap(e, R.id.btn_bind_email_submit);
		assertTrue(BoxTests.await(e::isFinishing, 10000));
		assertEquals("ann@mail.example", post("http://kone.example/api/get_profile", "key=" + legacy.getSessionKey())
				.getJSONObject("data").getString("email"));
	}
}
