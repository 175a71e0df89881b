/*
 * Robolectric tests of MainActivity as a tab host. Its default child is HomeOne_Activity, which
 * fills its list from the server. Each tab button swaps the current child activity, and tapping
 * home again while it is shown reloads the feed. An intent with "home" set to "two" and an ID
 * opens HomeTwo_Activity, whose own intent receives that ID as "gid".
 */
package com.talvanix.youqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    /**
     * The list inside the pull-to-refresh wrapper is the one whose adapter the tests poll.
     */
    private static ListView articles(Activity home) {
        return ((PullToRefreshListView) home.findViewById(R.id.article_list)).getRefreshableView();
    }

    @Test
    public void startsOnHomeWithTheServersArticles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(home instanceof HomeOne_Activity);
        final ListView list = articles(home);
        // Waits until the adapter is attached and holds more than two items, since the articles
        // load asynchronously.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The first argument is the failure message, so a failure prints what the list showed.
        assertTrue(texts(list).toString(), texts(list).size() > 2);
    }

    @Test
    public void tabsShowTheirScreensAndTappingHomeAgainReloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = articles(main.getLocalActivityManager().getCurrentActivity());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        main.findViewById(R.id.tab_group).performClick();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Group_Activity);
        main.findViewById(R.id.tab_msg).performClick();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Msg_Activity);
        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Mine_Activity);
        main.findViewById(R.id.tab_home).performClick();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeOne_Activity);
        // The first tap only switched back to home; the count is taken after it, so only the
        // second tap can satisfy the wait.
        final int before = server.requests("HomeArticle");
        main.findViewById(R.id.tab_home).performClick();
        waitFor(() -> server.requests("HomeArticle") > before);
    }

    @Test
    public void gameIdReachesTheSecondHomeAsGid() {
        // The ID extra given to MainActivity must reach the child activity under the key "gid".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("home", "two").putExtra("ID", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(home instanceof HomeTwo_Activity);
        assertEquals("2", home.getIntent().getStringExtra("gid"));
    }
}
