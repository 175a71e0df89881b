/*
 * Robolectric tests of the group screens against the seeded StubServer: the group tab of
 * MainActivity, group management, a group's home page, posting, the members list, and a post's
 * detail with replies, pictures, likes, reports, shares and deletion, plus the login prompts shown
 * when logged out. Each test logs in through AppTest.login and builds activities with Robolectric.
 * It then clicks, scrolls or pulls, and uses waitFor to run the main looper until list counts,
 * toasts or texts match. Started activities are not launched on their own: nextIntent takes them
 * off the application's started-activity queue, and some tests build the next screen from that
 * intent themselves.
 */
package com.talvanix.youqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hongdiangame.youqu.R;
import com.talvanix.adapter.Group_Index_Adapter;
import com.talvanix.models.Group_item_Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

import javax.imageio.ImageIO;

import multi_image_selector.MultiImageSelectorActivity;

/** The group jobs. The tests share one seeded stand-in, so each changes only users, groups and posts no other test counts. */
public class GroupJobsTest extends AppTest {

    /**
     * Unwraps the pull-to-refresh wrapper to its inner ListView, whose adapter and positions the
     * tests read.
     */
    private static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /**
     * Takes the next started intent and checks that its class name ends with "." plus cls, so only
     * a whole simple name matches; if nothing was started, the null intent throws a
     * NullPointerException.
     */
    private static Intent nextIntent(String cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().endsWith("." + cls));
        return intent;
    }

    /**
     * After the click, whatever the LocalActivityManager holds as current is returned as the group
     * screen.
     */
    private static Activity groupTab(MainActivity main) {
        main.findViewById(R.id.tab_group).performClick();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * With no children the container itself is returned, so texts gives an empty list; otherwise
     * the group names sit under the first child's first child.
     */
    private static ViewGroup strip(Activity group) {
        ViewGroup rv = (ViewGroup) group.findViewById(R.id.rv_group_hearder);
        return rv.getChildCount() == 0 ? rv : (ViewGroup) ((ViewGroup) rv.getChildAt(0)).getChildAt(0);
    }

    /**
     * Only the latest toast is compared, so an earlier matching toast stops counting once another
     * one is shown.
     */
    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger pulled by dy pixels over the view: down, moves, up. */
    private static void pull(View view, int dy) {
        // All four events share one down time t, and their event times step by 1 ms from it.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The first event lands at the view's centre and the other three land dy pixels lower
            // (a positive dy pulls down, a negative one up), e.g. dy=400 on a view 100 high gives
            // y values 50, 450, 450, 450.
            MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], view.getWidth() / 2f, view.getHeight() / 2f + (i == 0 ? 0 : dy), 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The floating menu that a screen shows in its own PopupWindow field. */
    private static View popup(Activity a) {
        // Reads the private popupWindow field by reflection; if that field is still null,
        // getContentView throws.
        return ((PopupWindow) ReflectionHelpers.getField(a, "popupWindow")).getContentView();
    }

    /**
     * Returns the controller rather than the activity, so tests can later drive pause, stop and
     * focus changes; setup and windowFocusChanged(true) leave the screen resumed and focused.
     */
    private static ActivityController<Group_Home_Activity> home(String ggid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Group_Home_Activity.class).putExtra("g_g_id", ggid);
        return Robolectric.buildActivity(Group_Home_Activity.class, intent).setup().windowFocusChanged(true);
    }

    private static Group_Detail_Activity detail(String bid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Group_Detail_Activity.class).putExtra("bid", bid);
        return Robolectric.buildActivity(Group_Detail_Activity.class, intent).setup().get();
    }

    /**
     * Only Group_item_Model rows count, so header rows are skipped and the result holds post bids
     * in list order.
     */
    private static List<String> bids(ListView list) {
        List<String> bids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Group_item_Model) {
                bids.add(((Group_item_Model) list.getItemAtPosition(i)).getBid());
            }
        }
        return bids;
    }

    /**
     * Asks the adapter for a new row with no view to reuse, so the row shows the adapter's current
     * data rather than what is on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void groupTabShowsMyGroupsAndPostsRefreshesLoadsMoreAndOpensThem() {
        login("1", "小游");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity group = groupTab(main);
        ListView posts = list(group, R.id.group_list);
        // 12 counts the first page together with the list's header rows: position 1 is the strip's
        // header row and position 2 is the first post.
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 12);
        // The strip lists the groups user 1 has joined, in the order the server sends them.
        assertEquals(Arrays.asList("剑侠江湖", "王者对决", "萌宠大作战", "星际征途"), texts(strip(group)));
        String first = ((Group_item_Model) posts.getItemAtPosition(2)).getBid();
        // Scrolling to the bottom asks for the next page; the loop stops once the list cannot
        // scroll further down.
        while (posts.canScrollList(1)) {
            posts.scrollListBy(posts.getHeight());
        }
        // 22 = the earlier 12 rows plus a second page of 10.
        waitFor(() -> posts.getAdapter().getCount() == 22);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the list lays the new rows out before it is scrolled back
        // Returns to the top before pulling down to refresh.
        while (posts.canScrollList(-1)) {
            posts.scrollListBy(-posts.getHeight());
        }
        // A 400 px downward pull refreshes, and the count falls back to 12 because the refresh
        // replaces both pages with the first one.
        pull(group.findViewById(R.id.group_list), 400);
        waitFor(() -> posts.getAdapter().getCount() == 12);
        assertEquals(first, ((Group_item_Model) posts.getItemAtPosition(2)).getBid());
        // The count is already 12, so waiting for at least two more recommend requests is what
        // proves that clicking the tab again reloaded the list.
        final int requests = server.requests("recommend");
        main.findViewById(R.id.tab_group).performClick();
        waitFor(() -> server.requests("recommend") >= requests + 2 && posts.getAdapter().getCount() == 12);
        // Item positions include the header rows, so position 2 is the first post.
        posts.performItemClick(null, 2, 2);
        assertEquals(first, nextIntent("Group_Detail_Activity").getStringExtra("bid"));
        posts.performItemClick(null, 1, 1); // the strip's header row opens nothing
        org.junit.Assert.assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The first strip entry opens that group's home page, passing its id as g_g_id.
        strip(group).getChildAt(0).performClick();
        assertEquals("2", nextIntent("Group_Home_Activity").getStringExtra("g_g_id"));
    }

    @Test
    public void manageGroupsJoinsAndLeavesBothTypesAndBackUpdatesTheStrip() {
        // No login has happened yet in this test: the list still loads, but tapping a row asks for
        // a login and starts Login_Activity.
        Group_Manage_Activity out = Robolectric.buildActivity(Group_Manage_Activity.class).setup().get();
        ListView outRows = (ListView) out.findViewById(R.id.id_addGrouoList);
        waitFor(() -> outRows.getCount() == 2);
        outRows.performItemClick(null, 0, 0);
        assertTrue(toast("请先登录！"));
        nextIntent("Login_Activity");

        login("5", "萌新一枚");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity group = groupTab(main);
        ListView posts = list(group, R.id.group_list);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() > 2);
        assertEquals(Arrays.asList("王者对决", "萌宠大作战"), texts(strip(group)));
        group.findViewById(R.id.showgrouplist).performClick();
        // The intent started by the click is used to build the manage screen, as the system would
        // do.
        Group_Manage_Activity manage = Robolectric.buildActivity(Group_Manage_Activity.class, nextIntent("Group_Manage_Activity")).setup().get();
        ListView rows = (ListView) manage.findViewById(R.id.id_addGrouoList);
        waitFor(() -> rows.getCount() == 2);
        // Tapping row 1 joins that group, confirmed by the success toast.
        rows.performItemClick(null, 1, 1);
        waitFor(() -> toast("加入小组成功!"));
        // id_btn2 switches the list to another set of groups; items here are maps, so the wait
        // reads the first row's name key.
        manage.findViewById(R.id.id_btn2).performClick();
        ReflectionHelpers.callInstanceMethod(rows, "layoutChildren"); // the list lays out before the reply
        waitFor(() -> rows.getAdapter().getCount() == 2 && "王者对决".equals(((Map<?, ?>) rows.getItemAtPosition(0)).get("name")));
        rows.performItemClick(null, 0, 0);
        waitFor(() -> toast("退出小组成功!"));
        // Going back finishes the manage screen, and the group tab then reloads its strip and
        // posts to match: 王者对决 has been left and 剑侠江湖 joined.
        manage.findViewById(R.id.btngoback).performClick();
        assertTrue(manage.isFinishing());
        waitFor(() -> texts(strip(group)).equals(Arrays.asList("剑侠江湖", "萌宠大作战"))
                && bids(posts).equals(Arrays.asList("30", "26", "29", "25")));
        // After logging out, a pass through the manage screen empties the strip while the post
        // list returns to 12 rows.
        MyApplication.getLocalStore().LoginOut();
        group.findViewById(R.id.showgrouplist).performClick();
        Robolectric.buildActivity(Group_Manage_Activity.class, nextIntent("Group_Manage_Activity")).setup().get().findViewById(R.id.btngoback).performClick();
        waitFor(() -> texts(strip(group)).isEmpty() && posts.getAdapter().getCount() == 12);
    }

    @Test
    public void groupHomeShowsHeaderMembersTopAndPostsJoinsLeavesAndSignsInOnce() {
        login("4", "风之子");
        ActivityController<Group_Home_Activity> ctrl = home("1");
        Group_Home_Activity home = ctrl.get();
        ListView posts = (ListView) home.findViewById(R.id.id_Home_List);
        ListView top = (ListView) home.findViewById(R.id.id_ListViewForScrollview);
        GridView heads = (GridView) home.findViewById(R.id.HeadImages);
        // All three lists and the join button must be loaded; the button shows its leave label
        // because user 4 already belongs to group 1.
        waitFor(() -> posts.getAdapter().getCount() == 20 && top.getAdapter() != null && heads.getAdapter() != null
                && text(home, R.id.id_in_group).equals("退出小组"));
        // Only the first four visible texts are checked (name, today's sign-ins, post count,
        // member count), with the double spaces as rendered.
        assertEquals(Arrays.asList("星际征途", "今日签到  2  人", "24  帖子", "4  成员"), texts(home.findViewById(R.id.upHideScrollView)).subList(0, 4));
        assertEquals(2, top.getAdapter().getCount());
        assertEquals(4, heads.getAdapter().getCount());
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) home.findViewById(R.id.id_Group_Home_List);
        // Scrolling the inner scroll view to the end of its content lets the -400 px upward pull
        // load more; 24 = the first 20 plus the group's remaining 4 of 24 posts.
        scroll.getRefreshableView().scrollTo(0, scroll.getRefreshableView().getChildAt(0).getHeight());
        pull(scroll, -400);
        waitFor(() -> posts.getAdapter().getCount() == 24);
        // id_SelectFree narrows the list to 2 posts, the first of which has bid 4.
        home.findViewById(R.id.id_SelectFree).performClick();
        waitFor(() -> posts.getAdapter().getCount() == 2);
        posts.performItemClick(null, 0, 0);
        assertEquals("4", nextIntent("Group_Detail_Activity").getStringExtra("bid"));
        home.findViewById(R.id.id_SelectAll).performClick();
        // The wait also needs the loading text to be gone, so the next load-more starts from an
        // idle list.
        waitFor(() -> posts.getAdapter().getCount() == 20 && texts(scroll).stream().noneMatch(t -> t.startsWith("正在加载")));
        scroll.getRefreshableView().scrollTo(0, scroll.getRefreshableView().getChildAt(0).getHeight());
        pull(scroll, -400);
        waitFor(() -> posts.getAdapter().getCount() == 24);
        home.findViewById(R.id.grouppeople).performClick();
        // The members button passes the group id under the key ggid, not g_g_id.
        assertEquals("1", nextIntent("Group_People_Activity").getStringExtra("ggid"));

        // Leaving and then rejoining flips the label twice, with a toast each time.
        home.findViewById(R.id.id_in_group).performClick();
        waitFor(() -> toast("退出小组成功!") && text(home, R.id.id_in_group).equals("加入小组"));
        home.findViewById(R.id.id_in_group).performClick();
        waitFor(() -> toast("加入小组成功!") && text(home, R.id.id_in_group).equals("退出小组"));
        // Signing in from the floating menu raises today's count from 2 to 3 and marks that menu
        // item as signed.
        popup(home).findViewById(R.id.id_signed).performClick();
        waitFor(() -> toast("签到成功！"));
        assertTrue(texts(popup(home)).contains("已签到"));
        assertEquals("今日签到  3  人", text(home, R.id.id_qiandaoNum));
        PopupWindow menu = ReflectionHelpers.getField(home, "popupWindow");
        synchronized (server) { // the stand-in answers nothing in here: focus changes keep the one signed menu
            ctrl.windowFocusChanged(false).windowFocusChanged(true);
            assertTrue(menu.isShowing() && menu == ReflectionHelpers.getField(home, "popupWindow"));
            assertTrue(texts(popup(home)).contains("已签到"));
        }
        // A new home screen for the same group gets the signed state from the server, so its menu
        // shows it as signed too.
        Group_Home_Activity again = home("1").get();
        waitFor(() -> texts(popup(again)).contains("已签到"));
    }

    @Test
    public void postingAThreadShowsItInTheGroupAndMyPostsOpen() {
        login("2", "阿狸");
        ActivityController<Group_Home_Activity> ctrl = home("3");
        Group_Home_Activity home = ctrl.get();
        ListView posts = (ListView) home.findViewById(R.id.id_Home_List);
        waitFor(() -> posts.getAdapter().getCount() > 0);
        // The post button in the menu passes the group id on to Post_Bbs_Activity.
        popup(home).findViewById(R.id.postbbs).performClick();
        Intent intent = nextIntent("Post_Bbs_Activity");
        assertEquals("3", intent.getStringExtra("g_g_id"));
        // The home screen is paused and stopped as if covered by the post screen, so the later
        // restart and resume bring it back.
        ctrl.pause().stop();
        Post_Bbs_Activity post = Robolectric.buildActivity(Post_Bbs_Activity.class, intent).setup().get();
        ((EditText) post.findViewById(R.id.id_title)).setText("周末五排车队");
        // With only a title filled in, sending is refused with a prompt for the content.
        post.findViewById(R.id.id_send).performClick();
        assertTrue(toast("请输入内容！"));
        ((EditText) post.findViewById(R.id.id_content)).setText("缺一个辅助，来的私信。");
        post.findViewById(R.id.id_send).performClick();
        // A successful send shows the toast and finishes the post screen.
        waitFor(() -> toast("发布成功！"));
        assertTrue(post.isFinishing());
        // Back on the home screen, the new title shows among the post rows.
        ctrl.restart().resume();
        waitFor(() -> texts(posts).contains("周末五排车队"));
        popup(home).findViewById(R.id.mybbs).performClick();
        nextIntent("Mine_BBS");
    }

    /**
     * The 320x200 dp screen keeps the list short, so a scroll reaches its end quickly.
     */
    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void membersListLeadersFirstThenMembersAndOpenAUsersPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Group_People_Activity.class).putExtra("ggid", "1");
        Group_People_Activity people = Robolectric.buildActivity(Group_People_Activity.class, intent).setup().get();
        ListView members = list(people, R.id.article_list);
        people.LoadMore(); // the last row shows before the first page has come
        // 5 counts a header row plus the rows built from the first page; PageIndex staying at 1
        // shows that the early LoadMore call did not move past the first page.
        waitFor(() -> members.getAdapter().getCount() == 5);
        assertEquals(1, people.PageIndex);
        // Clears earlier toasts, so the no-more toast checked below can only come from this
        // scroll.
        ShadowToast.reset();
        List<String> rows = new ArrayList<>();
        // Rows 1 to 4 hold the leaders' section and then the members' section; their visible
        // texts, headings included, are joined into one list.
        for (int i = 1; i < 5; i++) {
            rows.addAll(texts(row(members, i)));
        }
        assertEquals(Arrays.asList("版主/管理员", "小游", "组长", "阿狸", "管理员", "成员（按最新加入排序）", "风之子", "老K"), rows);
        // Scrolling far past the end asks for another page; with none left, the screen shows the
        // no-more toast.
        members.scrollListBy(100000);
        waitFor(() -> toast("没有更多了..."));
        // Row 2 belongs to user 2, and tapping its avatar opens that user's page with the id under
        // UID.
        row(members, 2).findViewById(R.id.id_Image).performClick();
        assertEquals("2", nextIntent("Activity_Others").getStringExtra("UID"));
        ((PullToRefreshListView) people.findViewById(R.id.article_list)).setRefreshing(true); // pulled down
        ReflectionHelpers.callInstanceMethod(members, "layoutChildren"); // the list lays out before the reply
        // A refresh reloads the first page, ending at 5 rows again.
        waitFor(() -> members.getAdapter().getCount() == 5);
    }

    @Test
    public void aRecycledPostRowShowsOnlyItsOwnAvatarAndPicture() {
        // Two posts: the first has an avatar URL and is_video "0", the second an empty avatar URL
        // and is_video "1".
        ArrayList<Group_item_Model> list = new ArrayList<>();
        for (String video : new String[]{"0", "1"}) {
            Group_item_Model post = new Group_item_Model();
            java.util.HashMap<String, String> user = new java.util.HashMap<>();
            user.put("url", video.equals("0") ? server.url() + "/img/head1.png" : "");
            user.put("nickname", "小游");
            post.setUserinfo(user);
            post.setImages(new ArrayList<>(Arrays.asList(server.url() + "/img/pic" + video + ".png")));
            post.setIs_video(video);
            post.setContent("");
            list.add(post);
        }
        Group_Index_Adapter adapter = new Group_Index_Adapter(RuntimeEnvironment.getApplication(), list);
        // Row 1 is built by reusing row 0's view, so any image state left over from row 0 has to
        // be replaced.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(View.GONE, row.findViewById(R.id.id_Image1).getVisibility());
        // With an empty avatar URL, the head image shows the icon_empty drawable instead of row
        // 0's avatar.
        assertEquals(R.drawable.icon_empty, shadowOf(((android.widget.ImageView) row.findViewById(R.id.id_headimage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPostShowsBodyAndCommentsTakesRepliesLikesReportsAndShares() {
        login("3", "老K");
        // The controller is built without setup, so that setup can run inside the lock below.
        ActivityController<Group_Detail_Activity> ctrl = Robolectric.buildActivity(Group_Detail_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Group_Detail_Activity.class).putExtra("bid", "3"));
        Group_Detail_Activity post = ctrl.get();
        synchronized (server) { // the stand-in answers after the block: author and share are not loaded yet
            ctrl.setup();
            post.findViewById(R.id.id_userImage).performClick();
            post.findViewById(R.id.id_share).performClick();
        }
        // Taps made before the author loaded started nothing and created no share popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ReflectionHelpers.<PopupWindow>getField(post, "SharepopupWindow"));
        ListView comments = (ListView) post.findViewById(R.id.id_comment_list);
        // Waits for both the two comments and the title, since the test needs both before
        // checking.
        waitFor(() -> comments.getAdapter().getCount() == 2 && text(post, R.id.id_title).length() > 0);
        assertEquals(Arrays.asList("从零到天梯前百：我的舰队配置心得", "老K", "星际征途小组", "全部2条评论"), Arrays.asList(text(post, R.id.id_title),
                text(post, R.id.id_UserName), text(post, R.id.id_groupname), text(post, R.id.id_comment_size)));
        assertEquals(View.VISIBLE, post.findViewById(R.id.id_jinghua).getVisibility());
        // The body is rendered into the WebView through loadDataWithBaseURL; only a substring of
        // it is checked.
        assertTrue(shadowOf((WebView) post.findViewById(R.id.id_DetailWebView)).getLastLoadDataWithBaseURL().data.contains("附三张截图"));
        // list_by_aid_Text narrows the comment list to one comment.
        post.findViewById(R.id.list_by_aid_Text).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 1);
        assertTrue(texts(row(comments, 0)).contains("补充两张图。"));

        // An empty reply is refused with a prompt for the comment text.
        post.findViewById(R.id.id_sendmessage).performClick();
        assertTrue(toast("请输入评论内容！"));
        ((EditText) post.findViewById(R.id.id_EditText)).setText("第三张图在这里");
        post.findViewById(R.id.id_sendmessage).performClick();
        // Both the reply toast and a second row have to appear; the new reply is the last row.
        waitFor(() -> toast("回复成功！") && comments.getAdapter().getCount() == 2);
        assertTrue(texts(row(comments, 1)).contains("第三张图在这里"));
        View liked = row(comments, 0);
        // The like shows on the very row view that was clicked, with its count reading 2.
        liked.findViewById(R.id.id_trumb).performClick();
        waitFor(() -> ((TextView) liked.findViewById(R.id.Thumbs)).getText().toString().equals("2"));
        post.findViewById(R.id.id_report).performClick();
        waitFor(() -> toast("举报成功！"));
        // Now that the post is loaded, the share popup exists; sharing to friends only shows a
        // toast saying the service is not offered here.
        post.findViewById(R.id.id_share).performClick();
        ((PopupWindow) ReflectionHelpers.getField(post, "SharepopupWindow")).getContentView().findViewById(R.id.id_shareToFriend).performClick();
        assertTrue(toast("此环境不提供微信登录与分享服务"));
        // The group name opens group 1's home page, and the avatar opens the author's page with
        // UID 3.
        post.findViewById(R.id.id_groupname).performClick();
        assertEquals("1", nextIntent("Group_Home_Activity").getStringExtra("g_g_id"));
        post.findViewById(R.id.id_userImage).performClick();
        assertEquals("3", nextIntent("Activity_Others").getStringExtra("UID"));
    }

    @Test
    public void aReplyWithPicturesPicksThemUploadsThemAndShowsThem() throws Exception {
        login("1", "小游");
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserts ten JPEG rows into MediaStore and writes an 8x8 image at each DATA path, so the
        // picker has ten real files.
        for (int i = 0; i < 10; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + i + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Cursor cursor = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            cursor.close();
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Group_Detail_Activity.class).putExtra("bid", "5");
        ActivityController<Group_Detail_Activity> ctrl = Robolectric.buildActivity(Group_Detail_Activity.class, intent).setup();
        Group_Detail_Activity post = ctrl.get();
        ListView comments = (ListView) post.findViewById(R.id.id_comment_list);
        waitFor(() -> comments.getAdapter().getCount() == 1);

        // The add-picture button starts the picker for a result; the test builds the picker from
        // that intent and hands its result back itself.
        post.findViewById(R.id.id_addpic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(post).getNextStartedActivityForResult();
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.id_grid);
        // Ten pictures are tapped, and the tenth is refused with the nine-picture limit toast.
        for (int i = 1; i <= 10; i++) {
            grid.performItemClick(null, i, i);
        }
        assertTrue(toast("最多只能选择9张图片"));
        // Tapping 3 to 9 again unselects them, leaving two picked, so the commit label reads 2 of
        // 9.
        for (int i = 3; i <= 9; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("完成(2/9)", text(picker, R.id.id_commit));
        picker.findViewById(R.id.id_commit).performClick();
        // Delivers the picker's result to the post screen, as onActivityResult would.
        shadowOf(post).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The selection grid shows 3 cells for the two picked pictures.
        assertEquals(3, ((GridView) post.findViewById(R.id.id_selectline).findViewById(R.id.id_selectimage)).getAdapter().getCount());

        ((EditText) post.findViewById(R.id.id_EditText)).setText("配置截图两张");
        post.findViewById(R.id.id_sendmessage).performClick();
        waitFor(() -> toast("回复成功！") && comments.getAdapter().getCount() == 2);
        View reply = row(comments, 1);
        assertTrue(texts(reply).contains("配置截图两张"));
        // The reply row shows both uploaded pictures.
        assertEquals(2, ((GridView) reply.findViewById(R.id.id_selectimage)).getAdapter().getCount());

        // the next reply has no pictures and carries none
        send(post, "没有图", () -> toast("回复成功！") && comments.getAdapter().getCount() == 3);
        // Row 2 is the reply without pictures; its empty grid shows that the earlier selection was
        // cleared after sending.
        assertEquals(0, ((GridView) row(comments, 2).findViewById(R.id.id_selectimage)).getAdapter().getCount());

        // Back during an upload cancels what is left of it; the next reply with pictures still uploads and sends them
        IntFunction<List<String>> pick = n -> { // picks the first n pictures for the reply
            post.findViewById(R.id.id_addpic).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(post).getNextStartedActivityForResult();
            MultiImageSelectorActivity chooser = Robolectric.buildActivity(MultiImageSelectorActivity.class, asked.intent).setup().get();
            for (int i = 1; i <= n; i++) {
                ((GridView) chooser.findViewById(R.id.id_grid)).performItemClick(null, i, i);
            }
            chooser.findViewById(R.id.id_commit).performClick();
            shadowOf(post).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
            // Returns the picked file paths from the picker's select_result extra, which lets the
            // last step delete one.
            return shadowOf(chooser).getResultIntent().getStringArrayListExtra("select_result");
        };
        pick.apply(2);
        ((EditText) post.findViewById(R.id.id_EditText)).setText("传图时按了返回");
        post.findViewById(R.id.id_sendmessage).performClick();
        // The progress dialog is read from its field; running one task at a time stops as soon as
        // it shows, before the upload can finish.
        ProgressDialog uploading = ReflectionHelpers.getField(post, "progressDialog");
        long end = System.currentTimeMillis() + 15000;
        while (!uploading.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        assertTrue(uploading.isShowing());
        // Pressing back while the dialog shows cancels whatever is left of the upload.
        post.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 150; i++) { // whatever of that try was under way ends
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A new pick and send must still succeed and show both pictures on the last row.
        pick.apply(2);
        send(post, "再传两张", () -> toast("回复成功！") && comments.getAdapter().getCount() > 3
                && texts(row(comments, comments.getAdapter().getCount() - 1)).contains("再传两张"));
        assertEquals(2, ((GridView) row(comments, comments.getAdapter().getCount() - 1).findViewById(R.id.id_selectimage)).getAdapter().getCount());

        // 21 replies are two pages; after returning to the post, more still loads the second
        for (int i = comments.getAdapter().getCount() + 1; i <= 21; i++) {
            // A page holds 20 rows, so the count waited for is capped there, e.g. reply 21 still
            // shows 20 rows.
            final int rows = Math.min(i, 20);
            send(post, "第" + i + "楼", () -> toast("回复成功！") && comments.getAdapter().getCount() == rows);
        }
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) post.findViewById(R.id.PullToRefreshScrollView);
        // Each round loads more at the bottom to show the 21st reply, then stop and restart reload
        // only the first 20, so load-more is checked again after a reload.
        for (int round = 0; round < 2; round++) {
            scroll.getRefreshableView().scrollTo(0, scroll.getRefreshableView().getChildAt(0).getHeight());
            pull(scroll, -400);
            waitFor(() -> comments.getAdapter().getCount() == 21 && texts(scroll).stream().noneMatch(t -> t.startsWith("正在加载")));
            ctrl.pause().stop().restart().resume();
            waitFor(() -> comments.getAdapter().getCount() == 20);
        }

        // a picked picture that is gone before sending fails to upload, and says so
        new File(pick.apply(1).get(0)).delete();
        send(post, "图没了", () -> toast("图片上传失败，请重试！"));
    }

    /** Sends a reply and waits for a new toast and the condition. */
    private static void send(Group_Detail_Activity post, String text, BooleanSupplier done) {
        // Counting toasts before sending makes a toast with the same text as an earlier one still
        // count as new.
        int shown = ShadowToast.shownToastCount();
        ((EditText) post.findViewById(R.id.id_EditText)).setText(text);
        post.findViewById(R.id.id_sendmessage).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown && done.getAsBoolean());
    }

    @Test
    public void loggedOutActionsAskForALogin() {
        // No login here: each menu action asks for a login and starts Login_Activity.
        Group_Home_Activity home = home("2").get();
        for (int id : new int[]{R.id.postbbs, R.id.id_signed, R.id.mybbs}) {
            popup(home).findViewById(id).performClick();
            assertTrue(toast("请先登录！"));
            nextIntent("Login_Activity");
        }
        Group_Detail_Activity post = detail("26");
        waitFor(() -> text(post, R.id.id_title).length() > 0);
        // The more button stays hidden for a logged-out viewer, and both replying and reporting
        // ask for a login even with text entered.
        assertEquals(View.GONE, post.findViewById(R.id.ll_showmore).getVisibility());
        ((EditText) post.findViewById(R.id.id_EditText)).setText("路过");
        for (int id : new int[]{R.id.id_sendmessage, R.id.id_report}) {
            post.findViewById(id).performClick();
            assertTrue(toast("请先登录！"));
            nextIntent("Login_Activity");
        }
    }

    @Test
    public void onlyOwnPostsCanBeDeletedAndRefusalsShowTheServersMessage() {
        login("3", "老K");
        Group_Detail_Activity other = detail("13");
        waitFor(() -> text(other, R.id.id_title).length() > 0);
        // Post 13 is not user 3's, so the more button, and the delete inside it, stays hidden.
        assertEquals(View.GONE, other.findViewById(R.id.ll_showmore).getVisibility());
        other.findViewById(R.id.id_report).performClick();
        waitFor(() -> toast("举报成功！"));
        // A second report of the same post is refused with the server's message.
        other.findViewById(R.id.id_report).performClick();
        waitFor(() -> toast("您已经举报过了"));

        login("2", "阿狸");
        HomeOne_Activity.userLocalStore = null; // the Home tab never ran in this process
        Group_Detail_Activity own = detail("27");
        // User 2 owns post 27, so the more button appears once the post has loaded.
        waitFor(() -> own.findViewById(R.id.ll_showmore).getVisibility() == View.VISIBLE);
        own.findViewById(R.id.ll_showmore).performClick();
        // Delete asks for confirmation; the positive button deletes the post, finishes the screen
        // and shows a toast.
        popup(own).findViewById(R.id.tv_bottom_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> own.isFinishing() && toast("删除成功"));
        // Reopening the deleted post shows the server's not-found message and finishes the screen.
        Group_Detail_Activity gone = detail("27");
        waitFor(() -> toast("帖子不存在或已删除"));
        assertTrue(gone.isFinishing());

        Post_Bbs_Activity post = Robolectric.buildActivity(Post_Bbs_Activity.class,
                new Intent().putExtra("g_g_id", "4")).setup().get();
        ((EditText) post.findViewById(R.id.id_title)).setText("求组队");
        ((EditText) post.findViewById(R.id.id_content)).setText("来人");
        // The server refuses a post to group 4 for this user, its message is shown as a toast, and
        // the screen stays open.
        post.findViewById(R.id.id_send).performClick();
        waitFor(() -> toast("请先加入小组"));
        assertTrue(!post.isFinishing());
    }
}
