/*
 * Robolectric tests that drive the app's circle screens against the stub server that ServerTest
 * starts for each test: publishing posts with album or camera photos, a post's detail with likes,
 * comments and replies, who may delete a post, a user's page with its chat button and cover
 * picture, the share sheet, photo compression and the picture viewer. The static helpers at the
 * top set up state and navigate: gallery fills MediaStore with real files, joinedCircle opens and
 * joins circle f101, addCell and pickFromAlbum work the publish screen's photo grid, and next and
 * popup catch what the app started or showed. Each test signs a user in first, so the token is
 * saved before any screen asks the server, then chains screens with ServerTest's launch, opened
 * and started and polls with waitFor.
 */
package com.altania;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.altania.activity.AddPhotoActivity;
import com.altania.activity.ConversationActivity;
import com.altania.activity.GalleryDetailActivity;
import com.altania.activity.ImagePagerActivity;
import com.altania.activity.MainActivity;
import com.altania.activity.PersonnelInformationActivity;
import com.altania.activity.ReleaseDynamicActivity;
import com.altania.activity.UCircleActivity;
import com.altania.activity.UCircleDetailActivity;
import com.altania.activity.UCircleInfoActivity;
import com.altania.activity.UserReportActivity;
import com.altania.adapter.CommentAdapter;
import com.altania.caruu.MyApplication;
import com.altania.caruu.R;
import com.altania.utils.Bimp;
import com.altania.entity.CommentInfo;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.PhotoUtils;
import com.altania.entity.DynamicMessage;
import com.altania.fragment.CaruuFragment;
import com.altania.fragment.MineFragment;
import com.altania.fragment.MineUCircleFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import stubserver.Store;

import static com.altania.CircleTest.circleHome;
import static com.altania.CircleTest.count;
import static com.altania.CircleTest.fragment;
import static com.altania.CircleTest.rebound;
import static com.altania.CircleTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** U circle part 2: post detail and comments, publishing with photos, a user's page, images, chat, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostTest extends ServerTest {

    /** The next screen the app starts that fits, skipping others. */
    static Intent next(String what, Predicate<Intent> fits) {
        // A one-element array lets the lambda pass its result out, since a lambda can only capture
        // effectively final locals.
        final Intent[] next = new Intent[1];
        // Each poll takes one started intent off Robolectric's queue, so intents that don't fit
        // are consumed and lost. For example, if the app started a chooser and then a camera
        // intent, waiting for the camera drops the chooser for good.
        waitFor(what, () -> {
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Once a fitting intent is stored, the condition returns true at once, so no later
            // poll can replace it.
            if (intent != null && fits.test(intent)) next[0] = intent;
            return next[0] != null;
        });
        return next[0];
    }

    static View popup() {
        // Only the most recently shown popup counts, so callers open the popup just before they
        // call this.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Writes a small real picture. */
    static void picture(OutputStream out) {
        // A 40x30 bitmap filled solid blue, so the image loader and decoders get genuine PNG
        // bytes; PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** n pictures in the phone's gallery (MediaStore), as the camera app leaves them. */
    static void gallery(int n) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each row gets only a display name and a MIME type; the query below reads back the file
        // path stored for each row, so that a real file can be written there.
        for (int i = 0; i < n; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "car" + i + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The query covers every image row, not only the ones just inserted, so a file is written
        // for any row the provider holds.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                // The storage folders may not exist yet in the sandbox, and FileOutputStream fails
                // on a missing parent.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    picture(out);
                }
            }
        }
        // Without this grant the app would be refused when it reads the album.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps the publish screen's add cell (the grid's last) and the choice of the photo popup. */
    static void addCell(ReleaseDynamicActivity release, int choice) {
        GridView grid = release.findViewById(R.id.gridview);
        // The grid lays out its cells later on the looper; until it has one child per adapter
        // item, getChildAt(last) could name the wrong cell or none.
        waitFor("the grid", () -> grid.getChildCount() == grid.getAdapter().getCount());
        // The add cell is always the last item, so with two photos chosen the adapter holds 3
        // items and last is 2.
        int last = grid.getChildCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, last);
        // The choice is a view id in the photo popup, such as tv_pickPhoto or tv_takePhoto.
        popup().findViewById(choice).performClick();
    }

    /** Picks the first n album pictures on the publish screen through the album picker. */
    static void pickFromAlbum(ReleaseDynamicActivity release, int n) throws Exception {
        addCell(release, R.id.tv_pickPhoto);
        // Picking from the album starts the picker for a result; the intent is kept so the result
        // can be answered with the same request.
        Intent pick = started(AddPhotoActivity.class);
        AddPhotoActivity picker = launch(pick);
        GridView grid = picker.findViewById(R.id.gridview);
        // Clicks positions 0 to n-1 with no item view.
        for (int i = 0; i < n; i++) grid.performItemClick(null, i, i);
        picker.findViewById(R.id.btn_finish).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not send results back by itself, so the test delivers RESULT_OK with no
        // data intent, as the picker's finish would.
        Shadows.shadowOf(release).receiveResult(pick, Activity.RESULT_OK, null);
    }

    /** The page of circle f101, joined, as the circle screens open it. */
    static UCircleDetailActivity joinedCircle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UCircleDetailActivity.class);
        // The "info" extra names the circle to open.
        intent.putExtra("info", "f101");
        UCircleDetailActivity page = launch(intent);
        // The same button reads join until the user joins and publish afterwards, so waiting on
        // its text shows both that the page loaded and that joining succeeded.
        waitFor("the circle", () -> "加入圈子".equals(text(page, R.id.tv_joinTheCircle)));
        page.findViewById(R.id.tv_joinTheCircle).performClick();
        waitFor("joined", () -> "发布动态".equals(text(page, R.id.tv_joinTheCircle)));
        return page;
    }

    @Test
    public void publishWithTwoPhotosShowsInCircleAndMyPageAndOpensFullScreen() throws Exception {
        signIn("13800000002");
        // Three album pictures, of which the test picks two.
        gallery(3);
        UCircleDetailActivity page = joinedCircle();
        // The circle is now joined, so the button opens the publish screen.
        page.findViewById(R.id.tv_joinTheCircle).performClick();
        ReleaseDynamicActivity release = opened(ReleaseDynamicActivity.class);
        ((EditText) release.findViewById(R.id.et_dynamic)).setText("新买的车，求车友指点");
        pickFromAlbum(release, 2);
        release.findViewById(R.id.tv_save).performClick();
        waitFor("published", release::isFinishing);
        waitToast("发布成功");

        ListView posts = page.findViewById(R.id.commentLv);
        // The circle list should then hold two posts, the new one and the one the circle had
        // before; the next line expects the new one first.
        waitFor("the post in its circle", () -> count(page.getWindow().getDecorView(), R.id.commentLv) == 2);
        View mine = row(posts, 0);
        assertEquals("新买的车，求车友指点", text(mine, R.id.tv_content));
        assertEquals("13800000002", text(mine, R.id.tv_name));
        // The user's own post shows a distance of zero.
        assertEquals("距离0.0km", text(mine, R.id.tv_distance));
        GridView pictures = mine.findViewById(R.id.gv_picture);
        assertEquals(2, pictures.getAdapter().getCount());

        // Position 1 is the second picture, so the pager's indicator reads 1+1 over 2 pictures,
        // that is "2/2".
        pictures.performItemClick(null, 1, 1);
        ImagePagerActivity pager = opened(ImagePagerActivity.class);
        assertEquals("2/2", text(pager, R.id.tv_indicator));
        // The picture is fetched from the server in the background, so its drawable shows up only
        // after a few looper runs.
        waitFor("the picture", () -> ((android.widget.ImageView) pager.findViewById(R.id.image)).getDrawable() != null);

        // Tapping the author's head opens that user's page, here the signed-in user's own page.
        mine.findViewById(R.id.iv_head).performClick();
        PersonnelInformationActivity me = opened(PersonnelInformationActivity.class);
        waitFor("my page", () -> "13800000002".equals(text(me, R.id.tv_name))
                && count(me.getWindow().getDecorView(), R.id.commentLv) == 1);
        // On one's own page the send-message button is hidden.
        assertEquals(View.GONE, me.findViewById(R.id.tv_sendMessage).getVisibility());

        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        View mineTab = fragment(main, MineFragment.class).getView();
        // The mine tab loads its post count from the server, and only one post by this user
        // exists.
        waitFor("my post count", () -> "动态 1".equals(text(mineTab, R.id.tv_dynamicCount)));
    }

    @Test
    public void deleteInAGalleryWithNoPhotosClosesIt() throws Exception {
        // The photo list is static and outlives a test, so it is emptied to make the gallery open
        // with no photos.
        Bimp.addPhotoList.clear();
        GalleryDetailActivity gallery = launch(new Intent(RuntimeEnvironment.getApplication(), GalleryDetailActivity.class));
        // Deleting when there is nothing left to delete closes the screen.
        gallery.findViewById(R.id.gallery_del).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void publishingKeepsTheTextAndPhotoLimits() throws Exception {
        signIn("13800000002");
        // Ten pictures, so the picker can be asked for one more than the nine it allows.
        gallery(10);
        UCircleDetailActivity page = joinedCircle();
        page.findViewById(R.id.tv_joinTheCircle).performClick();
        ReleaseDynamicActivity release = opened(ReleaseDynamicActivity.class);
        EditText text = release.findViewById(R.id.et_dynamic);
        // A new char[201] holds 201 '\0' characters, and replace turns each into the same
        // character, giving a 201-character text, one over the 200 the save check allows.
        text.setText(new String(new char[201]).replace('\0', '车'));
        waitToast("输入字数已达上限");
        release.findViewById(R.id.tv_save).performClick();
        waitToast("动态内容不能超过200字");
        // The save is refused, so the screen stays open.
        assertFalse(release.isFinishing());
        // A short text passes the length check, so the photo limit is what stops the later save.
        text.setText("九张图");

        addCell(release, R.id.tv_pickPhoto);
        Intent pick = started(AddPhotoActivity.class);
        AddPhotoActivity picker = launch(pick);
        GridView album = picker.findViewById(R.id.gridview);
        // The tenth click is refused with the toast below, so nine pictures remain chosen.
        for (int i = 0; i < 10; i++) album.performItemClick(null, i, i);
        waitToast("最多只能选择9张图片");
        picker.findViewById(R.id.btn_finish).performClick();
        Shadows.shadowOf(release).receiveResult(pick, Activity.RESULT_OK, null);

        // The camera still adds a tenth through the hidden add cell; the server refuses it.
        addCell(release, R.id.tv_takePhoto);
        // The camera is started by action, not by class, so next matches on the action where
        // started would not.
        Intent camera = next("the camera", intent -> MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()));
        // The screen names where the camera must write the photo.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes the photo where it is told (left open: closing a descriptor is not allowed here).
        FileOutputStream photo = new FileOutputStream(
                release.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor());
        picture(photo);
        // The stream stays open, so the flush makes sure the bytes reach the file before the
        // result arrives.
        photo.flush();
        // The result carries no data; the screen reads the photo from the location it passed out.
        Shadows.shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
        release.findViewById(R.id.tv_save).performClick();
        // The photo count check fails at the server with ten pictures, so the screen stays open.
        waitToast("最多只能上传9张图片");
        assertFalse(release.isFinishing());
    }

    @Test
    public void publishScreenLeftBeforeAFixStopsLocationAndTakesAPhotoWithNoToken() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseDynamicActivity.class).putExtra("forumId", "f101");
        // The screen is created and destroyed without reaching resume, before any location fix
        // could arrive.
        Robolectric.buildActivity(ReleaseDynamicActivity.class, intent).create().destroy();
        // Destroying the screen must leave the shared location service stopped.
        assertFalse(((MyApplication) RuntimeEnvironment.getApplication()).locationService.isStart());

        // No user is signed in, so no token is saved; the camera must still open.
        ReleaseDynamicActivity release = launch(intent);
        addCell(release, R.id.tv_takePhoto);
        next("the camera", camera -> MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
    }

    /** The "newest" list of the circle home's mine tab, loaded. */
    static ListView newest(UCircleActivity home) {
        View mine = fragment(home, MineUCircleFragment.class).getView();
        // The mine tab's "newest" list is loaded when it holds three rows, the posts the server
        // starts with.
        waitFor("newest posts", () -> count(mine, R.id.commentLv) == 3);
        return mine.findViewById(R.id.commentLv);
    }

    @Test
    public void postDetailLikesCommentsRepliesAndHandsTheChangedPostBack() throws Exception {
        signIn("13800000003");
        ListView newest = newest(circleHome());
        // Tapping a row's comment area opens that post's detail.
        row(newest, 0).findViewById(R.id.layout_comment).performClick();
        UCircleInfoActivity detail = opened(UCircleInfoActivity.class);
        // The author's nickname fills in only when the detail's request has been answered.
        waitFor("the post", () -> "车悠悠小助手".equals(text(detail, R.id.tv_nickname)));
        detail.findViewById(R.id.layout_like).performClick();
        // One like by this user moves the like count from 0 to 1.
        waitFor("liked", () -> "1".equals(text(detail, R.id.tv_supNum)));

        EditText box = detail.findViewById(R.id.et_reviewContent);
        box.setText("雨后洗车要擦干");
        detail.findViewById(R.id.tv_sendOut).performClick();
        View page = detail.getWindow().getDecorView();
        ListView comments = detail.findViewById(R.id.listview);
        // The list shows one row for the comment just sent.
        waitFor("the comment", () -> count(page, R.id.listview) == 1);
        // Tapping a comment's text starts a reply: the box is filled with a prefix naming the
        // comment's author, here the signed-in user.
        row(comments, 0).findViewById(R.id.tv_content).performClick();
        assertEquals("回复13800000003：", box.getText().toString());
        // Appending keeps the prefix, so the reply goes out addressed to that author.
        box.append("收到");
        detail.findViewById(R.id.tv_sendOut).performClick();
        // The reply is a second row and lifts the post's comment count to 2.
        waitFor("the reply", () -> count(page, R.id.listview) == 2 && "2".equals(text(detail, R.id.tv_revNum)));
        assertEquals("回复 13800000003 收到", text(row(comments, 1), R.id.tv_content));
        View comment = row(comments, 0);
        comment.findViewById(R.id.layout_like).performClick();
        // Likes on a comment are counted apart from the post's own likes.
        waitFor("the comment liked", () -> "1".equals(text(comment, R.id.tv_supNum)));
        CommentInfo pictured = new CommentInfo();
        // The picture is a PNG stored on the server, so the adapter has a real file id to load.
        pictured.setPicture(server.store.saveFile(MineTest.png()));
        CommentAdapter rows = new CommentAdapter(detail);
        // A comment with a picture followed by one with none, to check that a row view drawn again
        // for the second keeps no picture from the first.
        rows.addList(Arrays.asList(pictured, new CommentInfo()));
        assertNull("a row drawn again for a comment with no picture", rebound(rows, R.id.iv_head).getDrawable());

        // The right-hand button on someone else's post leads to the report screen.
        detail.findViewById(R.id.iv_right).performClick();
        UserReportActivity report = opened(UserReportActivity.class);
        report.findViewById(R.id.btn_report).performClick();
        waitToast("举报成功");

        // Going back hands the changed post to the feed, whose first row must then show the like
        // and the two comments.
        detail.onBackPressed();
        waitFor("the feed shows the changed post", () -> "1".equals(text(row(newest, 0), R.id.tv_supNum))
                && "2".equals(text(row(newest, 0), R.id.tv_revNum)));
    }

    @Test
    public void repliesOnTheLastCommentPageShowOnceEach() throws Exception {
        Store.User other = server.store.addUser("13800000009", "secret1");
        signIn("13800000008");
        ListView newest = newest(circleHome());
        String postId = ((DynamicMessage) newest.getAdapter().getItem(0)).getForumPostsId();
        // Eleven comments from another user, one more than the first page shows.
        for (int i = 1; i <= 11; i++) MoveCodeTest.post(other, 59, "forumPostsId", postId, "revContext", "评论" + i);
        row(newest, 0).findViewById(R.id.layout_comment).performClick();
        UCircleInfoActivity detail = opened(UCircleInfoActivity.class);
        View page = detail.getWindow().getDecorView();
        // The first page holds ten comments.
        waitFor("the first comment page", () -> count(page, R.id.listview) == 10);
        View scroll = detail.findViewById(R.id.scrollView);
        // Scrolling far past the end puts the scroll view at its bottom.
        scroll.scrollTo(0, 100000);
        // The load-more check runs on the finger lifting, so a touch-up event is sent at the
        // bottom.
        MineTest.touch(scroll, MotionEvent.ACTION_UP, 10);
        // Advances the looper's clock by 100 ms so work posted with a delay runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The second page adds the eleventh comment.
        waitFor("the last comment page", () -> count(page, R.id.listview) == 11);

        EditText box = detail.findViewById(R.id.et_reviewContent);
        for (String reply : new String[]{"第一条", "第二条"}) {
            box.setText(reply);
            detail.findViewById(R.id.tv_sendOut).performClick();
            // Each reply is sent and its answer handled before the next, so each one's handling
            // can be checked separately.
            waitForAnswers();
        }
        // 11 loaded comments plus 2 replies make 13 rows, so no reply appeared twice.
        assertEquals(13, count(page, R.id.listview));
    }

    @Test
    public void onlyMyOwnPostCanBeDeleted() throws Exception {
        signIn("13800000004");
        UCircleDetailActivity page = joinedCircle();
        page.findViewById(R.id.tv_joinTheCircle).performClick();
        ReleaseDynamicActivity release = opened(ReleaseDynamicActivity.class);
        ((EditText) release.findViewById(R.id.et_dynamic)).setText("这条稍后删除");
        release.findViewById(R.id.tv_save).performClick();
        waitFor("published", release::isFinishing);
        View circle = page.getWindow().getDecorView();
        ListView posts = page.findViewById(R.id.commentLv);
        // Two posts: the one just published and the one the circle had before.
        waitFor("my post in the circle", () -> count(circle, R.id.commentLv) == 2);
        // The older post is kept to try deleting it later.
        DynamicMessage helpers = (DynamicMessage) posts.getAdapter().getItem(1);

        row(posts, 0).findViewById(R.id.layout_comment).performClick();
        UCircleInfoActivity mine = opened(UCircleInfoActivity.class);
        mine.findViewById(R.id.iv_right).performClick();
        // On one's own post the right-hand button opens a popup with a delete choice.
        popup().findViewById(R.id.tv_deleteDynamic).performClick();
        waitToast("删除成功");
        // A successful delete closes the detail screen.
        assertTrue(mine.isFinishing());
        // The circle list drops the deleted post.
        waitFor("the circle without it", () -> count(circle, R.id.commentLv) == 1);

        // Someone else's post, even when the screen takes it for mine, stays.
        helpers.setIsMine(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UCircleInfoActivity.class);
        // The post is handed in as the "info" extra, as the list does when it opens a detail.
        intent.putExtra("info", helpers);
        UCircleInfoActivity other = launch(intent);
        other.findViewById(R.id.iv_right).performClick();
        popup().findViewById(R.id.tv_deleteDynamic).performClick();
        // The server refuses, and the screen stays open.
        waitToast("只能删除自己的动态");
        assertFalse(other.isFinishing());
    }

    @Test
    public void aUsersPageShowsTheirPostsAndStartsAPrivateChat() throws Exception {
        signIn("13800000005");
        // Opens the main screen on the feed tab.
        MainActivity main = CircleTest.caruuTab();
        ListView feed = fragment(main, CaruuFragment.class).getView().findViewById(R.id.commentLv);
        ((RadioButton) main.findViewById(R.id.rb_message)).setChecked(true);
        // The message tab shows the conversation list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_conversationlist).getVisibility());

        // Tapping the first post's head opens its author's page.
        row(feed, 0).findViewById(R.id.iv_head).performClick();
        PersonnelInformationActivity page = opened(PersonnelInformationActivity.class);
        // The page is loaded when the name shows and the author's three posts are listed.
        waitFor("the page", () -> "车悠悠小助手".equals(text(page, R.id.tv_name))
                && count(page.getWindow().getDecorView(), R.id.commentLv) == 3);
        page.findViewById(R.id.tv_sendMessage).performClick();
        // The chat is started with a view action instead of a class.
        Intent chat = next("the chat", intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        // Resolving the intent through the package manager checks that the manifest sends it to
        // ConversationActivity.
        ResolveInfo screen = main.getPackageManager().resolveActivity(chat, 0);
        assertEquals(ConversationActivity.class.getName(), screen.activityInfo.name);
        // launch reads the class from the intent's component, so the resolved class is set on it
        // first.
        ConversationActivity conversation = launch(chat.setClassName(main, screen.activityInfo.name));
        // The chat's title shows the peer's nickname once loaded.
        waitFor("the peer's nickname", () -> "车悠悠小助手".equals(text(conversation, R.id.tv_title)));

        ((RadioButton) main.findViewById(R.id.rb_home)).setChecked(true);
        // Leaving the message tab hides the conversation list.
        assertEquals(View.GONE, main.findViewById(R.id.layout_conversationlist).getVisibility());
        ((RadioButton) main.findViewById(R.id.rb_message)).setChecked(true);
        // Back on the message tab, the chat just opened is listed under the peer's nickname.
        waitFor("the chat in the list", () -> visibleTexts(main.findViewById(R.id.conversationlist)).contains("车悠悠小助手"));
    }

    @Test
    public void myPageFromTheMineTabChangesItsAlbumPicture() throws Exception {
        signIn("13800000006");
        gallery(1);
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        // The mine tab's post entry opens the user's own page.
        fragment(main, MineFragment.class).getView().findViewById(R.id.layout_myDynamics).performClick();
        PersonnelInformationActivity page = opened(PersonnelInformationActivity.class);
        waitFor("my page", () -> "13800000006".equals(text(page, R.id.tv_name)));
        assertEquals(View.GONE, page.findViewById(R.id.tv_sendMessage).getVisibility());

        // Tapping the cover picture opens the photo popup.
        page.findViewById(R.id.backdrop).performClick();
        popup().findViewById(R.id.tv_pickPhoto).performClick();
        // The album choice starts an ACTION_PICK intent.
        Intent pick = next("the album", intent -> Intent.ACTION_PICK.equals(intent.getAction()));
        // A real picture in the app's own files folder stands as the one picked from the album.
        File photo = new File(page.getExternalFilesDir(null), "cover.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            picture(out);
        }
        // The pick result hands back the picture's file uri as its data.
        Shadows.shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The screen then asks for a crop by its action string.
        Intent crop = next("the crop", intent -> "com.android.camera.action.CROP".equals(intent.getAction()));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped picture is written where the crop intent asks for its output.
        try (OutputStream out = new FileOutputStream(cropped.getPath())) {
            picture(out);
        }
        // The number of stored files before the upload, so exactly one new upload can be checked.
        int files = server.store.files.size();
        Shadows.shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitToast("相册图片已更新");
        assertEquals(files + 1, server.store.files.size());

        // The camera path needs mounted external storage and the camera permission.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.findViewById(R.id.backdrop).performClick();
        popup().findViewById(R.id.tv_takePhoto).performClick();
        Intent camera = next("the camera", intent -> MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()));
        // The picture goes where the screen expects the camera to have left it.
        try (OutputStream out = new FileOutputStream(new File(android.os.Environment.getExternalStorageDirectory(), "temp_head_image.png"))) {
            picture(out);
        }
        Shadows.shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The camera photo is also cropped before it goes up.
        crop = next("the crop of the photo", intent -> "com.android.camera.action.CROP".equals(intent.getAction()));
        try (OutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture(out);
        }
        Shadows.shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The second cover makes a second upload.
        waitFor("the camera cover", () -> server.store.files.size() == files + 2);
    }

    @Test
    public void sharingAPostGoesThroughAndroidsShareSheet() throws Exception {
        signIn("13800000007");
        ListView newest = newest(circleHome());
        DynamicMessage post = (DynamicMessage) newest.getAdapter().getItem(0);
        row(newest, 0).findViewById(R.id.layout_forward).performClick();
        // Sharing goes through Android's chooser, which wraps the real send intent.
        Intent chooser = next("the share sheet", intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the post's text, a newline, then the share URL followed by the post
        // id.
        assertEquals(post.getDynamicText() + "\n" + ConstantUtils.URL_SHARE + post.getForumPostsId(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Photos are compressed before they go up: a failed one is reported once, and none after it breaks the rest. */
    @Test
    public void compressingPhotosReportsAFailureOnce() throws Exception {
        File good = new File(RuntimeEnvironment.getApplication().getFilesDir(), "car.png");
        try (OutputStream out = new FileOutputStream(good)) {
            picture(out);
        }
        List<List<File>> answers = new ArrayList<>();
        // The first list has two missing files around one real one.
        PhotoUtils.lubanImageList(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new File(good.getParent(), "gone.png"), good, new File(good.getParent(), "gone2.png"))), answers::add);
        // A second list, with the real file twice, shows that compression keeps working after a
        // failure.
        PhotoUtils.lubanImageList(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(good, good)), answers::add);
        // If the failure were reported twice, answers would hold three entries and the second
        // would be null; the size checks below would catch that.
        waitFor("the second list", () -> answers.size() == 2);
        // A failed list is answered with null.
        assertEquals(null, answers.get(0));
        assertEquals(2, answers.get(1).size());
    }

    @Test
    public void pictureViewerClosedBeforeItsPictureFailedDropsTheFailure() throws Exception {
        // The server holds the picture until the viewer is closed; it has no such picture.
        CountDownLatch asked = new CountDownLatch(1), closed = new CountDownLatch(1);
        // The store's private file map is swapped through reflection for one that, on any lookup,
        // signals the test and then blocks.
        java.lang.reflect.Field files = Store.class.getDeclaredField("files");
        files.setAccessible(true);
        files.set(server.store, new HashMap<String, byte[]>() {
            @Override
            public byte[] get(Object id) {
                asked.countDown();
                // The server answers one request at a time, so the picture request stays open
                // until the viewer is closed.
                hold(closed);
                // Null means the server has no such picture.
                return null;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putStringArrayListExtra(ConstantUtils.EXTRA_LIST, new ArrayList<>(Arrays.asList("gone")));
        org.robolectric.android.controller.ActivityController<ImagePagerActivity> viewer =
                Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
        // The viewer's request must have reached the server before the viewer closes.
        waitFor("the picture asked for", () -> asked.getCount() == 0);
        // The viewer goes through pause, stop and destroy while its picture is still pending.
        viewer.pause().stop().destroy();
        // Releases the server so the pending lookup answers with no picture.
        closed.countDown();

        // The loader takes one picture at a time: the same picture again fails after the viewer's.
        boolean[] failed = {false};
        // The same picture's URL: the server base URL, the path and the picture id.
        ImageLoader.getInstance().loadImage(OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + "gone",
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String uri, View view, FailReason reason) {
                        failed[0] = true;
                    }
                });
        // The loader still runs this request and reports its failure after the viewer's dropped
        // one.
        waitFor("the same picture failed", () -> failed[0]);
    }
}
