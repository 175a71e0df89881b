/*
 * Robolectric tests of the Messages tab, run against the test server that AppTest provides. Each
 * test first uses act to post other users' comments or likes, so the server holds fresh messages
 * for one user. Then start logs that user in and builds MainActivity, and msgTab switches to the
 * tab. list picks one of the pager's three lists, and rows, row and showRows read its data rows
 * past the header views, waiting where loading happens in the background. controller and main are
 * set by start and torn down by close after each test.
 */
package com.talvanix.youqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;
import com.talvanix.config.AppConfig;
import com.talvanix.models.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Messages tab. Messages come from the seed and from other users' actions made here; the stand-in lives per
 * class, so each test reads its own user's messages. */
public class MsgActivityTest extends AppTest {
    /**
     * Set by start; it stays null in a test that never starts the app, which close allows for.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Destroying the controller ends the activity and its tabs after each test, so the next test
     * builds its own MainActivity.
     */
    @After
    public void close() {
        if (controller != null) controller.destroy();
    }

    /** Another user's action, posted to the stand-in signed as the app signs; returns the answer. */
    static String act(String url, String... kv) throws Exception {
        // kv holds key and value in turn, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last key, and a repeated key keeps its later value; e.g. uid,3,cid,10 gives {uid=3,
        // cid=10}.
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        StringBuilder body = new StringBuilder();
        // GetToken takes the plain parameters and the URL and returns the map that is actually
        // sent; each value is URL-encoded as UTF-8 and every pair ends in '&', so the body keeps a
        // trailing '&'.
        for (Map.Entry<String, String> e : AppConfig.GetToken(p, url, null).entrySet())
            body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes("UTF-8"));
        }
        // Reading the input stream waits for the server's answer; an HTTP error status throws here
        // instead of reaching the assertion.
        String answer = new String(c.getInputStream().readAllBytes(), "UTF-8");
        // Any answer without "code":0 fails the test with the answer as its message, so callers
        // can rely on the action having been stored.
        assertTrue(answer, answer.contains("\"code\":0"));
        return answer;
    }

    /** Starts the app, logged in unless uid is null. */
    private void start(String uid, String nickname) {
        // With uid null nothing is logged in, which the logged-out test relies on.
        if (uid != null) login(uid, nickname);
        // setup runs create, start and resume, so the first tab is showing before the helpers run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private Msg_Activity msgTab() {
        // The tab's click swaps what the LocalActivityManager shows, so the current activity read
        // next is the messages screen; any other current activity would fail the cast.
        main.findViewById(R.id.tab_msg).performClick();
        return (Msg_Activity) main.getLocalActivityManager().getCurrentActivity();
    }

    private Msg_Activity messages(String uid, String nickname) {
        start(uid, nickname);
        return msgTab();
    }

    /** Page 0 comments, 1 groups, 2 notices. */
    private static ListView list(Msg_Activity msg, int page) {
        // The pager adapter keeps one inflated page per list in mListViews; each page wraps its
        // ListView in a PullToRefreshListView, whose refreshable view is the plain list the
        // helpers read.
        View view = ((Msg_Activity.MsgPagerAdapter) msg.mViewPager.getAdapter()).mListViews.get(page);
        return ((PullToRefreshListView) view.findViewById(R.id.PullToRefreshListView)).getRefreshableView();
    }

    /** Each row's texts as the list binds it. */
    private static List<String> rows(ListView list) {
        List<String> l = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // The adapter's count includes the header views, so data rows start at index
        // getHeaderViewsCount(); each row is bound afresh with getView and its texts are joined
        // with '|', giving rows such as 小游|...|赞了你的回帖|....
        for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++) l.add(String.join("|", texts(a.getView(i, null, list))));
        return l;
    }

    private static View row(ListView list, int i) {
        // i counts data rows from 0; adding the header count turns it into an adapter position.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static List<String> showRows(ListView list, int n) {
        // Waits for exactly n data rows, not n or more, then reads them.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == n);
        return rows(list);
    }

    private static void choose(android.widget.PopupWindow pop, int id) {
        // Filter choices live in a PopupWindow's content view, not in the activity, so they are
        // found there.
        pop.getContentView().findViewById(id).performClick();
    }

    /**
     * The refreshable ListView's parent is the PullToRefreshListView; setRefreshing(true) starts
     * its refresh as a pull down would, and the tests expect the first page to reload.
     */
    private static void refresh(ListView list) {
        ((PullToRefreshListView) list.getParent()).setRefreshing(true);
    }

    private static String text(android.app.Activity v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void unreadCountsShowOnTheTabsAndOpeningATabLowersTheTotal() throws Exception {
        // uid 3 replies to comment 10 and uid 4 comments on a group post, both adding to user 1's
        // unread counts.
        act(AppConfig.comment_add, "uid", "3", "cid", "10", "content", "连招教程求分享");
        act(AppConfig.comment_add, "uid", "4", "ctype", "2", "aid", "9", "content", "新赛季手感不错");
        start("1", "小游");
        TextView total = (TextView) main.findViewById(R.id.tab_msg_num);
        // 11 is the sum of the three badges checked below: 4 comments + 5 groups + 2 notices.
        waitFor(() -> total.getText().toString().equals("11"));
        Msg_Activity msg = msgTab();
        // The badges fill in after their own requests, so the wait is for all three to carry a
        // text before any is read.
        waitFor(() -> texts(msg.findViewById(R.id.notice_noticenum)).size() + texts(msg.findViewById(R.id.notice_groupnum)).size()
                + texts(msg.findViewById(R.id.notice_reviewnum)).size() == 3);
        assertEquals("4|5|2", text(msg, R.id.notice_reviewnum) + "|" + text(msg, R.id.notice_groupnum) + "|" + text(msg, R.id.notice_noticenum));
        // Opening the groups page clears its badge and subtracts its 5 from the total, 11 - 5 = 6;
        // a second click on the same page changes nothing.
        msg.findViewById(R.id.tv_group).performClick();
        assertEquals(View.GONE, msg.findViewById(R.id.notice_groupnum).getVisibility());
        assertEquals("6", total.getText().toString());
        msg.findViewById(R.id.tv_group).performClick();
        assertEquals("6", total.getText().toString());
        // Notices take 2 more, 6 - 2 = 4, and comments the last 4; at zero the total badge is
        // hidden rather than showing 0.
        msg.findViewById(R.id.tv_notice).performClick();
        assertEquals("4", total.getText().toString());
        msg.findViewById(R.id.tv_review).performClick();
        assertEquals(View.GONE, msg.findViewById(R.id.notice_reviewnum).getVisibility());
        assertEquals(View.GONE, total.getVisibility());
    }

    @Test
    public void commentMessagesFilterOpenTheArticleAndStayDeleted() throws Exception {
        // uid 3 replies to comment 11 and likes comment 1, both user 2's comments, so two of the
        // four rows below are new.
        act(AppConfig.comment_add, "uid", "3", "cid", "11", "content", "要多练连招");
        act(AppConfig.favor, "uid", "3", "c_id", "1");
        Msg_Activity msg = messages("2", "阿狸");
        ListView list = list(msg, 0);
        List<String> all = showRows(list, 4);
        // Row 3 is the oldest, a like by 小游 on the same comment; the filters below split the four
        // rows two and two.
        assertTrue(all.toString(), all.get(3).startsWith("小游|") && all.get(3).contains("|赞了你的回帖|新赛季的公会系统太期待了！"));
        msg.findViewById(R.id.rl_review_chooseItem).performClick();
        choose(msg.reviewPopWindow, R.id.tv_showall);
        assertEquals("评论回复", text(msg, R.id.tv_review_chooseText));
        List<String> replies = showRows(list, 2);
        assertTrue(replies.toString(), replies.get(0).startsWith("老K|") && replies.get(0).contains("|要多练连招|练熟了确实强。"));
        // Clicking a reply's swipe_context starts the article it belongs to; building that intent
        // into News_Details_Activity checks the article really loads.
        row(list, 0).findViewById(R.id.swipe_context).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("7", intent.getStringExtra("aid"));
        News_Details_Activity article = Robolectric.buildActivity(News_Details_Activity.class, intent).setup().get();
        waitFor(() -> text(article, R.id.id_Title).equals("王者对决新英雄技能解析"));

        msg.findViewById(R.id.rl_review_chooseItem).performClick();
        choose(msg.reviewPopWindow, R.id.tv_showreview);
        List<String> likes = showRows(list, 2);
        assertTrue(likes.toString(), likes.get(0).startsWith("老K|") && likes.get(0).contains("|赞了你的回帖|新赛季的公会系统太期待了！"));
        // The row leaves the list at once, before the delete_notice request is counted; before is
        // read anew each pass so each delete waits for its own request.
        for (int left = 1; left >= 0; left--) {
            int before = server.requests("delete_notice");
            row(list, 0).findViewById(R.id.tv_delete).performClick();
            assertEquals(left, rows(list).size());
            waitFor(() -> server.requests("delete_notice") > before);
        }
        // Refreshing reloads from the server; the empty answer's toast and zero rows show the
        // deletes were stored, not just dropped from the list.
        refresh(list);
        waitFor(() -> "暂时还没有赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(list).size());
    }

    @Test
    public void groupMessagesFilterAndOpenThePost() throws Exception {
        // Four actions on user 3's post and comment 7 join the group messages already there, six
        // in all.
        act(AppConfig.comment_add, "uid", "4", "ctype", "2", "aid", "7", "content", "副本三掉落最多");
        act(AppConfig.comment_add, "uid", "2", "cid", "7", "content", "图很清楚");
        act(AppConfig.comment_add, "uid", "4", "cid", "7", "content", "收藏了");
        act(AppConfig.favor, "uid", "4", "c_id", "7");
        Msg_Activity msg = messages("3", "老K");
        ListView list = list(msg, 1);
        showRows(list, 6);
        // Opening the groups page must keep the six rows already loaded.
        msg.findViewById(R.id.tv_group).performClick();
        List<String> all = showRows(list, 6);
        assertTrue(all.toString(), all.get(5).startsWith("小游|") && all.get(5).contains("|配置截图能再发一下吗？|从零到天梯前百：我的舰队配置心得"));
        // Row 5 is the oldest, a comment by 小游; its click starts the group post by its bid extra.
        row(list, 5).findViewById(R.id.swipe_context).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("3", intent.getStringExtra("bid"));
        Group_Detail_Activity post = Robolectric.buildActivity(Group_Detail_Activity.class, intent).setup().get();
        waitFor(() -> text(post, R.id.id_title).equals("从零到天梯前百：我的舰队配置心得"));

        // Each filter id pairs with the label it sets and a text from the first row it leaves;
        // every filter leaves two rows.
        int[] filters = {R.id.tv_group_showall, R.id.tv_group_showreview, R.id.tv_group_reply};
        String[] names = {"收到的回帖", "回帖的回复", "回帖的赞"};
        String[] first = {"|副本三掉落最多|主力舰升级材料哪里刷", "|补充两张图。", "|赞了你的回帖|补充两张图。"};
        for (int i = 0; i < 3; i++) {
            msg.findViewById(R.id.iv_msggroup_choose).performClick();
            choose(msg.groupPopWindow, filters[i]);
            assertEquals(names[i], text(msg, R.id.tv_group_chooseItemText));
            List<String> shown = showRows(list, 2);
            assertTrue(shown.toString(), shown.get(0).contains(first[i]));
        }
        // The all-replies filter brings back all six rows.
        msg.findViewById(R.id.iv_msggroup_choose).performClick();
        choose(msg.groupPopWindow, R.id.tv_group_allreply_BBsMsg);
        showRows(list, 6);
    }

    @Test
    public void noticesOpenTheOneWithALink() {
        Msg_Activity msg = messages("3", "老K");
        ListView list = list(msg, 2);
        // The list loads in the background, so the two notices are awaited both before and after
        // opening the page.
        showRows(list, 2);
        msg.findViewById(R.id.tv_notice).performClick();
        List<String> shown = showRows(list, 2);
        assertTrue(shown.toString(), shown.get(0).startsWith("服务器将于本周六凌晨二点至四点维护。") && shown.get(1).startsWith("欢迎来到游趣！"));
        // The test expects list position 1 to start nothing and position 2 to start the detail
        // screen with the notice's Url extra.
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        list.performItemClick(null, 2, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.url() + "/notice/1", intent.getStringExtra("Url"));
        Msg_Notice_Detail_Activity detail = Robolectric.buildActivity(Msg_Notice_Detail_Activity.class, intent).setup().get();
        // The detail screen loads that Url into its WebView unchanged.
        assertEquals(server.url() + "/notice/1", shadowOf((WebView) detail.findViewById(R.id.id_webview)).getLastLoadedUrl());
    }

    @Test
    public void eachListRefreshesAndLoadsMoreAtTheEnd() throws Exception {
        String answer = act(AppConfig.comment_add, "uid", "4", "ctype", "1", "aid", "8", "content", "期待开赛");
        // The greedy leading .* makes the group capture the last "id":"digits" in the answer; with
        // no match replaceAll returns the whole answer unchanged.
        String cid = answer.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        // 11 replies to user 4's comment and 12 comments on group post 8 each overflow a page of
        // 10.
        for (int i = 0; i < 11; i++) act(AppConfig.comment_add, "uid", "2", "cid", cid, "content", "同去" + i);
        for (int i = 0; i < 12; i++) act(AppConfig.comment_add, "uid", "3", "ctype", "2", "aid", "8", "content", "试试绕后" + i);
        Msg_Activity msg = messages("4", "风之子");
        ListView reviews = list(msg, 0), groups = list(msg, 1), notices = list(msg, 2);
        showRows(reviews, 10);
        showRows(groups, 10);
        showRows(notices, 2);
        // 10 + 1: the next page brings one more reply; refreshing then drops back to the first 10.
        more(reviews, 11);
        refresh(reviews);
        showRows(reviews, 10);
        msg.findViewById(R.id.tv_group).performClick();
        showRows(groups, 10);
        refresh(groups);
        showRows(groups, 10);
        more(groups, 12);
        // 11 new notices plus the 2 already there give 13: a page of 10, then 3.
        for (int i = 0; i < 11; i++) server.notice("4", "活动奖励已发放" + i);
        msg.findViewById(R.id.tv_notice).performClick();
        showRows(notices, 10);
        refresh(notices);
        showRows(notices, 10);
        more(notices, 13);
    }

    /** Scrolls to the last row: the next page arrives, then at the end '没有更多了...'. */
    private static void more(ListView list, int total) {
        // getCount includes header and footer rows, so count - 1 is the last position; reaching it
        // asks for the next page.
        scroll(list, list.getCount() - 1);
        showRows(list, total);
        // Scrolling back up and resetting the toast keeps an earlier 没有更多了... from ending the
        // wait, so the second scroll to the end must show it anew.
        scroll(list, 0);
        ShadowToast.reset();
        scroll(list, list.getCount() - 1);
        waitFor(() -> "没有更多了...".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Scrolls and lets a frame pass, so the list lays out and reports the scroll. */
    private static void scroll(ListView list, int position) {
        // Robolectric's paused main looper runs posted layout and scroll work only when idled, so
        // time is advanced by 50 ms after moving.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void loggedOutShowsNothingUntilLoginEvent() throws Exception {
        // Posted while nobody is logged in, this group comment is for user 5, who logs in later in
        // the test.
        act(AppConfig.comment_add, "uid", "4", "ctype", "2", "aid", "30", "content", "技能石可以洗");
        Msg_Activity msg = messages(null, null);
        // Logged out, the tab builds no pager, so mViewPager stays null.
        assertNull(msg.mViewPager);
        assertEquals(View.GONE, main.findViewById(R.id.tab_msg_num).getVisibility());
        login("5", "萌新一枚");
        // The tab learns of the login through the LoginEvent on the default EventBus; its pages
        // and badges load after it.
        EventBus.getDefault().post(new LoginEvent("Login Success"));
        assertTrue(showRows(list(msg, 1), 1).get(0).contains("|技能石可以洗|宠物技能怎么洗"));
        showRows(list(msg, 2), 2);
        // The total 3 is the one group message plus the two notices.
        waitFor(() -> texts(main.findViewById(R.id.tab_msg_num)).equals(List.of("3")));
    }
}
