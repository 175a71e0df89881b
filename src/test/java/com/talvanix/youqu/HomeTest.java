package com.talvanix.youqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;
import com.talvanix.models.Home_ArticleModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Config(qualifiers = "h1600dp")
public class HomeTest extends AppTest {

    static ListView articles(Activity home) {
        return ((PullToRefreshListView) home.findViewById(R.id.article_list)).getRefreshableView();
    }

    static Activity home(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** The articles' ids in the list's order. */
    static List<String> aids(ListView list) {
        List<String> aids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            aids.add(((Home_ArticleModel) list.getAdapter().getItem(i)).getAid());
        }
        return aids;
    }

    /** A finger pulling the view by dy pixels (down > 0, up < 0). */
    static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {300, 300 + dy / 2, 300 + dy, 300 + dy};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void feedShowsItsTemplatesRefreshesOnPullAndLoadsMoreAtTheEnd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        final ListView list = articles(home);
        waitFor(() -> aids(list).size() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> shown = new HashSet<>();
        int[] ids = {R.id.tpl_morepic, R.id.tpl_onepic, R.id.tpl_nopic, R.id.id_headLine};
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids) {
                View t = list.getChildAt(i).findViewById(id);
                if (t != null && t.getVisibility() == View.VISIBLE) {
                    shown.add(home.getResources().getResourceEntryName(id));
                }
            }
        }
        assertEquals(4, shown.size());
        assertTrue(texts(list).toString(), texts(list).contains("星际征途新赛季今日开启，三大玩法全面升级"));

        final int before = server.requests("HomeArticle");
        pull(home.findViewById(R.id.article_list), 400);
        waitFor(() -> server.requests("HomeArticle") > before && aids(list).size() == 10);
        final int now = server.requests("HomeArticle");
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> server.requests("HomeArticle") > now && aids(list).size() == 10);

        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.loadingmore).performClick();
        waitFor(() -> aids(list).size() > 10);
        assertEquals(14, new HashSet<>(aids(list)).size());
        assertEquals(14, aids(list).size());
    }

    static void clickItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).toString().contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        fail(text + " is not in " + texts(list));
    }

    static ListView popupGames(Activity home) {
        home.findViewById(R.id.selectmygame).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return popup.getContentView().findViewById(R.id.id_My_Game_List);
    }

    @Test
    public void pickingAGameReloadsTheFeedOrRestartsWithThatGame() {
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
        home = home(null);
        final ListView mine = popupGames(home);
        waitFor(() -> texts(mine).size() == 3);
        assertEquals("[精选, 星际征途, 王者对决]", texts(mine).toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickItem(mine, "王者对决");
        assertTrue(home.isFinishing());
        final Activity next = home(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> ((TextView) next.findViewById(R.id.id_title)).getText().toString().equals("王者对决"));
    }

    static GridView grid(Activity activity, int id) {
        return (GridView) activity.findViewById(id);
    }

    static void toggle(GridView grid, String game) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(game)) {
                grid.getChildAt(i).findViewById(R.id.id_GameSelect).performClick();
                return;
            }
        }
        fail(game + " is not in " + texts(grid));
    }

    @Test
    public void favouriteGamesAreSavedAndThenShownInThePopup() {
        Activity home = home(null);
        popupGames(home).getRootView().findViewById(R.id.mygame).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity fav = Robolectric.buildActivity(Game_FavList_Activity.class, open).setup().get();
        final GridView online = grid(fav, R.id.id_OnlineGame), mobile = grid(fav, R.id.id_MobileGame);
        waitFor(() -> online.getChildCount() == 3);
        fav.findViewById(R.id.btn_complete).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(Login_Activity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        login("1", "小游");
        home = home(null);
        final ListView games = popupGames(home);
        waitFor(() -> texts(games).size() == 3);
        games.getRootView().findViewById(R.id.mygame).performClick();
        fav = Robolectric.buildActivity(Game_FavList_Activity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final GridView online2 = grid(fav, R.id.id_OnlineGame), mobile2 = grid(fav, R.id.id_MobileGame);
        fav.findViewById(R.id.showmygroup).performClick();
        waitFor(() -> online2.getChildCount() == 3 && mobile2.getChildCount() == 3);
        toggle(online2, "星际征途");
        toggle(online2, "龙之谷传说");
        toggle(mobile2, "萌宠大作战");
        fav.findViewById(R.id.btn_complete).performClick();
        final Activity done = fav;
        waitFor(done::isFinishing);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        final ListView saved = popupGames(home);
        waitFor(() -> texts(saved).size() == 4);
        assertEquals("[精选, 龙之谷传说, 王者对决, 萌宠大作战]", texts(saved).toString());
    }

    @Test
    public void secondHomeShowsAGamesColumnsAndArticlesAndLoadsMore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("home", "two").putExtra("ID", "1")).setup().get();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        final ListView list = articles(home);
        final LinearLayout columns = home.findViewById(R.id.mRadioGroup_content);
        waitFor(() -> aids(list).size() == 4 && columns.getChildCount() == 6);
        assertEquals("[全部, 新闻, 攻略, 视频, 图片, 活动]", texts(columns).toString());
        final int before = server.requests("article_list");
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> server.requests("article_list") > before && aids(list).size() == 4);
        assertEquals("[1, 2, 3, 4]", aids(list).toString());
        columns.getChildAt(2).performClick();
        waitFor(() -> aids(list).size() == 1);
        assertEquals("[2]", aids(list).toString());

        clickItem(popupGames(home), "精选");
        waitFor(() -> aids(list).size() == 10);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.loadingmore).performClick();
        waitFor(() -> aids(list).size() > 10);
        assertEquals(14, new HashSet<>(aids(list)).size());
    }

    @Test
    public void theHotGamesRowRestartsHomeOnTheSavedGameAndAnUnknownGameShowsTheServersMessage() {
        login("4", "风之子");
        final ListView list = articles(home(null));
        waitFor(() -> aids(list).size() == 10);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickItem(list, "热门游戏");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("IsHome", 0));
        Activity fav = Robolectric.buildActivity(Game_FavList_Activity.class, open).setup().get();
        final GridView online = grid(fav, R.id.id_OnlineGame);
        waitFor(() -> online.getChildCount() == 3);
        toggle(online, "龙之谷传说");
        fav.findViewById(R.id.btn_complete).performClick();
        waitFor(fav::isFinishing);
        final Activity home = home(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> ((TextView) home.findViewById(R.id.id_title)).getText().toString().equals("剑侠江湖"));

        home(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("home", "two").putExtra("ID", "99"));
        waitFor(() -> "游戏不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
