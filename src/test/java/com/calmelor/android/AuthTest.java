/*
 * Drives the login, register and logout flows through the real screens under Robolectric, against
 * the API server that AppTestBase starts for each test. Each test opens MainActivity's more tab
 * with tapAvatar, acts on the screen that opens, and reads the result back with profile.
 * Asynchronous replies are awaited with waitFor.
 */
package com.calmelor.android;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.calmelor.android.activity.AuthActivity;
import com.calmelor.android.fragment.auth.LoginFragment;
import com.calmelor.android.fragment.auth.RegisterFragment;
import com.calmelor.android.model.Auth;
import com.calmelor.android.utils.WeixinUtils;
import com.calmelor.android.view.FragmentTabHost;
import com.calmelor.android.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthTest extends AppTestBase {
    /**
     * tapAvatar sets this field and profile reads it, so tapAvatar must run first in every test.
     */
    private MainActivity main;

    /** Opens MainActivity's more tab and taps its avatar box. */
    private Activity tapAvatar() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
        // Runs the tab switch at once, so the more fragment's views exist before findViewById
        // looks for them.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.fragment_more_avatar_box).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // If no activity was started, the tap did not open the login screen, as happens when a
        // user is already signed in, and the caller gets null.
        return next == null ? null : Robolectric.buildActivity(AuthActivity.class, next).setup().get();
    }

    /** The more tab's name, email and which of the email, QQ and WeChat icons show. */
    private String profile() {
        String s = text(main, R.id.fragment_more_user_name) + "|" + text(main, R.id.fragment_more_user_email) + "|";
        for (int id : new int[]{R.id.fragment_more_email_imageView, R.id.fragment_more_qq_imageView, R.id.fragment_more_weixin_imageView}) {
            s += main.findViewById(id).isShown() ? "1" : "0";
        }
        return s;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextInputLayout) a.findViewById(id)).getEditText().setText(text);
    }

    /** Each step types a value into a field, taps the button and expects an error on a field. */
    private static void rules(Activity a, int button, Object... steps) {
        // Steps come in groups of four: the field to type into, the text, the field whose error is
        // checked, and the expected error. Fields are not cleared between steps, so each step
        // builds on the earlier ones, and this is what makes the order of the rules testable.
        for (int i = 0; i < steps.length; i += 4) {
            type(a, (Integer) steps[i], (String) steps[i + 1]);
            a.findViewById(button).performClick();
            assertEquals(steps[i + 3], ((TextInputLayout) a.findViewById((Integer) steps[i + 2])).getError());
        }
        // No dialog appeared at all, so none of the rejected taps started a login the way a valid
        // tap does.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Picks a toolbar menu item and waits for the fragment it shows. */
    private static void pick(AuthActivity a, int item, Class<?> shown) throws Exception {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // The fragment switch does not happen at once, so the check waits until the container
        // holds the expected fragment type.
        waitFor(() -> shown.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.container)));
    }

    @Test
    public void emailLoginShowsTheUserOnTheMoreTab() throws Exception {
        // The account is created by posting straight to the server, so this test does not depend
        // on the register screen.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/auth/register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("name=Tom&email=t@a.cn&password=secret".getBytes());
        c.getInputStream().close();

        final Activity auth = tapAvatar();
        assertEquals("未登录|点击登录|000", profile());
        type(auth, R.id.fragment_login_emailInput, "t@a.cn");
        type(auth, R.id.fragment_login_passwordInput, "secret");
        auth.findViewById(R.id.fragment_login_button).performClick();
        // A dialog is showing while the login request is still pending.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> auth.isFinishing());
        assertTrue(Auth.check(main));
        assertEquals("Tom|t@a.cn|100", profile());
    }

    @Test
    public void loginRulesComeInOrderAndARefusalStays() throws Exception {
        final Activity auth = tapAvatar();
        int email = R.id.fragment_login_emailInput, password = R.id.fragment_login_passwordInput;
        // Traced: an empty email fails first. With email "abc", the empty password is reported
        // before the bad email format. Once the password is "12345", the format error shows. With
        // a valid email, the short password is reported.
        rules(auth, R.id.fragment_login_button, email, "", email, "请填写登录邮箱",
                email, "abc", password, "请填写登录密码",
                password, "12345", email, "请填写正确的邮箱格式",
                email, "a@b.cn", password, "密码不少于6位");
        type(auth, password, "123456");
        auth.findViewById(R.id.fragment_login_button).performClick();
        waitFor(() -> auth.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("邮箱或密码错误", text(auth, android.support.design.R.id.snackbar_text));
        assertFalse(auth.isFinishing());
        assertFalse(Auth.check(auth));
    }

    @Test
    public void registerFromTheMenu() throws Exception {
        final AuthActivity auth = (AuthActivity) tapAvatar();
        pick(auth, R.id.action_register, RegisterFragment.class);
        pick(auth, R.id.action_login, LoginFragment.class);
        // Switching back and forth checks that each menu item shows its fragment again, not only
        // on first use.
        pick(auth, R.id.action_register, RegisterFragment.class);
        assertEquals("注册", auth.getSupportActionBar().getTitle());

        int name = R.id.fragment_register_nameInput, email = R.id.fragment_register_emailInput;
        int password = R.id.fragment_register_passwordInput, confirm = R.id.fragment_register_passwordConfirmInput;
        rules(auth, R.id.fragment_register_button, name, "", name, "请填写昵称",
                name, "A", name, "昵称最少2个字符",
                name, "Ann", email, "请填写登录邮箱",
                email, "abc", password, "请填写登录密码",
                password, "12345", email, "请填写正确的邮箱格式",
                email, "ann@a.cn", password, "密码不少于6位",
                password, "123456", confirm, "两次密码不一致");
        type(auth, confirm, "123456");
        auth.findViewById(R.id.fragment_register_button).performClick();
        // The user goes back to login before the answer arrives: it still logs in.
        ((Toolbar) auth.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_login, 0);
        auth.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> auth.isFinishing());
        assertEquals("Ann|ann@a.cn|100", profile());
    }

    @Test
    public void qqLogin() throws Exception {
        final Activity auth = tapAvatar();
        auth.findViewById(R.id.fragment_login_qq_imageView).performClick();
        waitFor(() -> auth.isFinishing());
        assertEquals("QQ用户1||010", profile());
    }

    @Test
    public void weixinLogin() throws Exception {
        // Clears the WeChat API object left behind by an earlier test, so it is created again for
        // this one.
        reset(WeixinUtils.class, "mWeixinAPI");
        tapAvatar().findViewById(R.id.fragment_login_weixin_imageView).performClick();
        // The intent is read from the application's record of started activities, not from
        // MainActivity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity wx = Robolectric.buildActivity(WXEntryActivity.class, next).setup().get();
        waitFor(() -> wx.isFinishing());
        assertEquals("微信用户1||001", profile());
    }

    @Test
    public void logoutAsksFirst() throws Exception {
        // A saved Auth for user 7 with qq true makes the app start already signed in.
        JSON.parseObject("{token:'t',user:{id:7,name:'Tom',email:'t@a.cn',qq:true}}", Auth.class)
                .save(RuntimeEnvironment.getApplication());
        // When signed in, the avatar tap asks to log out instead of opening the login screen.
        assertNull(tapAvatar());
        assertEquals("Tom|t@a.cn|110", profile());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", dialog.getContentView().getText().toString());
        // Cancelling keeps the user signed in; the second tap confirms and clears the login and
        // the profile.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(Auth.check(main));
        main.findViewById(R.id.fragment_more_avatar_box).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(Auth.check(main));
        assertEquals("未登录|点击登录|000", profile());
    }
}
