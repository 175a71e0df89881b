/*
 * Robolectric tests of the Mine tab and the screens it opens: profile, own posts, groups and
 * comments, feedback with picked pictures, the picture picker, cache clearing, the push switch,
 * and Q&A. Pictures acts as a fake media content provider. Created under the "media" authority, it
 * lists the files in the app's DCIM folder, which picture() fills with small real images so the
 * picker has something to show. Navigation is checked by tapping a view, taking the next start
 * intent, checking its target class, and building that activity from the intent. Picker results
 * are passed back to the feedback screen by hand with receiveResult, and sent feedback is read
 * back as the last entry of server.feedbacks().
 */
package com.talvanix.youqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hongdiangame.youqu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import multi_image_selector.MultiImageSelectorActivity;
import multi_image_selector.view.URLImageView;

public class MineTest extends AppTest {

    /** The device's picture store (MediaStore): every file in the app's DCIM folder. */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells the framework that the provider started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Answers every query the same way, ignoring the uri, projection, selection and sort
            // order: one DATA column holding each file's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // listFiles returns null when the DCIM folder does not exist, so picture() must run
            // before any query.
            for (File f : new File(getContext().getFilesDir(), "DCIM").listFiles()) {
                cursor.addRow(new Object[]{f.getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    private static Activity mineTab() {
        // A new MainActivity is built on each call, so a call made after login shows the logged-in
        // profile.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps the view and returns the screen it started, checking its class. */
    private static Intent tap(View view, Class<?> next) {
        view.performClick();
        return tapped(next);
    }

    private static Intent tapped(Class<?> next) {
        // Throws a NullPointerException if nothing was started. Comparing the component's class
        // name checks which screen the tap opened.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> next) {
        // Taps the view with the given id, checks the screen it started, and fully sets up that
        // screen from the intent.
        return Robolectric.buildActivity(next, tap(from.findViewById(id), next)).setup().get();
    }

    private static ListView list(Activity screen) {
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.article_list)).getRefreshableView();
        // More than two children means rows beyond the list's header have been laid out.
        waitFor(() -> list.getChildCount() > 2);
        return list;
    }

    private static View row(AdapterView<?> list, int position) {
        // Children cover only the visible window, so the adapter position is shifted by the first
        // visible position; the result is null for a row that is off screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void click(AdapterView<?> list, int position) {
        // The item id passed is the position itself.
        list.performItemClick(row(list, position), position, position);
    }

    /**
     * Writes an 8x8 black RGB image, in the format named after the first dot: "a.jpg" gives "jpg"
     * and "b.png" gives "png". mkdirs does nothing if the folder already exists.
     */
    private static void picture(String name) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), name.substring(name.indexOf('.') + 1), file);
    }

    /** Picks the first two pictures in the picker that the feedback screen opens, and hands them back. */
    private static void pickTwo(FeedBack_Activity feedback) {
        AdapterView<?> grid = feedback.findViewById(R.id.id_selectimage);
        // Child 0 of the feedback grid is the add-picture cell, and tapping it opens the picker.
        Intent request = tap(grid.getChildAt(0).findViewById(R.id.pic_item), MultiImageSelectorActivity.class);
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request).setup().get();
        AdapterView<?> pictures = picker.findViewById(R.id.id_grid);
        click(pictures, 1);
        click(pictures, 2);
        // Commit must finish the picker with its result already set.
        picker.findViewById(R.id.id_commit).performClick();
        assertTrue(picker.isFinishing());
        // Separately built activities do not pass results to each other, so the picker's result
        // code and intent are handed to the feedback screen here.
        shadowOf(feedback).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Three cells means the two picked pictures plus the add cell.
        waitFor(() -> grid.getChildCount() == 3);
    }

    /**
     * Fills in the text and contact, submits, and waits until the screen closes with the success
     * toast. It then returns the newest feedback the server recorded.
     */
    private static Map<String, String> sendFeedback(FeedBack_Activity feedback, String content, String contact) {
        ((TextView) feedback.findViewById(R.id.id_content)).setText(content);
        ((TextView) feedback.findViewById(R.id.id_Phone)).setText(contact);
        feedback.findViewById(R.id.id_commit).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> sent = server.feedbacks();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void mineTabShowsTheLoginEntryThenTheProfileWhosePictureOpensTheOwnPage() {
        Activity mine = mineTab();
        // Logged out, the login entry is shown and the exit button is hidden.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tologin).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.id_exit).getVisibility());

        login("1", "小游");
        mine = mineTab();
        final TextView posts = mine.findViewById(R.id.id_tiezinum);
        // The profile counts load asynchronously; the wait uses the post count, and the other
        // fields are checked once it is in.
        waitFor(() -> posts.getText().toString().equals("8"));
        assertEquals(View.GONE, mine.findViewById(R.id.tologin).getVisibility());
        assertEquals("小游", ((TextView) mine.findViewById(R.id.id_username)).getText().toString());
        assertEquals("周末开黑，欢迎组队", ((TextView) mine.findViewById(R.id.id_summary)).getText().toString());
        assertEquals("4", ((TextView) mine.findViewById(R.id.id_PingLunNum)).getText().toString());
        assertEquals("4", ((TextView) mine.findViewById(R.id.id_xiaozuNum)).getText().toString());
        final ImageView picture = mine.findViewById(R.id.id_iamge);
        // A drawable not created from a resource id means a downloaded image has replaced the
        // placeholder.
        waitFor(() -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() <= 0);
        assertEquals("1", tap(picture, Activity_Others.class).getStringExtra("UID"));
    }

    @Test
    public void myPostsListTheUsersPostsAndARowOpensIt() {
        login("1", "小游");
        ListView list = list(open(mineTab(), R.id.mybbs, Mine_BBS.class));
        // The user's own posts are listed, and a post that is not the user's is left out.
        assertTrue(texts(list).containsAll(Arrays.asList("今晚八点公会战，求队友", "五排来人")));
        assertFalse(texts(list).contains("新人报到帖"));
        click(list, 2);
        // The row at position 2 opens post 28.
        assertEquals("28", tapped(Group_Detail_Activity.class).getStringExtra("bid"));
    }

    @Test
    public void myGroupsListTheJoinedGroupsWithTheirCountAndARowOpensIt() {
        login("1", "小游");
        ListView list = list(open(mineTab(), R.id.mygroups, Mine_Groups.class));
        assertTrue(texts(list).containsAll(Arrays.asList("剑侠江湖", "王者对决")));
        click(list, 1);
        assertEquals("2", tapped(Group_Home_Activity.class).getStringExtra("g_g_id"));
        // Scrolling to position 4 brings the last rows into layout, including the line that
        // reports how many groups were joined.
        list.setSelection(4);
        waitFor(() -> texts(list).contains("共加入了4个小组"));
        assertTrue(texts(list).contains("星际征途"));
    }

    @Test
    public void myCommentsOpenTheirArticleOrPostAndOneCanBeDeleted() {
        login("1", "小游");
        ListView list = list(open(mineTab(), R.id.myreviews, Mine_ReviewsOfMine_Activity.class));
        assertTrue(texts(list).containsAll(Arrays.asList("同感，周末一起组队？", "新手表示很有用，收藏了。")));
        // Row 2 is an article comment with one like, and its title opens that article.
        assertEquals("1", ((TextView) row(list, 2).findViewById(R.id.tv_reviews_like)).getText().toString());
        assertEquals("2", tap(row(list, 2).findViewById(R.id.id_Title), News_Details_Activity.class).getStringExtra("aid"));
        list.setSelection(4);
        // The wait ensures that row 4 is laid out before row() reads it.
        waitFor(() -> list.getLastVisiblePosition() == 4);
        // Row 4 is a comment on a post, so its title opens the post screen instead.
        assertEquals("3", tap(row(list, 4).findViewById(R.id.id_Title), Group_Detail_Activity.class).getStringExtra("bid"));
        row(list, 4).findViewById(R.id.id_del).performClick();
        // Deleting row 4 drops the adapter count to 4, and that comment's text disappears.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(list).contains("配置截图能再发一下吗？"));
    }

    @Test
    public void feedbackSendsTextContactAndTwoPickedPictures() throws IOException {
        // MediaStore image URIs use the "media" authority, so the picker's queries reach the
        // Pictures provider.
        Robolectric.buildContentProvider(Pictures.class).create("media");
        picture("a.jpg");
        picture("b.png");
        login("2", "阿狸");
        FeedBack_Activity feedback = open(mineTab(), R.id.feedback, FeedBack_Activity.class);
        // Submitting with no content shows a prompt and sends nothing.
        feedback.findViewById(R.id.id_commit).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        pickTwo(feedback);
        Map<String, String> sent = sendFeedback(feedback, "图片加载太慢", "13800000002");
        assertEquals("图片加载太慢", sent.get("content"));
        assertEquals("13800000002", sent.get("contact"));
        assertEquals("2", sent.get("uid"));
        // Uploaded pictures are sent as one comma-separated field, so two picks give two entries.
        assertEquals(2, sent.get("imgs").split(",").length);
    }

    @Test
    public void feedbackSendsOnlyThePicturesStillPickedAndNeedsNeitherPicturesNorLogin() throws IOException {
        Robolectric.buildContentProvider(Pictures.class).create("media");
        picture("a.jpg");
        picture("b.png");
        FeedBack_Activity feedback = Robolectric.buildActivity(FeedBack_Activity.class).setup().get();
        pickTwo(feedback);
        AdapterView<?> grid = feedback.findViewById(R.id.id_selectimage);
        // Removing the first picked picture leaves one picture and the add cell.
        grid.getChildAt(0).findViewById(R.id.id_del_image).performClick();
        waitFor(() -> grid.getChildCount() == 2);
        Map<String, String> sent = sendFeedback(feedback, "能加夜间模式吗", "");
        assertEquals(1, sent.get("imgs").split(",").length);
        // Without login, the uid is sent as an empty string.
        assertEquals("", sent.get("uid"));

        // With no pictures, imgs is empty and no imgtoken request is made: the count stays as it
        // was before.
        int tokens = server.requests("imgtoken");
        sent = sendFeedback(Robolectric.buildActivity(FeedBack_Activity.class).setup().get(), "字体太小", "qq 10001");
        assertEquals("字体太小", sent.get("content"));
        assertEquals("", sent.get("imgs"));
        assertEquals(tokens, server.requests("imgtoken"));
    }

    @Test
    public void feedbackKeepsItsPicksThroughThePickerAndARefusedTryAndSkipsAFailedUpload() throws IOException {
        Robolectric.buildContentProvider(Pictures.class).create("media");
        picture("a.jpg");
        picture("b.png");
        FeedBack_Activity feedback = Robolectric.buildActivity(FeedBack_Activity.class).setup().get();
        pickTwo(feedback);
        AdapterView<?> grid = feedback.findViewById(R.id.id_selectimage);
        // Child 2 is the add cell after the two pictures. Tapping it opens the picker again with
        // the current picks in default_list.
        Intent request = tap(grid.getChildAt(2).findViewById(R.id.pic_item), MultiImageSelectorActivity.class);
        List<String> picked = request.getStringArrayListExtra("default_list");
        assertEquals(2, picked.size());
        // A cancelled picker must leave the two picks in place.
        shadowOf(feedback).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Blank text: the pictures upload, then the server refuses; the next try sends them once.
        int posts = server.requests("feedback");
        ((TextView) feedback.findViewById(R.id.id_content)).setText(" ");
        feedback.findViewById(R.id.id_commit).performClick();
        // Waits until exactly one feedback post is made for this refused attempt.
        waitFor(() -> server.requests("feedback") == posts + 1);
        assertEquals(2, sendFeedback(feedback, "截图两张", "").get("imgs").split(",").length);
        // A picked picture gone from the device fails its upload; the other still uploads, nothing is sent.
        FeedBack_Activity second = Robolectric.buildActivity(FeedBack_Activity.class).setup().get();
        pickTwo(second);
        // Deletes the file behind the first pick before the second screen submits, so that upload
        // cannot read it.
        new File(picked.get(0)).delete();
        int sent = server.feedbacks().size();
        ((TextView) second.findViewById(R.id.id_content)).setText("少了一张");
        second.findViewById(R.id.id_commit).performClick();
        // A dialog shows once the upload fails; cancelling it ends the attempt, and the feedback
        // count stays the same.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(sent, server.feedbacks().size());
    }

    @Test
    public void pickerPictureViewLoadsItsUrlOnce() throws IOException {
        picture("c.png");
        URLImageView view = new URLImageView(RuntimeEnvironment.getApplication());
        view.setUrl("file://" + new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/c.png"));
        // Measuring at an exact 40x40 size gives the view a size and starts the load.
        int size = View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        waitFor(() -> view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0);
        Drawable shown = view.getDrawable();
        view.measure(size, size);
        // A second measure must keep the same drawable instance, not load the URL again.
        assertSame(shown, view.getDrawable());
    }

    @Test
    public void pickerUnpicksATappedPictureAndStopsAtNine() throws IOException {
        Robolectric.buildContentProvider(Pictures.class).create("media");
        // Ten files are one more than the picker's limit of nine.
        for (int i = 0; i < 10; i++) {
            picture(i + ".jpg");
        }
        FeedBack_Activity feedback = Robolectric.buildActivity(FeedBack_Activity.class).setup().get();
        AdapterView<?> grid = feedback.findViewById(R.id.id_selectimage);
        Intent request = tap(grid.getChildAt(0).findViewById(R.id.pic_item), MultiImageSelectorActivity.class);
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request).setup().get();
        AdapterView<?> pictures = picker.findViewById(R.id.id_grid);
        // Clicks positions 1 to 10: nine are picked, and the tenth is refused with the limit
        // toast.
        for (int i = 1; i <= 10; i++) {
            click(pictures, i);
        }
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        // Tapping a picked picture unpicks it, so 9 becomes 8 and the button shows 8 of 9.
        click(pictures, 1);
        TextView done = picker.findViewById(R.id.id_commit);
        assertEquals("完成(8/9)", done.getText().toString());
        done.performClick();
        assertEquals(8, shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result").size());
    }

    @Test
    public void clearingTheCacheShowsTheSmallerSize() throws IOException {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        new File(cache, "pages").mkdirs();
        // Two files of 1 << 20 = 1,048,576 bytes each, one of them in a subfolder, make about 2 MB
        // of cache.
        new RandomAccessFile(new File(cache, "pages/a.bin"), "rw").setLength(1 << 20);
        new RandomAccessFile(new File(cache, "b.bin"), "rw").setLength(1 << 20);
        Activity mine = mineTab();
        TextView size = mine.findViewById(R.id.id_cachesize);
        assertTrue(size.getText().toString(), size.getText().toString().endsWith("MB"));
        mine.findViewById(R.id.cacheset).performClick();
        // The latest popup window is the confirm box, and chosebody within it confirms clearing.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chosebody).performClick();
        // After clearing, the size must read 0K or some number of KB.
        assertTrue(size.getText().toString(), size.getText().toString().matches("0K|[0-9.]+KB"));
    }

    @Test
    public void pushSwitchTurnsOnAndOffAndTheUserStaysLoggedIn() {
        login("1", "小游");
        Activity mine = mineTab();
        Switch push = mine.findViewById(R.id.switch_pushMessage);
        // Each tap on the row flips the switch and shows a toast, without logging the user out or
        // changing the stored uid.
        mine.findViewById(R.id.pushMessage).performClick();
        assertEquals("开启了推送", ShadowToast.getTextOfLatestToast());
        assertTrue(push.isChecked());
        assertTrue(MyApplication.getLocalStore().getLogin());
        mine.findViewById(R.id.pushMessage).performClick();
        assertEquals("关闭了推送", ShadowToast.getTextOfLatestToast());
        assertFalse(push.isChecked());
        assertTrue(MyApplication.getLocalStore().getLogin());
        assertEquals("1", MyApplication.getLocalStore().getUserData().getUid());
    }

    @Test
    public void questionsAndAnswersOpenAndShow() {
        Qa_Activity qa = open(mineTab(), R.id.question, Qa_Activity.class);
        final ListView list = qa.findViewById(R.id.id_qa_list);
        waitFor(() -> list.getChildCount() > 1);
        List<String> shown = texts(list);
        // The first two Q&A rows start with the expected questions; the rows load asynchronously.
        assertTrue(shown.toString(), shown.get(0).startsWith("问：怎样加入小组？") && shown.get(1).startsWith("问：怎样发帖？"));
    }
}
