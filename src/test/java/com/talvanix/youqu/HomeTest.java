/*
 * Robolectric tests of the two home feeds that MainActivity hosts as child activities:
 * HomeOne_Activity by default, and HomeTwo_Activity when the intent carries "home" set to "two".
 * Helpers open MainActivity and reach the current child through its LocalActivityManager. Other
 * helpers read article ids from the pull-to-refresh list, fake a drag gesture, and find or click
 * rows by their text. Each reload is checked by taking server.requests just before the action and
 * waiting for it to grow, so the wait cannot pass on an earlier request. Tests that need a user
 * call login and then open a new home, because the popup and the feed are built when home is
 * created.
 */
package com.talvanix.youqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;
import com.talvanix.adapter.HomeOneAdapter;
import com.talvanix.models.Home_ArticleModel;
import com.talvanix.models.Home_Images;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntSupplier;

/**
 * A tall screen lets the list lay out more rows as children, and the checks that walk
 * getChildCount only see rows that are laid out.
 */
@Config(qualifiers = "h1600dp")
public class HomeTest extends AppTest {

    /**
     * Unwraps the pull-to-refresh wrapper to its inner ListView; that list's adapter counts header
     * rows as well as articles.
     */
    static ListView articles(Activity home) {
        return ((PullToRefreshListView) home.findViewById(R.id.article_list)).getRefreshableView();
    }

    static Activity home(Intent intent) {
        // The intent may be null for the default home; MainActivity's current child activity is
        // the home screen that the intent chose.
        return open(MainActivity.class, intent).getLocalActivityManager().getCurrentActivity();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent next() {
        // Takes the next recorded start intent off the shadow application's queue, or null if none
        // is queued; tests clear the queue before a click so this returns the intent from that
        // click.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts after the header rows so only articles are read; every item from there on must be a
     * Home_ArticleModel or the cast throws. For example, with one header and an adapter count of
     * 11, i runs from 1 to 10 and gives 10 ids.
     */
    static List<String> aids(ListView list) {
        List<String> aids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            aids.add(((Home_ArticleModel) list.getAdapter().getItem(i)).getAid());
        }
        return aids;
    }

    /**
     * Fakes one downward drag at x=100: down at y=300, two moves, then up where the last move
     * ended, 10 ms apart. With dy=400 the y values are 300, 500, 700, 700.
     */
    static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {300, 300 + dy / 2, 300 + dy, 300 + dy};
        for (int i = 0; i < 4; i++) {
            // Every event shares downTime t, so the four events form a single gesture for the view
            // that receives them.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void feedShowsItsTemplatesRefreshesOnPullAndLoadsMoreAtTheEnd() {
        MainActivity main = open(MainActivity.class, null);
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        final ListView list = articles(home);
        // The first page of the feed holds ten articles; the wait covers the asynchronous load.
        waitFor(() -> aids(list).size() == 10);
        // Idling the main looper lets the list lay out its rows before their children are read.
        shadowOf(Looper.getMainLooper()).idle();
        Set<Integer> shown = new HashSet<>();
        // Child 0 is skipped as the header. Each row must contain all four ids, because
        // findViewById would return null and the getVisibility call would throw.
        for (int i = 1; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.tpl_morepic, R.id.tpl_onepic, R.id.tpl_nopic, R.id.id_headLine}) {
                if (list.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE) shown.add(id);
            }
        }
        // Four different ids seen means the three picture templates and the headline each show up
        // in at least one row.
        assertEquals(4, shown.size());
        assertEquals("王者对决", ((TextView) row(list, "热门游戏").findViewById(R.id.hotgametitle4)).getText().toString());

        // The count is taken before the pull, so the wait below needs a new request and not one
        // that was already made.
        final int before = server.requests("HomeArticle");
        pull(home.findViewById(R.id.article_list), 400);
        waitFor(() -> server.requests("HomeArticle") > before && aids(list).size() == 10);
        final int now = server.requests("HomeArticle");
        // Tapping the home tab while home is showing must also fetch the feed again.
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> server.requests("HomeArticle") > now && aids(list).size() == 10);
        // Clearing the queue makes next() return the intent from this click and not one left over
        // from earlier starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickItem(list, "星际征途新赛季");
        // The chosen article carries three pictures, and they are passed to the next screen in the
        // imageList extra.
        assertEquals(3, next().getStringArrayListExtra("imageList").size());

        // The handler and page counter are passed as a method reference and a lambda, so loadMore
        // works for both home activities.
        loadMore(list, ((HomeOne_Activity) home)::HomeLoadMore, () -> ((HomeOne_Activity) home).PageIndex);
    }

    /** The bar on the last row is tapped and, before page 2 arrives, the last row comes into view: one page 2 is
     *  loaded. Asking past the last page leaves the count on page 2. */
    static void loadMore(ListView list, Runnable lastRowShown, IntSupplier page) {
        // The last child is the row that holds the load-more bar; tapping it starts the request
        // for page 2.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.loadingmore).performClick();
        // Calling the handler again while page 2 is still in flight must not move the page on to
        // 3.
        lastRowShown.run();
        assertEquals(2, page.getAsInt());
        waitFor(() -> aids(list).size() > 10);
        // Fourteen distinct ids means 10 from page 1 and 4 new ones; the set would shrink if page
        // 2 repeated ids from page 1.
        assertEquals(14, new HashSet<>(aids(list)).size());
        // The count taken here lets the next wait prove that the request past the last page was
        // really sent before the page is checked.
        final int asked = server.requests("HomeArticle");
        lastRowShown.run();
        waitFor(() -> server.requests("HomeArticle") > asked);
        waitFor(() -> page.getAsInt() == 2);
    }

    @Test
    public void aGifRowShowsItsPicture() {
        // A minimal row built by hand: the tpl_gif template, numeric text for comment and time,
        // and one image served by the test server.
        Home_ArticleModel gif = new Home_ArticleModel();
        gif.setI_show_tpl("tpl_gif");
        gif.setComment("0");
        gif.setCtime("0");
        Home_Images image = new Home_Images();
        image.setZ_image(server.url() + "/img/a1_1.png");
        gif.setImageArray(new ArrayList<>(List.of(image)));
        Context app = RuntimeEnvironment.getApplication();
        // A FrameLayout is passed as the parent so the inflated row gets layout params; the
        // adapter is given one item, at position 0.
        View row = new HomeOneAdapter(app, R.layout.home_article_item, new ArrayList<>(List.of(gif))).getView(0, null, new FrameLayout(app));
        // A non-null drawable shows that the adapter loaded the URL into the picture view.
        assertNotNull(((ImageView) row.findViewById(R.id.tpl_gif_pic)).getDrawable());
    }

    @Test
    public void aCommentCountsOnceAfterTheHomeWasCovered() {
        // Runs once for each home: an empty intent gives the first home and "home" set to "two"
        // gives the second.
        for (Intent intent : new Intent[]{new Intent(), new Intent().putExtra("home", "two")}) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
            final ListView list = articles(main.get().getLocalActivityManager().getCurrentActivity());
            waitFor(() -> aids(list).size() == 10);
            // Stops and restarts the host, as when another screen covers home and then closes.
            main.pause().stop().restart().start().resume();
            // Position 1 is read as the first article after the header row.
            Home_ArticleModel first = (Home_ArticleModel) list.getAdapter().getItem(1);
            int count = Integer.parseInt(first.getComment());
            // The broadcast names the article by its aid in the "position" extra. After idling,
            // the count must go up by exactly one, so a receiver that counted twice would fail the
            // check.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.RefushIndex").putExtra("position", first.getAid()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(count + 1, Integer.parseInt(first.getComment()));
        }
    }

    /**
     * Idles first so rows are laid out, then matches text anywhere inside a child. Only laid-out
     * children are searched, so rows that are off screen are not found. On failure the error lists
     * every text in the list.
     */
    static View row(AdapterView<?> list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).toString().contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " is not in " + texts(list));
    }

    static void clickItem(AdapterView<?> list, String text) {
        View row = row(list, text);
        // The position comes from the view, so any header offset is already included in it.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens the game selector popup and returns its list. The popup must already be showing after
     * the click, and the list fills later, so callers wait on its texts.
     */
    static ListView popupGames(Activity home) {
        home.findViewById(R.id.selectmygame).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return popup.getContentView().findViewById(R.id.id_My_Game_List);
    }

    @Test
    public void pickingAGameReloadsTheFeedOrRestartsWithThatGame() {
        // Logged out, the popup offers a single entry, and picking it reloads the feed in the same
        // home.
        Activity home = home(null);
        final ListView list = articles(home);
        waitFor(() -> aids(list).size() == 10);
        final ListView games = popupGames(home);
        waitFor(() -> texts(games).size() == 1);
        assertEquals("[精选]", texts(games).toString());
        final int before = server.requests("HomeArticle");
        clickItem(games, "精选");
        waitFor(() -> server.requests("HomeArticle") > before && aids(list).size() == 10);

        login("1", "小游");
        // After login a new home is opened so that the popup lists the user's saved games.
        home = home(null);
        final ListView mine = popupGames(home);
        waitFor(() -> texts(mine).size() == 3);
        assertEquals("[精选, 星际征途, 王者对决]", texts(mine).toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickItem(mine, "王者对决");
        // Picking a game other than the first entry closes this home and starts another one;
        // home(next()) builds it from that start intent.
        assertTrue(home.isFinishing());
        final Activity next = home(next());
        final ListView picked = articles(next);
        waitFor(() -> text(next, R.id.id_title).equals("王者对决") && !aids(picked).isEmpty());
        // The feed for the picked game contains only articles 7 and 8.
        assertEquals("[7, 8]", aids(picked).toString());
    }

    /**
     * Finds the tile whose text contains the game's name and taps its select button, which flips
     * whether that game is chosen.
     */
    static void toggle(GridView grid, String game) {
        row(grid, game).findViewById(R.id.id_GameSelect).performClick();
    }

    @Test
    public void favouriteGamesAreSavedAndThenShownInThePopup() {
        Activity home = home(null);
        // getRootView climbs from the popup list to the root of the popup content, where the
        // button that opens the favourites screen sits.
        popupGames(home).getRootView().findViewById(R.id.mygame).performClick();
        Activity fav = open(Game_FavList_Activity.class, next());
        final GridView online = fav.findViewById(R.id.id_OnlineGame);
        waitFor(() -> online.getChildCount() == 3);
        // Logged out, pressing complete opens the login screen and nothing is saved.
        fav.findViewById(R.id.btn_complete).performClick();
        NewsTest.assertLoginOpened();

        login("1", "小游");
        home = home(null);
        final ListView games = popupGames(home);
        waitFor(() -> texts(games).size() == 3);
        games.getRootView().findViewById(R.id.mygame).performClick();
        final Activity mine = open(Game_FavList_Activity.class, next());
        final GridView online2 = mine.findViewById(R.id.id_OnlineGame), mobile = mine.findViewById(R.id.id_MobileGame);
        // Waits for both grids to show their three games before any tile is tapped.
        mine.findViewById(R.id.showmygroup).performClick();
        waitFor(() -> online2.getChildCount() == 3 && mobile.getChildCount() == 3);
        // The saved list held two games. One online game is deselected and one mobile game is
        // selected, so the list should become the remaining game plus the new one.
        toggle(online2, "星际征途");
        toggle(mobile, "萌宠大作战");
        mine.findViewById(R.id.btn_complete).performClick();
        waitFor(mine::isFinishing);
        assertEquals("添加成功！", toast());
        // The same home instance opens its popup again and shows the saved choice once the
        // favourites screen has finished.
        final ListView saved = popupGames(home);
        waitFor(() -> texts(saved).size() == 3);
        assertEquals("[精选, 王者对决, 萌宠大作战]", texts(saved).toString());
    }

    @Test
    public void secondHomeShowsAGamesColumnsAndArticlesAndLoadsMore() {
        // A logged-in user opens the second home for game ID 1.
        login("1", "小游");
        MainActivity main = open(MainActivity.class, new Intent().putExtra("home", "two").putExtra("ID", "1"));
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        final ListView list = articles(home);
        final LinearLayout columns = home.findViewById(R.id.mRadioGroup_content);
        // That game has four articles and six column tabs; both are loaded asynchronously.
        waitFor(() -> aids(list).size() == 4 && columns.getChildCount() == 6);
        assertEquals("[全部, 新闻, 攻略, 视频, 图片, 活动]", texts(columns).toString());
        // Here the second home's reload is counted under article_list, not HomeArticle.
        final int before = server.requests("article_list");
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> server.requests("article_list") > before && aids(list).size() == 4);
        assertEquals("[1, 2, 3, 4]", aids(list).toString());
        // Child 2 is a column tab; tapping it filters the feed down to the single article with id
        // 2.
        columns.getChildAt(2).performClick();
        waitFor(() -> aids(list).size() == 1);
        assertEquals("[2]", aids(list).toString());

        // The first popup entry switches this home to the mixed feed of ten articles, which pages
        // like the first home.
        clickItem(popupGames(home), "精选");
        waitFor(() -> aids(list).size() == 10);
        loadMore(list, ((HomeTwo_Activity) home)::HomeLoadMore, () -> ((HomeTwo_Activity) home).PageIndex);
        // The column bar is hidden on the mixed feed and shown again once one game is picked,
        // while the top line stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.rl_column).getVisibility());
        final int games = server.requests("article_list");
        clickItem(popupGames(home), "王者对决");
        waitFor(() -> server.requests("article_list") > games);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_column).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.id_topline).getVisibility());
    }

    @Test
    public void theHotGamesRowRestartsHomeOnTheSavedGameAndAnUnknownGameShowsTheServersMessage() {
        login("4", "风之子");
        // Logs in as user 4; the hot-games row in that user's feed opens the favourites screen.
        final ListView list = articles(home(null));
        waitFor(() -> aids(list).size() == 10);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickItem(list, "热门游戏");
        Intent open = next();
        // IsHome=1 marks that the favourites screen was opened from the home feed.
        assertEquals(1, open.getIntExtra("IsHome", 0));
        Activity fav = open(Game_FavList_Activity.class, open);
        final GridView online = fav.findViewById(R.id.id_OnlineGame);
        waitFor(() -> online.getChildCount() == 3);
        toggle(online, "龙之谷传说");
        fav.findViewById(R.id.btn_complete).performClick();
        waitFor(fav::isFinishing);
        // When the favourites screen finishes, a new home is started, titled with one of the
        // user's saved games.
        final Activity home = home(next());
        waitFor(() -> text(home, R.id.id_title).equals("剑侠江湖"));

        // Game ID 99 is unknown to the server, and the toast must show the text the server sent.
        home(new Intent().putExtra("home", "two").putExtra("ID", "99"));
        waitFor(() -> "游戏不存在".equals(toast()));
    }
}
