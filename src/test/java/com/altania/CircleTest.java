/*
 * Robolectric tests open the feed and circle screens against the server, wait for their lists to
 * load, and check rows as the adapters draw them, along with likes, follows, joins and how the
 * server answers repeats. Helpers find a tab's fragment once its view exists, draw a list row
 * fresh, count rows without footers, and open the feed tab or the circle home the way a user
 * reaches them. Location comes from two system properties, which clearLocation removes after every
 * test.
 */
package com.altania;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.altania.activity.AllCirclesActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.SecondLevelCircleActivity;
import com.altania.activity.UCircleActivity;
import com.altania.activity.UCircleDetailActivity;
import com.altania.activity.UCircleIntroduceActivity;
import com.altania.adapter.FriendCircleAdapter;
import com.altania.adapter.MyGallerAdapter;
import com.altania.adapter.SecondLevelCirclesAdapter;
import com.altania.caruu.R;
import com.altania.entity.DynamicMessage;
import com.altania.entity.UCircleInfo;
import com.altania.entity.EventBusInfo;
import com.altania.fragment.CaruuFragment;
import com.altania.fragment.FindUCircleFragment;
import com.altania.fragment.HomeFragment;
import com.altania.fragment.MineFragment;
import com.altania.fragment.MineUCircleFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** U circle part 1: the Caruu feed, circle home (mine / find), all circles, follows, a circle's introduction and page. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest extends ServerTest {

    @After
    public void clearLocation() {
        // Cleared so a position set by one test does not reach the next.
        System.clearProperty("caruu.lat");
        System.clearProperty("caruu.lng");
    }

    /** The fragment of this class the screen shows, once its view is made. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // One-element array so the lambda can return the fragment it found.
        final Fragment[] found = new Fragment[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Fragments without a view yet are skipped; if several match, the last one in the
                // manager's list is returned.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        // Unchecked cast, backed by the isInstance test above.
        return (T) found[0];
    }

    /** A row of a list as its adapter draws it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so each call shows the adapter's
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    static int count(View root, int listId) {
        ListView list = root.findViewById(listId);
        // With footers the ListView's adapter counts them too, so they are subtracted: three posts
        // and one footer give 4 - 1 = 3; no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The Caruu tab, as a signed-in user opens it from the start screen. */
    static MainActivity caruuTab() throws Exception {
        // After launch, checking the feed radio button switches the main screen to the feed tab.
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((RadioButton) main.findViewById(R.id.rb_caruu)).setChecked(true);
        View feed = fragment(main, CaruuFragment.class).getView();
        // Three posts show the feed has loaded.
        waitFor("the nearby feed", () -> count(feed, R.id.commentLv) == 3);
        return main;
    }

    @Test
    public void caruuFeedListsPostsNearestFirst() throws Exception {
        signIn("13800000001");
        // Set before caruuTab opens the main screen.
        System.setProperty("caruu.lat", "30.27");
        System.setProperty("caruu.lng", "120.15");
        MainActivity main = caruuTab();
        ListView feed = fragment(main, CaruuFragment.class).getView().findViewById(R.id.commentLv);
        View first = row(feed, 0);
        assertEquals("自驾游", text(first, R.id.tv_forumName));
        // The nearest post, 0.7km away, is first and the third row's distance starts at 16, so
        // rows run nearest first.
        assertEquals("距离0.7km", text(first, R.id.tv_distance));
        assertEquals("车悠悠小助手", text(first, R.id.tv_name));
        assertTrue(text(row(feed, 2), R.id.tv_distance).startsWith("距离16"));
    }

    @Test
    public void circleHomeShowsMineAndFindTabsAndLikesToggle() throws Exception {
        signIn("13800000001");
        UCircleActivity home = circleHome();
        View mine = fragment(home, MineUCircleFragment.class).getView();
        View find = fragment(home, FindUCircleFragment.class).getView();
        waitFor("newest posts", () -> count(mine, R.id.commentLv) == 3 && count(find, R.id.commentLv) == 3);
        RecyclerView followed = mine.findViewById(R.id.my_galler_recycleview);
        RecyclerView recommended = find.findViewById(R.id.my_galler_recycleview);
        // The user follows no circle, so the followed strip holds only its add tile, while four
        // circles are recommended.
        waitFor("followed circles: the add tile only; recommended circles", () -> followed.getAdapter() != null
                && followed.getAdapter().getItemCount() == 1
                && recommended.getAdapter() != null && recommended.getAdapter().getItemCount() == 4);
        assertEquals("洗车美容", text(row(mine.findViewById(R.id.commentLv), 0), R.id.tv_forumName));

        // Each click on the like area flips the count between 1 and 0, read back from this same
        // row view.
        View post = row(mine.findViewById(R.id.commentLv), 0);
        post.findViewById(R.id.layout_like).performClick();
        waitFor("the like", () -> "1".equals(text(post, R.id.tv_supNum)));
        post.findViewById(R.id.layout_like).performClick();
        waitFor("the like taken back", () -> "0".equals(text(post, R.id.tv_supNum)));
        post.findViewById(R.id.layout_like).performClick();
        waitFor("the like again", () -> "1".equals(text(post, R.id.tv_supNum)));

        // The same post on the find tab was drawn before the like: liking it again does not count twice.
        ListView hot = find.findViewById(R.id.commentLv);
        // Only the row whose forum name matches is clicked; the loop covers all three hot posts.
        for (int i = 0; i < 3; i++) {
            View stale = row(hot, i);
            if (text(stale, R.id.tv_forumName).equals("洗车美容")) stale.findViewById(R.id.layout_like).performClick();
        }
        // The repeat is refused and the refusal toast is shown.
        waitFor("the refusal", () -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        find.findViewById(R.id.tv_reload_handle).performClick();
        // After reloading, that post leads the hot list with exactly one like.
        waitFor("hot posts with the one like", () -> text(row(hot, 0), R.id.tv_forumName).equals("洗车美容")
                && "1".equals(text(row(hot, 0), R.id.tv_supNum)));
    }

    /** The circle home as opened from the Caruu tab. */
    static UCircleActivity circleHome() throws Exception {
        // Reached from the feed tab's circle-of-friends entry, as a user would.
        caruuTab().findViewById(R.id.layout_circleOfFriends).performClick();
        return opened(UCircleActivity.class);
    }

    @Test
    public void allCirclesFollowAndUnfollowShowOnMineTab() throws Exception {
        signIn("13800000001");
        UCircleActivity home = circleHome();
        View mine = fragment(home, MineUCircleFragment.class).getView();
        home.findViewById(R.id.tv_join).performClick();
        AllCirclesActivity all = opened(AllCirclesActivity.class);
        ListView types = all.findViewById(R.id.listView);
        // Three categories; the first row joins the names of its circles with "、".
        waitFor("the categories", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        assertEquals("大众车友会、丰田车友会、新能源车友会", text(row(types, 0), R.id.tv_circleNames));
        // Clicking category 0 opens its second-level list.
        types.performItemClick(row(types, 0), 0, 0);
        SecondLevelCircleActivity second = opened(SecondLevelCircleActivity.class);
        ListView circles = second.findViewById(R.id.listView);
        // Circles not followed show the follow label padded with three spaces on each side.
        assertEquals("   关注   ", text(row(circles, 2), R.id.tv_focus).toString());
        row(circles, 2).findViewById(R.id.tv_focus).performClick();
        waitFor("the follow", () -> "已关注".equals(text(row(circles, 2), R.id.tv_focus)));
        second.onBackPressed();
        RecyclerView followed = mine.findViewById(R.id.my_galler_recycleview);
        // One followed circle: the count reads 1, and the strip holds that circle plus the add
        // tile.
        waitFor("the followed circle on the mine tab", () -> "1".equals(text(mine, R.id.tv_number_myCircles))
                && followed.getAdapter().getItemCount() == 2);

        // The same second-level screen is used again to unfollow; the toast confirms leaving and
        // the label goes back to follow.
        row(circles, 2).findViewById(R.id.tv_focus).performClick();
        waitFor("the unfollow", () -> "已退出圈子".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("   关注   ", text(row(circles, 2), R.id.tv_focus));
        second.onBackPressed();
        // With no followed circle the count label is empty and only the add tile remains.
        waitFor("the mine tab without it", () -> "".equals(text(mine, R.id.tv_number_myCircles)));
        waitFor("the add tile", () -> followed.getChildCount() == 1);
        // The add tile opens the all-circles screen.
        followed.getChildAt(0).performClick();
        opened(AllCirclesActivity.class);
    }

    @Test
    public void allCirclesReloadedAfterNoneShowTheListWithoutTheNoDataView() throws Exception {
        signIn("13800000001");
        // The counter sits in an array so the route lambda can change it: the first answer for
        // endpoint 64 has no categories, and every later one has a single category with no
        // circles.
        int[] loads = {0};
        server.route(64, true, r -> StubServer.ok(StubServer.obj("fList", loads[0]++ == 0 ? new ArrayList<>()
                : Collections.singletonList(StubServer.obj("typeName", "车型", "forumL", new ArrayList<>())))));
        AllCirclesActivity all = launch(new Intent(RuntimeEnvironment.getApplication(), AllCirclesActivity.class));
        // The empty first answer shows the no-data view.
        waitFor("no circles", () -> all.findViewById(R.id.layout_noData).getVisibility() == View.VISIBLE);
        // The test posts an EventBusInfo with 28 on the default bus, after which the screen's list
        // must show.
        EventBus.getDefault().post(new EventBusInfo(28));
        waitFor("the circles", () -> all.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
        // The no-data view must be hidden again once the list shows.
        assertEquals(View.GONE, all.findViewById(R.id.layout_noData).getVisibility());
    }

    static UCircleIntroduceActivity introduction(String forumId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UCircleIntroduceActivity.class);
        // The circle id goes in the "info" extra.
        intent.putExtra("info", forumId);
        UCircleIntroduceActivity intro = launch(intent);
        // A non-empty name shows the introduction has loaded.
        waitFor("the introduction", () -> text(intro, R.id.tv_forumName).length() > 0);
        return intro;
    }

    @Test
    public void circleIntroductionJoinsAndWithdrawsOnlyOnce() throws Exception {
        signIn("13800000001");
        // a, b and c show the same circle; b is opened before the join and c while joined, so
        // their buttons offer an action the server state no longer allows.
        UCircleIntroduceActivity a = introduction("f103");
        assertEquals("新能源车友会", text(a, R.id.tv_forumName));
        assertEquals("车型", text(a, R.id.tv_circleClassification));
        assertEquals("0人关注", text(a, R.id.tv_focusNum));
        assertEquals("加入圈子", text(a, R.id.btn_withdrawCircle));
        UCircleIntroduceActivity b = introduction("f103");

        a.findViewById(R.id.btn_withdrawCircle).performClick();
        waitFor("joined", () -> "退出圈子".equals(text(a, R.id.btn_withdrawCircle)));
        // The follower count rises from 0 to 1 on the joining screen.
        assertEquals("1人关注", text(a, R.id.tv_focusNum));
        b.findViewById(R.id.btn_withdrawCircle).performClick(); // drawn before the join
        // Joining again from b is refused with the already-joined toast.
        waitFor("following twice refused", () -> "您已加入该圈子".equals(ShadowToast.getTextOfLatestToast()));

        UCircleIntroduceActivity c = introduction("f103");
        a.findViewById(R.id.btn_withdrawCircle).performClick();
        waitFor("withdrawn", () -> "加入圈子".equals(text(a, R.id.btn_withdrawCircle)));
        c.findViewById(R.id.btn_withdrawCircle).performClick(); // drawn while still joined
        // Withdrawing again from c is refused, and the count on a is back to 0.
        waitFor("unfollowing what is not followed refused", () -> "您还没有加入该圈子".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0人关注", text(a, R.id.tv_focusNum));
    }

    @Test
    public void circlePageFromAPostShowsItsHeaderAndPosts() throws Exception {
        signIn("13800000001");
        UCircleActivity home = circleHome();
        ListView hot = fragment(home, FindUCircleFragment.class).getView().findViewById(R.id.commentLv);
        waitFor("hot posts", () -> count(fragment(home, FindUCircleFragment.class).getView(), R.id.commentLv) == 3);
        View post = null;
        for (int i = 0; i < 3; i++) {
            // The hot rows are searched for the expected forum name; if none matched, post stays
            // null and the click below throws.
            if (text(row(hot, i), R.id.tv_forumName).equals("自驾游")) post = row(hot, i);
        }
        // Clicking the forum name on a post opens that circle's page.
        post.findViewById(R.id.layout_forumName).performClick();
        UCircleDetailActivity page = opened(UCircleDetailActivity.class);
        waitFor("the circle's header and posts", () -> "自驾游".equals(text(page, R.id.tv_forumName))
                && count(page.getWindow().getDecorView(), R.id.commentLv) == 1);
        // The page header reports one post and no followers before joining.
        assertEquals("1", text(page, R.id.tv_postNum));
        assertEquals("0", text(page, R.id.tv_focusNum));
        assertEquals("加入圈子", text(page, R.id.tv_joinTheCircle));
        page.findViewById(R.id.tv_joinTheCircle).performClick();
        // After joining, the join button turns into the entry for publishing a post and the
        // followers become 1.
        waitFor("joined", () -> "发布动态".equals(text(page, R.id.tv_joinTheCircle)) && "1".equals(text(page, R.id.tv_focusNum)));
        page.findViewById(R.id.iv_introduction).performClick();
        UCircleIntroduceActivity intro = opened(UCircleIntroduceActivity.class);
        // The introduction opened from the page offers withdrawal, showing it sees the join.
        waitFor("the introduction", () -> "退出圈子".equals(text(intro, R.id.btn_withdrawCircle)));
    }

    /** The picture of row 1 as the adapter draws it on the row that showed row 0, once row 0's picture (not a loading colour) showed. */
    static ImageView rebound(BaseAdapter adapter, int pictureId) {
        View row = adapter.getView(0, null, null);
        ImageView picture = row.findViewById(pictureId);
        // Waits past the loading colour, so row 0's real picture is bound before the row is
        // reused.
        waitFor("row 0's picture", () -> picture.getDrawable() != null && !(picture.getDrawable() instanceof ColorDrawable));
        // Passing row 0's view as convertView makes the adapter rebind it for row 1, whose fields
        // are empty.
        return adapter.getView(1, row, null).findViewById(pictureId);
    }

    @Test
    public void circleRowsReboundToEmptyFieldsKeepNothingOfTheRowBefore() throws Exception {
        signIn("13800000001");
        UCircleActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), UCircleActivity.class));
        // A PNG saved in the server's files, used as the picture of the first item in each
        // adapter.
        String photo = server.store.saveFile(MineTest.png());
        UCircleInfo shown = new UCircleInfo();
        shown.setForumImage(photo);
        shown.setFocusNum("12");
        // Row 0 has a picture and 12 followers, row 1 has neither.
        ImageView circle = rebound(new SecondLevelCirclesAdapter(home, Arrays.asList(shown, new UCircleInfo())), R.id.iv_circlePicture);
        // After rebinding, neither row 0's picture nor its follower count may remain.
        assertNull(circle.getDrawable());
        assertEquals("", text(circle.getRootView(), R.id.tv_focusNum));

        MyGallerAdapter galler = new MyGallerAdapter(home, Arrays.asList(new UCircleInfo()), 1);
        MyGallerAdapter.ViewHolder tile = galler.onCreateViewHolder(null, 0);
        // One holder is bound at position 1 and then at 0; binding the empty circle at 0 must
        // leave tv_num empty.
        galler.onBindViewHolder(tile, 1);
        galler.onBindViewHolder(tile, 0);
        assertEquals("", text(tile.itemView, R.id.tv_num));

        FriendCircleAdapter posts = new FriendCircleAdapter(home, 23);
        DynamicMessage post = new DynamicMessage();
        post.setPicture(photo);
        // A mutable copy is handed to addList; post 0 has the picture and post 1 has none.
        posts.addList(new ArrayList<>(Arrays.asList(post, new DynamicMessage())));
        assertNull(rebound(posts, R.id.iv_head).getDrawable());
    }

    /** Takes a fragment's view away and makes it again, as a pager or the back stack does. */
    static void remake(FragmentActivity activity, Class<? extends Fragment> type) {
        // Detaching and then attaching, each committed at once with commitNow, discards the
        // fragment's view and builds a new one.
        Fragment tab = fragment(activity, type);
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
    }

    @Test
    public void tabsMadeAgainKeepWorking() throws Exception {
        signIn("13800000001");
        MainActivity main = caruuTab();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        main.findViewById(R.id.layout_circleOfFriends).performClick();
        UCircleActivity home = opened(UCircleActivity.class);
        // Each main tab and both circle-home tabs get a new view.
        remake(main, HomeFragment.class);
        remake(main, CaruuFragment.class);
        remake(main, MineFragment.class);
        remake(home, MineUCircleFragment.class);
        remake(home, FindUCircleFragment.class);
        // The views are fetched again because remake discarded the old ones.
        View feed = fragment(main, CaruuFragment.class).getView();
        View find = fragment(home, FindUCircleFragment.class).getView();
        waitFor("the feeds again", () -> count(feed, R.id.commentLv) == 3 && count(find, R.id.commentLv) == 3);
    }

    @Test
    public void answersAndFixesAfterLeavingAreDropped() throws Exception {
        signIn("13800000001");
        // Controllers are kept so both screens can be destroyed below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioButton) main.get().findViewById(R.id.rb_caruu)).setChecked(true);
        View feed = fragment(main.get(), CaruuFragment.class).getView();
        ActivityController<UCircleActivity> home = Robolectric.buildActivity(UCircleActivity.class).setup();
        View mine = fragment(home.get(), MineUCircleFragment.class).getView();
        View find = fragment(home.get(), FindUCircleFragment.class).getView();
        waitForAnswers();

        // Reloads whose lists fail once the user has left both screens; the feed's reload also
        // asks for a fix, which the next main screen's fix would bring to the feed left.
        CountDownLatch left = new CountDownLatch(1);
        for (int api : new int[]{62, 63, 43, 31, 34}) intercept(api, failAfter(left));
        feed.findViewById(R.id.tv_reload_handle).performClick();
        mine.findViewById(R.id.tv_reload_handle).performClick();
        find.findViewById(R.id.tv_reload_handle).performClick();
        // Both screens are destroyed before the latch is released, so the failing answers arrive
        // after leaving.
        home.pause().stop().destroy();
        main.pause().stop().destroy();
        left.countDown();
        waitForAnswers();
        // No assertion follows: the test passes if opening a new main screen and the late answers
        // throw nothing.
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }
}
