package com.talvanix.youqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hongdiangame.youqu.R;
import com.talvanix.view.webview.MyJavascriptInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "h3000dp")
public class NewsTest extends AppTest {

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Activity open(Class<? extends Activity> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Activity article(String aid) {
        return open(News_Details_Activity.class, new Intent().putExtra("aid", aid));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of the list whose texts hold the text. */
    static View row(ListView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        fail(text + " is not in " + texts(list));
        return null;
    }

    static ListView comments(Activity news) {
        return news.findViewById(R.id.id_comment_list);
    }

    static void send(Activity news, String comment) {
        ((EditText) news.findViewById(R.id.id_Message)).setText(comment);
        news.findViewById(R.id.id_sendmessage).performClick();
    }

    /** Scrolls the article to its end and pulls up there. */
    static void pullUp(Activity news) {
        PullToRefreshScrollView pull = news.findViewById(R.id.PullToRefreshScrollView);
        pull.getRefreshableView().scrollTo(0, pull.getRefreshableView().getChildAt(0).getHeight());
        HomeTest.pull(pull, -400);
    }

    @Test
    public void anArticleOpensFromTheFeedWithItsTagsBodyRelatedArticlesAndOriginal() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView feed = HomeTest.articles(main.getLocalActivityManager().getCurrentActivity());
        waitFor(() -> HomeTest.aids(feed).size() == 10);
        HomeTest.clickItem(feed, "星际征途新赛季今日开启");
        final Activity news = open(News_Details_Activity.class, next());
        final ListView related = news.findViewById(R.id.id_instruction_list);
        waitFor(() -> text(news, R.id.id_Title).length() > 0 && related.getAdapter().getCount() == 3);
        assertEquals("星际征途新赛季今日开启，三大玩法全面升级", text(news, R.id.id_Title));
        assertEquals("游趣资讯", text(news, R.id.id_From));
        assertTrue(text(news, R.id.id_Time).endsWith("分钟前"));
        assertEquals("[新赛季, 版本更新]", texts(news.findViewById(R.id.Line_Container)).toString());
        WebView body = news.findViewById(R.id.id_DetailWebView);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("新赛季今日上线"));

        row(related, "开发者访谈").performClick();
        assertEquals("3", next().getStringExtra("aid"));
        news.findViewById(R.id.id_LoadMore).performClick();
        Intent original = next();
        assertEquals(Intent.ACTION_VIEW, original.getAction());
        assertEquals(server.url() + "/article/1", original.getDataString());
    }

    @Test
    public void commentsArePagedAndANewOneRaisesTheFeedsCount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView feed = HomeTest.articles(main.getLocalActivityManager().getCurrentActivity());
        waitFor(() -> HomeTest.aids(feed).size() == 10);
        HomeTest.clickItem(feed, "星际征途舰船搭配指南");
        login("5", "萌新一枚");
        final Activity news = open(News_Details_Activity.class, next());
        final ListView list = comments(news);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(list).contains("新手表示很有用，收藏了。"));
        send(news, "");
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i <= 20; i++) {
            final int before = server.requests("list_by_aid");
            send(news, "第" + i + "条评论");
            waitFor(() -> server.requests("list_by_aid") > before && list.getAdapter().getCount() > 0);
        }
        assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertTrue(texts(list).contains("第20条评论"));
        assertTrue(texts(HomeTest.articles(main.getLocalActivityManager().getCurrentActivity())).contains("21评论"));

        final int before = server.requests("list_by_aid");
        pullUp(news);
        waitFor(() -> server.requests("list_by_aid") > before);
        waitFor(() -> list.getAdapter().getCount() == 21);
        assertTrue(texts(list).contains("新手表示很有用，收藏了。"));
        waitFor(() -> !texts(news.findViewById(R.id.PullToRefreshScrollView)).toString().contains("正在加载"));
        pullUp(news);
        assertEquals("没有更多了...", ShadowToast.getTextOfLatestToast());
    }

    static View thumbs(View row) {
        return row.findViewById(R.id.id_trumb);
    }

    @Test
    public void aCommentIsLikedYourOwnDeletedTheArticleReportedAndSharingAnswersItIsUnavailable() {
        login("5", "萌新一枚");
        final Activity news = article("1");
        final ListView list = comments(news);
        waitFor(() -> list.getAdapter().getCount() == 2 && text(news, R.id.id_Title).length() > 0);
        final View row = row(list, "三大玩法里最喜欢星域争夺。");
        assertEquals(View.GONE, row.findViewById(R.id.ll_comment_delete).getVisibility());
        thumbs(row).performClick();
        waitFor(() -> ((TextView) row.findViewById(R.id.Thumbs)).getText().toString().equals("1"));

        send(news, "我也来说两句");
        waitFor(() -> list.getAdapter().getCount() == 3);
        row(list, "我也来说两句").findViewById(R.id.ll_comment_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        news.findViewById(R.id.id_report).performClick();
        waitFor(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));

        news.findViewById(R.id.share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.id_shareToFriendAll).performClick();
        assertEquals("此环境不提供微信登录与分享服务", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentsThreadShowsItsRepliesAndYourOwnIsDeleted() {
        login("1", "小游");
        final Activity news = article("1");
        final ListView list = comments(news);
        waitFor(() -> list.getAdapter().getCount() == 2);
        row(list, "新赛季的公会系统太期待了！").performClick();
        final Activity thread = open(Bbs_Details_Activity.class, next());
        final ListView replies = thread.findViewById(R.id.id_reply_list);
        waitFor(() -> replies.getAdapter().getCount() == 2);
        assertEquals("新赛季的公会系统太期待了！", text(thread, R.id.id_content));
        assertEquals("阿狸", text(thread, R.id.id_UserName));
        View other = row(replies, "好呀，算我一个。");
        assertEquals(View.GONE, other.findViewById(R.id.tv_bbsdetail_delete).getVisibility());
        row(replies, "小游回复了阿狸").findViewById(R.id.tv_bbsdetail_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> replies.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(replies).toString().contains("好呀，算我一个。"));
    }

    @Test
    public void picturesOfAnArticleOrACommentArePagedWithTheirCounterAndClose() {
        final Activity news = article("1");
        final WebView body = news.findViewById(R.id.id_DetailWebView);
        waitFor(() -> shadowOf(body).getJavascriptInterface("imagelistener") != null);
        ((MyJavascriptInterface) shadowOf(body).getJavascriptInterface("imagelistener")).openImage(server.url() + "/img/a1_2.png");
        Activity pictures = open(ImageDetail_Activity.class, next());
        assertEquals("2/3", text(pictures, R.id.very_image_viewpager_text));
        ((ViewPager) pictures.findViewById(R.id.very_image_viewpager)).setCurrentItem(2);
        assertEquals("3/3", text(pictures, R.id.very_image_viewpager_text));
        pictures.findViewById(R.id.iv_imagedetail_back).performClick();
        assertTrue(pictures.isFinishing());

        Activity post = open(Group_Detail_Activity.class, new Intent().putExtra("bid", "3"));
        final ListView list = comments(post);
        waitFor(() -> list.getAdapter().getCount() == 2);
        GridView grid = row(list, "补充两张图。").findViewById(R.id.id_selectimage);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        pictures = open(ImageDetail_Activity.class, next());
        assertEquals("2/2", text(pictures, R.id.very_image_viewpager_text));
    }

    static void search(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.id_keyword)).setText(keyword);
        search.findViewById(R.id.id_search).performClick();
    }

    @Test
    public void searchFindsArticlesLoadsMoreAtTheEndAndKeepsItsHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.gosearch).performClick();
        Intent intent = next();
        Activity search = open(Search_Activity.class, intent);
        search(search, " ");
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
        final ListView results = search.findViewById(R.id.id_result_list);
        search(search, "星际征途");
        waitFor(() -> results.getAdapter().getCount() == 4);
        search(search, "。");
        waitFor(() -> results.getAdapter().getCount() == 10);
        row(results, "跑酷达人新地图试玩体验").findViewById(R.id.loadingmore).performClick();
        waitFor(() -> results.getAdapter().getCount() == 13);
        row(results, "跑酷达人全球排行榜更新").findViewById(R.id.loadingmore).performClick();
        assertEquals("没有更多了...", ShadowToast.getTextOfLatestToast());
        HomeTest.clickItem(results, "龙之谷传说怀旧服开放预约");
        assertEquals("11", next().getStringExtra("aid"));

        search = open(Search_Activity.class, intent);
        ListView history = search.findViewById(R.id.id_history_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[。, 星际征途]", texts(history).toString());
        HomeTest.clickItem(history, "星际征途");
        final ListView found = search.findViewById(R.id.id_result_list);
        waitFor(() -> found.getAdapter().getCount() == 4);
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void aUsersPageFromACommentsPictureListsTheirCommentsGroupsAndPosts() {
        Activity news = article("1");
        final ListView list = comments(news);
        waitFor(() -> list.getAdapter().getCount() == 2);
        row(list, "三大玩法里最喜欢星域争夺。").findViewById(R.id.id_headimage).performClick();
        final Activity others = open(Activity_Others.class, next());
        final ListView rows = ((PullToRefreshListView) others.findViewById(R.id.article_list)).getRefreshableView();
        waitFor(() -> text(others, R.id.id_Name).equals("老K") && rows(rows) == 3);
        assertEquals("天梯老兵", text(others, R.id.id_summary));
        assertEquals(R.drawable.ico_male,
                shadowOf(((ImageView) others.findViewById(R.id.id_Sex)).getDrawable()).getCreatedFromResId());
        HomeTest.clickItem(rows, "已经补在楼下了。");
        assertEquals("8", next().getStringExtra("cid"));

        others.findViewById(R.id.id_btn2).performClick();
        waitFor(() -> rows(rows) == 3);
        HomeTest.clickItem(rows, "剑侠江湖");
        assertEquals("2", next().getStringExtra("g_g_id"));

        others.findViewById(R.id.id_btn3).performClick();
        waitFor(() -> rows(rows) == 7);
        HomeTest.clickItem(rows, "从零到天梯前百");
        assertEquals("3", next().getStringExtra("bid"));
    }

    static void assertLoginOpened() {
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(Login_Activity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void loggedOutActionsOpenLoginAndRepeatedOrUnknownOnesGetTheServersAnswer() {
        Activity news = article("7");
        ListView list = comments(news);
        waitFor(() -> list.getAdapter().getCount() == 1);
        send(news, "写点什么");
        assertLoginOpened();
        thumbs(row(list, "新英雄的位移太灵活了。")).performClick();
        assertLoginOpened();
        news.findViewById(R.id.id_report).performClick();
        assertLoginOpened();

        login("2", "阿狸");
        final Activity mine = article("7");
        final ListView comments = comments(mine);
        waitFor(() -> comments.getAdapter().getCount() == 1);
        final TextView count = row(comments, "新英雄的位移太灵活了。").findViewById(R.id.Thumbs);
        final int likes = server.requests("favor");
        thumbs(row(comments, "新英雄的位移太灵活了。")).performClick();
        thumbs(row(comments, "新英雄的位移太灵活了。")).performClick();
        waitFor(() -> server.requests("favor") == likes + 2 && count.getText().toString().equals("1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", count.getText().toString());
        mine.findViewById(R.id.id_report).performClick();
        waitFor(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
        mine.findViewById(R.id.id_report).performClick();
        waitFor(() -> "您已经举报过了".equals(ShadowToast.getTextOfLatestToast()));

        open(Bbs_Details_Activity.class, new Intent().putExtra("cid", "999"));
        waitFor(() -> "评论不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
