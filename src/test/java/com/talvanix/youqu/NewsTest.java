/*
 * Robolectric tests of article detail, a comment's thread, the picture viewer, search and another
 * user's page, with their logged-out and refused paths, against AppTest's test server. Screens are
 * mostly reached as a user would: an action starts an intent, HomeTest's next gives that intent
 * and open builds the activity from it. Helpers here fill and press the comment box, pull the
 * detail's scroll view up, confirm alert dialogs and count requests on the app's shared Volley
 * queue. Results arrive later, so tests wait on list counts, toasts or request counts before
 * asserting.
 */
package com.talvanix.youqu;

import static com.talvanix.youqu.HomeTest.aids;
import static com.talvanix.youqu.HomeTest.articles;
import static com.talvanix.youqu.HomeTest.clickItem;
import static com.talvanix.youqu.HomeTest.next;
import static com.talvanix.youqu.HomeTest.open;
import static com.talvanix.youqu.HomeTest.row;
import static com.talvanix.youqu.HomeTest.text;
import static com.talvanix.youqu.HomeTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hongdiangame.youqu.R;
import com.talvanix.config.AppConfig;
import com.talvanix.view.webview.MyJavascriptInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The h3000dp qualifier makes the screen 3000dp tall for every test in the class.
 */
@Config(qualifiers = "h3000dp")
public class NewsTest extends AppTest {

    /**
     * Opens the detail screen straight from an intent carrying the article's aid, without going
     * through the feed.
     */
    static Activity article(String aid) {
        return open(News_Details_Activity.class, new Intent().putExtra("aid", aid));
    }

    static Activity fromFeed(String title) {
        // The feed's first page of 10 articles is awaited before looking for the title among them.
        final ListView feed = articles(HomeTest.home(null));
        waitFor(() -> aids(feed).size() == 10);
        clickItem(feed, title);
        // The feed's click starts the detail intent, so opening it from next checks what the feed
        // passes.
        return open(News_Details_Activity.class, next());
    }

    static ListView comments(Activity news) {
        return news.findViewById(R.id.id_comment_list);
    }

    static void send(Activity news, String comment) {
        ((EditText) news.findViewById(R.id.id_Message)).setText(comment);
        news.findViewById(R.id.id_sendmessage).performClick();
    }

    static void pullUp(Activity news) {
        PullToRefreshScrollView pull = news.findViewById(R.id.PullToRefreshScrollView);
        // Scrolling by the height of the scroll view's only child puts it at its end, where the
        // pull of -400 loads more comments.
        pull.getRefreshableView().scrollTo(0, pull.getRefreshableView().getChildAt(0).getHeight());
        HomeTest.pull(pull, -400);
    }

    static void confirm() {
        // Only the latest dialog is pressed, so each delete must be confirmed before the next is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void assertLoginOpened() {
        // A logged-out action must both show this toast and start Login_Activity.
        assertEquals("请先登录！", toast());
        assertEquals(Login_Activity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void anArticleOpensFromTheFeedWithItsTagsBodyRelatedArticlesAndOriginal() {
        final Activity news = fromFeed("星际征途新赛季今日开启");
        final ListView related = news.findViewById(R.id.id_instruction_list);
        // Title and related list come from separate requests, so both are awaited together.
        waitFor(() -> text(news, R.id.id_Title).length() > 0 && related.getAdapter().getCount() == 3);
        assertEquals("星际征途新赛季今日开启，三大玩法全面升级", text(news, R.id.id_Title));
        assertEquals("游趣资讯", text(news, R.id.id_From));
        // The time is shown relative to now, so only its suffix is checked.
        assertTrue(text(news, R.id.id_Time).endsWith("分钟前"));
        assertEquals("[新赛季, 版本更新]", texts(news.findViewById(R.id.Line_Container)).toString());
        WebView body = news.findViewById(R.id.id_DetailWebView);
        // The body reaches the WebView through loadDataWithBaseURL, and the shadow keeps the data
        // last loaded.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("新赛季今日上线"));

        row(related, "开发者访谈").performClick();
        assertEquals("3", next().getStringExtra("aid"));
        // The original article opens outside the app as an ACTION_VIEW intent to its URL.
        news.findViewById(R.id.id_LoadMore).performClick();
        Intent original = next();
        assertEquals(Intent.ACTION_VIEW, original.getAction());
        assertEquals(server.url() + "/article/1", original.getDataString());
    }

    @Test
    public void commentsArePagedAndANewOneRaisesTheFeedsCount() {
        login("5", "萌新一枚");
        final Activity news = fromFeed("星际征途舰船搭配指南");
        final ListView list = comments(news);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // An empty comment is refused with a toast.
        send(news, "");
        assertEquals("请输入评论内容！", toast());
        for (int i = 1; i <= 20; i++) {
            // Each post is followed by a reload of the list by aid; reading before on every pass
            // makes the wait end only after this post's reload.
            final int before = server.requests("list_by_aid");
            send(news, "第" + i + "条评论");
            waitFor(() -> server.requests("list_by_aid") > before && list.getAdapter().getCount() > 0);
        }
        assertEquals("回复成功！", toast());
        // With 21 comments the first page shows the 20 newest, so the older comment moves to the
        // next page.
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertTrue(texts(list).contains("第20条评论"));
        // The home feed's row for this article shows the new total, 1 + 20 = 21.
        assertTrue(texts(articles(HomeOne_Activity.homeOne_ActivityThis)).contains("21评论"));

        pullUp(news);
        waitFor(() -> list.getAdapter().getCount() == 21);
        assertTrue(texts(list).contains("新手表示很有用，收藏了。"));
        // The second pull is made only after the loading text is gone, so it is a fresh load that
        // finds nothing more.
        waitFor(() -> !texts(news.findViewById(R.id.PullToRefreshScrollView)).toString().contains("正在加载"));
        pullUp(news);
        assertEquals("没有更多了...", toast());
    }

    @Test
    public void aCommentIsLikedYourOwnDeletedTheArticleReportedAndSharingAnswersItIsUnavailable() {
        login("5", "萌新一枚");
        final Activity news = article("1");
        final ListView list = comments(news);
        waitFor(() -> list.getAdapter().getCount() == 2 && text(news, R.id.id_Title).length() > 0);
        final View row = row(list, "三大玩法里最喜欢星域争夺。");
        // Another user's comment hides its delete control.
        assertEquals(View.GONE, row.findViewById(R.id.ll_comment_delete).getVisibility());
        row.findViewById(R.id.id_trumb).performClick();
        // The wait reads the thumb count from the row already shown, so the like must update that
        // row.
        waitFor(() -> ((TextView) row.findViewById(R.id.Thumbs)).getText().toString().equals("1"));

        send(news, "我也来说两句");
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Own comments show the delete control, and it asks for confirmation first.
        row(list, "我也来说两句").findViewById(R.id.ll_comment_delete).performClick();
        confirm();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("删除成功", toast());

        news.findViewById(R.id.id_report).performClick();
        waitFor(() -> "举报成功！".equals(toast()));

        news.findViewById(R.id.share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.id_shareToFriendAll).performClick();
        // Sharing to friends answers with a toast that the service is unavailable here.
        assertEquals("此环境不提供微信登录与分享服务", toast());
    }

    @Test
    public void aCommentsThreadShowsItsRepliesAndYourOwnIsDeleted() throws Exception {
        login("1", "小游");
        final ListView list = comments(article("1"));
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Clicking a comment opens its thread, with the replies listed below it.
        row(list, "新赛季的公会系统太期待了！").performClick();
        final Activity thread = open(Bbs_Details_Activity.class, next());
        final ListView replies = thread.findViewById(R.id.id_reply_list);
        waitFor(() -> replies.getAdapter().getCount() == 2);
        assertEquals("新赛季的公会系统太期待了！", text(thread, R.id.id_content));
        assertEquals("阿狸", text(thread, R.id.id_UserName));
        // Only the logged-in user's own replies show the delete control, so 小游 can delete the
        // reply to 阿狸 but not this one.
        assertEquals(View.GONE, row(replies, "好呀，算我一个。").findViewById(R.id.tv_bbsdetail_delete).getVisibility());
        row(replies, "小游回复了阿狸").findViewById(R.id.tv_bbsdetail_delete).performClick();
        confirm();
        waitFor(() -> replies.getAdapter().getCount() == 1);
        assertEquals("删除成功", toast());
        assertTrue(texts(replies).toString().contains("好呀，算我一个。"));

        // Two more replies by user 1 are posted as another client would, then the thread is opened
        // again to load them.
        MsgActivityTest.act(AppConfig.comment_add, "uid", "1", "cid", "1", "content", "周六晚上八点");
        MsgActivityTest.act(AppConfig.comment_add, "uid", "1", "cid", "1", "content", "带上老K");
        final ListView again = open(Bbs_Details_Activity.class, new Intent().putExtra("cid", "1")).findViewById(R.id.id_reply_list);
        waitFor(() -> again.getAdapter().getCount() == 3);
        // Both rows are taken before either delete, so the second delete is pressed on a view
        // bound before the list shrank.
        View first = row(again, "周六晚上八点"), second = row(again, "带上老K");
        first.findViewById(R.id.tv_bbsdetail_delete).performClick();
        confirm();
        second.findViewById(R.id.tv_bbsdetail_delete).performClick();
        confirm();
        waitFor(() -> again.getAdapter().getCount() == 1);
        assertTrue(texts(again).toString().contains("好呀，算我一个。"));
    }

    @Test
    public void picturesOfAnArticleOrACommentArePagedWithTheirCounterAndClose() {
        final WebView body = article("1").findViewById(R.id.id_DetailWebView);
        // The page registers its picture handler as the JavaScript interface imagelistener once
        // loaded, so it is awaited before being called.
        waitFor(() -> shadowOf(body).getJavascriptInterface("imagelistener") != null);
        MyJavascriptInterface images = (MyJavascriptInterface) shadowOf(body).getJavascriptInterface("imagelistener");
        // The query ?w=640 still lets the viewer find the third of three pictures.
        images.openImage(server.url() + "/img/a1_3.png?w=640");
        assertEquals("3/3", text(open(ImageDetail_Activity.class, next()), R.id.very_image_viewpager_text));
        images.openImage(server.url() + "/img/a1_2.png");
        Activity pictures = open(ImageDetail_Activity.class, next());
        assertEquals("2/3", text(pictures, R.id.very_image_viewpager_text));
        ((ViewPager) pictures.findViewById(R.id.very_image_viewpager)).setCurrentItem(2);
        // setCurrentItem counts from 0, so item 2 is the third picture.
        assertEquals("3/3", text(pictures, R.id.very_image_viewpager_text));
        pictures.findViewById(R.id.iv_imagedetail_back).performClick();
        assertTrue(pictures.isFinishing());

        final ListView list = comments(open(Group_Detail_Activity.class, new Intent().putExtra("bid", "3")));
        waitFor(() -> list.getAdapter().getCount() == 2);
        GridView grid = row(list, "补充两张图。").findViewById(R.id.id_selectimage);
        // Position 1 is the second of the comment's two pictures, so the viewer shows 2/2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("2/2", text(open(ImageDetail_Activity.class, next()), R.id.very_image_viewpager_text));
    }

    /** Counts the app's requests whose answer has been handed to the screen. */
    static int[] finished() {
        // A one-element array lets the listener lambda change a count the test also reads.
        final int[] done = {0};
        // The listener sits on the app's shared queue, so it counts requests from every screen
        // that finish after this call.
        MyApplication.getQueue().addRequestFinishedListener(r -> done[0]++);
        return done;
    }

    static long dispatchers() {
        // Each started Volley RequestQueue runs its own NetworkDispatcher threads, so this count
        // rises if a screen makes a new queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void articlesShareTheAppsQueueAndOneNotFoundOffersNoShareNorOriginal() {
        long threads = dispatchers();
        int[] done = finished();
        Activity gone = article("999");
        article("2");
        // No new dispatcher threads means both screens used the app's queue.
        assertEquals(threads, dispatchers());
        // Six finished requests cover both screens' loads, the not-found article included.
        waitFor(() -> done[0] == 6);
        // With article 999 not found, share opens no popup and the original link starts nothing.
        gone.findViewById(R.id.share).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        gone.findViewById(R.id.id_LoadMore).performClick();
        assertNull(next());
    }

    static void search(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.id_keyword)).setText(keyword);
        search.findViewById(R.id.id_search).performClick();
    }

    @Test
    public void searchFindsArticlesLoadsMoreAtTheEndAndKeepsItsHistory() {
        HomeTest.home(null).findViewById(R.id.gosearch).performClick();
        Intent intent = next();
        Activity search = open(Search_Activity.class, intent);
        // A single space counts as empty.
        search(search, " ");
        assertEquals("请输入搜索内容！", toast());
        final ListView results = search.findViewById(R.id.id_result_list);
        search(search, "星际征途");
        waitFor(() -> results.getAdapter().getCount() == 4);
        search(search, "。");
        // The keyword 。 matches more than a page; the first 10 are shown.
        waitFor(() -> results.getAdapter().getCount() == 10);
        // The last row of a page carries the load-more control; the next page adds 3, 13 in all,
        // and a further press finds no more.
        row(results, "跑酷达人新地图试玩体验").findViewById(R.id.loadingmore).performClick();
        waitFor(() -> results.getAdapter().getCount() == 13);
        row(results, "跑酷达人全球排行榜更新").findViewById(R.id.loadingmore).performClick();
        assertEquals("没有更多了...", toast());

        // Opening search again with the same intent shows its history, newest keyword first.
        search = open(Search_Activity.class, intent);
        ListView history = search.findViewById(R.id.id_history_list);
        row(history, "星际征途");
        assertEquals("[。, 星际征途]", texts(history).toString());
        // Picking a history entry runs that search again.
        clickItem(history, "星际征途");
        final ListView found = search.findViewById(R.id.id_result_list);
        waitFor(() -> found.getAdapter().getCount() == 4);
    }

    @Test
    public void aUsersPageFromACommentsPictureListsTheirCommentsGroupsAndPosts() {
        final ListView list = comments(article("1"));
        waitFor(() -> list.getAdapter().getCount() == 2);
        row(list, "三大玩法里最喜欢星域争夺。").findViewById(R.id.id_headimage).performClick();
        final Activity others = open(Activity_Others.class, next());
        final ListView rows = articles(others);
        // The page opens on the comments tab with four rows.
        waitFor(() -> text(others, R.id.id_Name).equals("老K") && rows.getCount() == 4);
        assertEquals("天梯老兵", text(others, R.id.id_summary));
        assertEquals(R.drawable.ico_male,
                shadowOf(((ImageView) others.findViewById(R.id.id_Sex)).getDrawable()).getCreatedFromResId());
        clickItem(rows, "已经补在楼下了。");
        assertEquals("8", next().getStringExtra("cid"));

        // id_btn2 lists groups and id_btn3 posts; each row opens its screen with its own id extra.
        others.findViewById(R.id.id_btn2).performClick();
        waitFor(() -> rows.getCount() == 4);
        clickItem(rows, "剑侠江湖");
        assertEquals("2", next().getStringExtra("g_g_id"));

        others.findViewById(R.id.id_btn3).performClick();
        waitFor(() -> rows.getCount() == 8);
        clickItem(rows, "从零到天梯前百");
        assertEquals("3", next().getStringExtra("bid"));

        // A pull of 400 refreshes the list: it shows one row at once, then refills to 8.
        HomeTest.pull(others.findViewById(R.id.article_list), 400);
        assertEquals(1, rows.getCount());
        waitFor(() -> rows.getCount() == 8);
        int[] done = finished();
        // Two tabs are picked back to back; once both answers are in, the list holds the later
        // tab's groups, not the comments.
        others.findViewById(R.id.id_btn1).performClick();
        others.findViewById(R.id.id_btn2).performClick();
        waitFor(() -> done[0] == 2);
        assertEquals(4, rows.getCount());
        clickItem(rows, "剑侠江湖");
        assertEquals("2", next().getStringExtra("g_g_id"));
    }

    @Test
    public void loggedOutActionsOpenLoginAndRefusalsShowTheServersAnswer() {
        Activity news = article("7");
        final ListView list = comments(news);
        waitFor(() -> list.getAdapter().getCount() == 1);
        send(news, "写点什么");
        // Sending, liking and reporting each lead a logged-out user to login.
        assertLoginOpened();
        row(list, "新英雄的位移太灵活了。").findViewById(R.id.id_trumb).performClick();
        assertLoginOpened();
        news.findViewById(R.id.id_report).performClick();
        assertLoginOpened();

        login("2", "阿狸");
        final Activity mine = article("7");
        mine.findViewById(R.id.id_report).performClick();
        waitFor(() -> "举报成功！".equals(toast()));
        // A second report of the same article is refused by the server, and its message shows as a
        // toast.
        mine.findViewById(R.id.id_report).performClick();
        waitFor(() -> "您已经举报过了".equals(toast()));

        open(Bbs_Details_Activity.class, new Intent().putExtra("cid", "999"));
        // A thread that does not exist shows the server's message as a toast.
        waitFor(() -> "评论不存在".equals(toast()));
    }
}
