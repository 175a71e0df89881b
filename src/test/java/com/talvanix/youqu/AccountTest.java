/*
 * Drives the account screens end to end under Robolectric. Each test builds real activities, types
 * into fields, clicks buttons and follows the intents those screens start, while the server object
 * from AppTest answers the network calls. Assertions read the latest toast, view text and
 * visibility, how many requests the server counted per endpoint, and the user data in the app's
 * local store. The helpers share one pattern: an action queues an intent, and next waits for it,
 * then builds the target activity from that consumed intent. Each screen in a flow is therefore
 * created only after the previous one asked for it.
 */
package com.talvanix.youqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.talvanix.models.UserLocalStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** The account jobs: register, SMS code, log in, SMS log-in, reset password, WeChat, log out, edit the account. */
public class AccountTest extends AppTest {

    private static UserLocalStore store() {
        return MyApplication.getLocalStore();
    }

    /**
     * This reads the intent without consuming it, so the same intent stays queued for next to
     * take.
     */
    private static Intent peek() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Waits until the screen has started an activity of that class, then builds it with the started intent. */
    private static <T extends Activity> T next(Class<T> cls) {
        // Both checks go through peek, so while the queued intent is for another class, the wait
        // keeps going and nothing is consumed.
        waitFor(() -> peek() != null && peek().getComponent().getClassName().equals(cls.getName()));
        // getNextStartedActivity consumes the intent matched above. setup takes the activity
        // through create, start and resume, so its views exist once this returns.
        return Robolectric.buildActivity(cls, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                .setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Activity mineTab(MainActivity main) {
        main.findViewById(R.id.tab_mine).performClick();
        // The Mine tab runs inside MainActivity's LocalActivityManager, so the tab's own activity
        // is returned for view lookups.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Mine tab → log in. */
    private static Login_Activity loginScreen() {
        // Each call starts from a fresh MainActivity, so the login screen is reached by the same
        // tab-and-button path a user takes.
        click(mineTab(Robolectric.buildActivity(MainActivity.class).setup().get()), R.id.tologin);
        return next(Login_Activity.class);
    }

    /** Login → forgot password → a row of the bottom popup. */
    private static void forgotPassword(Login_Activity login, int row) {
        click(login, R.id.forgetpsw);
        // Forgot password opens a PopupWindow, and the requested row is clicked inside the latest
        // popup's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
    }

    /** Mine, in a MainActivity started by a finished job, shows the stored user's nickname. */
    private static MainActivity mineShows(String nickname) {
        MainActivity main = next(MainActivity.class);
        Activity mine = mineTab(main);
        // The nickname is polled rather than read once, because it may only appear after a server
        // reply. The hidden tologin entry then confirms the logged-in layout.
        waitFor(() -> text(mine, R.id.id_username).equals(nickname));
        assertEquals(View.GONE, mine.findViewById(R.id.tologin).getVisibility());
        return main;
    }

    @Test
    public void registerChecksTheFieldsThenOpensTheCodeScreen() {
        click(loginScreen(), R.id.register);
        Register_Activity reg = next(Register_Activity.class);
        click(reg, R.id.goregister);
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.NickName, "新玩家");
        click(reg, R.id.goregister);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.UserPhone, "13900000001");
        click(reg, R.id.goregister);
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        // Both values break the 6-12 rule: the first has 5 characters and the second has 21.
        // ShadowToast.reset ensures each assertion sees this click's toast, not the identical text
        // left by the previous iteration.
        for (String tooShortOrLong : new String[]{"12345", "123456789012345678901"}) {
            ShadowToast.reset();
            type(reg, R.id.id_password, tooShortOrLong);
            click(reg, R.id.goregister);
            assertEquals("请输入6-12位英文或数字！", ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected attempts started a screen.
        assertEquals(null, peek());
        type(reg, R.id.id_password, "abc123");
        click(reg, R.id.goregister);
        next(RegisterCode_Activity.class);
        // The phone is stored as the user name and the nickname is kept, but the user is not
        // logged in until the code is checked.
        assertEquals("13900000001", store().getUserData().getName());
        assertEquals("新玩家", store().getUserData().getNickname());
        assertFalse(store().getLogin());
    }

    @Test
    public void smsCodeCountsDownResendsAndChecksTheCode() {
        Register_Activity reg = Robolectric.buildActivity(Register_Activity.class).setup().get();
        type(reg, R.id.NickName, "短信君");
        type(reg, R.id.UserPhone, "13900000002");
        type(reg, R.id.id_password, "abc123");
        click(reg, R.id.goregister);
        RegisterCode_Activity code = next(RegisterCode_Activity.class);
        // Checking with an empty code only shows the vtip hint.
        click(code, R.id.vilatevocde);
        assertEquals(View.VISIBLE, code.findViewById(R.id.vtip).getVisibility());
        click(code, R.id.postvocde);
        waitFor(() -> code.findViewById(R.id.tip).getVisibility() == View.VISIBLE);
        // The count is taken after the first send is acknowledged, so later comparisons measure
        // resends only.
        final int sent = server.requests("registcode");
        // Ten simulated seconds in, the countdown is still running, so the click below lands
        // mid-countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(text(code, R.id.postvocdetext), text(code, R.id.postvocdetext).matches("\\d+ 重新发送"));
        click(code, R.id.postvocde);
        // This brings the total to 61 simulated seconds, which ends the countdown. The unchanged
        // count then proves that the mid-countdown click sent nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals("重新发送", text(code, R.id.postvocdetext));
        assertEquals(sent, server.requests("registcode"));
        click(code, R.id.postvocde);
        // Once the countdown is over, a click sends exactly one more code and restarts the
        // countdown label.
        waitFor(() -> server.requests("registcode") == sent + 1 && text(code, R.id.postvocdetext).endsWith(" 重新发送"));
        type(code, R.id.vcode, "000000");
        click(code, R.id.vilatevocde);
        waitToast("验证码错误");
        type(code, R.id.vcode, StubServer.smsCode("13900000002"));
        click(code, R.id.vilatevocde);
        // A correct code closes both the code screen and the register screen behind it.
        waitFor(() -> code.isFinishing() && reg.isFinishing());
        assertTrue(store().getLogin());
        mineShows("短信君");
    }

    @Test
    public void passwordLoginWaitsForBothFieldsShowsTheServersMessageAndLogsIn() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        first.findViewById(R.id.tab_msg).performClick();
        Activity msg = first.getLocalActivityManager().getCurrentActivity();
        // The Messages tab is opened while logged out, so its screen exists before the login
        // happens.
        click(mineTab(first), R.id.tologin);
        Login_Activity login = next(Login_Activity.class);
        final int before = server.requests("LoginUrl");
        type(login, R.id.username, "13800000001");
        // With the password still empty, this click must not reach the server. The count check
        // after the next click allows exactly one LoginUrl request.
        click(login, R.id.login);
        type(login, R.id.password, "654321");
        click(login, R.id.login);
        waitToast("密码错误");
        assertEquals(before + 1, server.requests("LoginUrl"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.tip).getVisibility());
        assertFalse(store().getLogin());
        // The next line shortens the text through the Editable, so the field goes from 1234567 to
        // 123456 by an edit rather than by setText, and the clear button is still expected to be
        // visible.
        type(login, R.id.password, "1234567");
        ((EditText) login.findViewById(R.id.password)).getText().delete(6, 7);
        assertEquals(View.VISIBLE, login.findViewById(R.id.passwordclear).getVisibility());
        click(login, R.id.login);
        waitToast("登陆成功");
        assertTrue(login.isFinishing());
        assertTrue(store().getLogin());
        assertEquals("1", store().getUserData().getUid());
        // The log-in rebuilds the Messages screen made logged out, which then takes the new main screen's unread counts.
        assertNotNull(((ViewPager) msg.findViewById(R.id.pvr_user_pager)).getAdapter());
        MainActivity main = mineShows("小游");
        final int counts = server.requests("unread_msg");
        main.findViewById(R.id.tab_msg).performClick();
        // Opening Messages after login must add at least three unread_msg requests to those
        // already counted.
        waitFor(() -> server.requests("unread_msg") >= counts + 3);
        final long answered = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void smsLoginLogsInByPhoneAndRebuildsMineAndMessages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_msg).performClick();
        Activity msg = main.getLocalActivityManager().getCurrentActivity();
        Activity mine = mineTab(main);
        // While logged out, the Messages pager has no adapter yet.
        assertEquals(null, ((ViewPager) msg.findViewById(R.id.pvr_user_pager)).getAdapter());
        click(mine, R.id.tologin);
        forgotPassword(next(Login_Activity.class), R.id.ll_accountMsg_login);
        ForgetPsw_Activity forget = next(ForgetPsw_Activity.class);
        // An empty phone is refused locally, before any screen opens.
        click(forget, R.id.id_next);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.UserPhone, "13800000002");
        click(forget, R.id.id_next);
        RegisterCode_Activity code = next(RegisterCode_Activity.class);
        click(code, R.id.postvocde);
        waitFor(() -> code.findViewById(R.id.tip).getVisibility() == View.VISIBLE);
        type(code, R.id.vcode, "000000");
        click(code, R.id.vilatevocde);
        waitToast("验证码错误");
        assertFalse(store().getLogin());
        // A wrong code starts no screen and logs nobody in.
        assertEquals(null, peek());
        type(code, R.id.vcode, StubServer.smsCode("13800000002"));
        click(code, R.id.vilatevocde);
        waitFor(() -> store().getLogin() && code.isFinishing());
        assertEquals("2", store().getUserData().getUid());
        // The Mine screen that was already open updates in place to the new nickname and shows the
        // exit button, without being rebuilt.
        waitFor(() -> text(mine, R.id.id_username).equals("阿狸"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.id_exit).getVisibility());
        assertNotNull(((ViewPager) msg.findViewById(R.id.pvr_user_pager)).getAdapter());
        mineShows("阿狸");
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        Login_Activity login = loginScreen();
        forgotPassword(login, R.id.ll_resetPassword);
        Login_ResetPassword_Activity reset = next(Login_ResetPassword_Activity.class);
        click(reset, R.id.postvocde);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.UserPhone, "13800000003");
        click(reset, R.id.postvocde);
        // The test waits until the server holds a code for this phone and the countdown label
        // shows, so the code read on the next line exists.
        waitFor(() -> StubServer.smsCode("13800000003") != null && text(reset, R.id.postvocdetext).endsWith(" 重新发送"));
        type(reset, R.id.vcode, StubServer.smsCode("13800000003"));
        type(reset, R.id.id_password, "newpass1");
        click(reset, R.id.id_confirm);
        waitToast("密码重置成功！");
        assertTrue(reset.isFinishing());
        type(login, R.id.username, "13800000003");
        // The password from before the reset is now refused.
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        waitToast("密码错误");
        type(login, R.id.password, "newpass1");
        click(login, R.id.login);
        waitToast("登陆成功");
        assertEquals("3", store().getUserData().getUid());
        mineShows("老K");
    }

    @Test
    public void wechatLoginShowsTheFailureAndStoresNothing() {
        Login_Activity login = loginScreen();
        final int before = server.requests("LoginUrl");
        click(login, R.id.wechat_login);
        // The failure toast is asserted straight after the click, with no wait, and the LoginUrl
        // count below shows no request was made.
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(store().getLogin());
        assertEquals("", store().getUserData().getUid());
        assertEquals(before, server.requests("LoginUrl"));
    }

    @Test
    public void logOutAfterConfirmClearsTheStoreAndShowsTheLoginEntry() {
        login("1", "小游");
        Activity mine = mineTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor(() -> text(mine, R.id.id_username).equals("小游"));
        click(mine, R.id.id_exit);
        // Cancelling the confirm dialog leaves the login intact; idle runs any posted work before
        // the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store().getLogin());
        click(mine, R.id.id_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store().getLogin());
        assertEquals("", store().getUserData().getUid());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tologin).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.id_exit).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.myaccount).getVisibility());
        // Logged out, Mine shows an empty nickname and signature and three zero counts, which
        // joins to ||0|0|0.
        assertEquals("||0|0|0", text(mine, R.id.id_username) + "|" + text(mine, R.id.id_summary) + "|" + text(mine, R.id.id_PingLunNum)
                + "|" + text(mine, R.id.id_xiaozuNum) + "|" + text(mine, R.id.id_tiezinum));
    }

    @Test
    public void editedNicknameAndSignatureShowOnMineAndStayOnTheServer() {
        login("4", "风之子");
        Activity mine = mineTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor(() -> text(mine, R.id.id_username).equals("风之子"));
        click(mine, R.id.myaccount);
        Mine_Account_Activity account = next(Mine_Account_Activity.class);
        assertEquals("风之子|2000-08-08|四川 成都", text(account, R.id.id_nickname) + "|" + text(account, R.id.id_birthday) + "|" + text(account, R.id.id_address));
        // A nickname of a single space is refused just like an empty one.
        type(account, R.id.id_nickname, " ");
        click(account, R.id.id_save);
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        type(account, R.id.id_nickname, "风行者");
        type(account, R.id.id_summary, "只跑地图");
        click(account, R.id.id_save);
        waitToast("保存成功！");
        assertTrue(account.isFinishing());
        assertEquals("风行者", store().getUserData().getNickname());
        waitFor(() -> text(mine, R.id.id_username).equals("风行者") && text(mine, R.id.id_summary).equals("只跑地图"));
        // Birthday and address were not edited and keep their stored values after the save.
        assertEquals("2000-08-08|四川 成都", store().getUserData().getBirthday() + "|" + store().getUserData().getAddress());
    }

    @Test
    public void registerRefusedByTheServerShowsItsMessageAndStoresNothing() {
        Register_Activity reg = Robolectric.buildActivity(Register_Activity.class).setup().get();
        type(reg, R.id.NickName, "重名");
        type(reg, R.id.id_password, "abc123");
        // Each row pairs a phone with the server's refusal: one is an already registered number,
        // the other has only seven digits.
        for (String[] phoneAndMessage : new String[][]{{"13800000001", "该手机号已注册"}, {"1380000", "请输入正确的手机号"}}) {
            type(reg, R.id.UserPhone, phoneAndMessage[0]);
            click(reg, R.id.goregister);
            waitToast(phoneAndMessage[1]);
        }
        // Neither refusal starts a screen or stores a uid.
        assertEquals(null, peek());
        assertEquals("", store().getUserData().getUid());
    }

    @Test
    public void unverifiedLoginOpensTheCodeScreenWhichSendsToTheStoredPhone() {
        Login_Activity login = loginScreen();
        type(login, R.id.username, "13800000009");
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        // An unknown phone gets the server's no-account message.
        waitToast("该账号不存在");
        type(login, R.id.username, "13800000006");
        // With the same password on an unverified account, the code screen opens while the login
        // screen stays open underneath, and the store already holds uid 6.
        click(login, R.id.login);
        RegisterCode_Activity code = next(RegisterCode_Activity.class);
        assertFalse(login.isFinishing());
        assertEquals("6", store().getUserData().getUid());
        click(code, R.id.postvocde);
        waitFor(() -> code.findViewById(R.id.tip).getVisibility() == View.VISIBLE);
        click(code, R.id.vilatevocde);
        // An empty code is refused locally with a toast.
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        type(code, R.id.vcode, StubServer.smsCode("13800000006"));
        click(code, R.id.vilatevocde);
        waitFor(code::isFinishing);
        // A successful check also closes the login screen.
        assertTrue(login.isFinishing());
        mineShows("待验证");
    }

    private static RegisterCode_Activity smsLoginCodeScreen(String phone) {
        // Builds the code screen directly from an intent carrying the phone, an empty UID and Type
        // 1, then presses send straight away.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterCode_Activity.class)
                .putExtra("phoneNum", phone).putExtra("UID", "").putExtra("Type", 1);
        RegisterCode_Activity code = Robolectric.buildActivity(RegisterCode_Activity.class, intent).setup().get();
        click(code, R.id.postvocde);
        return code;
    }

    @Test
    public void smsLoginOfAWrongOrUnknownPhoneStaysLoggedOut() {
        smsLoginCodeScreen("1380000");
        // A seven-digit phone is rejected as soon as a code is requested.
        waitToast("输入账号有误");
        RegisterCode_Activity code = smsLoginCodeScreen("13900000009");
        waitFor(() -> code.findViewById(R.id.tip).getVisibility() == View.VISIBLE);
        click(code, R.id.vilatevocde);
        // An unknown eleven-digit phone still gets a code and is rejected only when that code is
        // checked.
        waitToast("该账号不存在");
        assertFalse(store().getLogin());
    }

    @Test
    public void resetPasswordChecksItsFieldsAndTheCode() {
        Login_ResetPassword_Activity reset = Robolectric.buildActivity(Login_ResetPassword_Activity.class).setup().get();
        type(reset, R.id.UserPhone, "13800000005");
        // Each row holds a code, a password and the expected toast, in check order: missing code,
        // missing password, a 5-character password, then a valid password with the wrong code
        // 000000.
        String[][] codePasswordToast = {{"", "", "请输入验证码！"}, {"123456", "", "请输入密码！"},
                {"123456", "12345", "请输入6-12位英文或数字！"}, {"000000", "abcdef", "验证码错误"}};
        for (String[] row : codePasswordToast) {
            type(reset, R.id.vcode, row[0]);
            type(reset, R.id.id_password, row[1]);
            click(reset, R.id.id_confirm);
            waitToast(row[2]);
        }
        // The last row's code and password are still in the fields, so the unregistered-phone
        // message wins here even though that code, 000000, is wrong.
        type(reset, R.id.UserPhone, "13900000009");
        click(reset, R.id.id_confirm);
        waitToast("该手机号未注册");
        // A refused reset keeps the screen open.
        assertFalse(reset.isFinishing());
    }
}
