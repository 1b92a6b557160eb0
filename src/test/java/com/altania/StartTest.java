/*
 * Checks the app's entry in three tests. Opening the main screen without a session leads to the
 * login screen. Logging in with a user added to the test server's store leads to the main screen,
 * whose home grid and saved preferences come from that server. A third test rebuilds the image
 * loader from the application's own setup and checks that its disk cache stays at its file limit.
 */
package com.altania;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.altania.activity.LoginActivity;
import com.altania.activity.MainActivity;
import com.altania.caruu.MyApplication;
import com.altania.caruu.R;
import com.altania.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: no session goes to login; a registered user logs in and sees the home data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    @Test
    public void launcherWithoutSessionOpensLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The one-element array lets the lambda keep the intent it read, since a lambda can only
        // capture effectively final locals.
        final Intent[] started = new Intent[1];
        waitFor("login to open", () -> (started[0] = nextStarted()) != null
                && started[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
    }

    @Test
    public void registeredUserLogsInAndSeesHomeFromServer() throws Exception {
        server.store.addUser("13800000001", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_userName)).setText("13800000001");
        ((TextView) login.findViewById(R.id.et_pwd)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        final Intent[] started = new Intent[1];
        waitFor("the main screen", () -> (started[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());

        // The intent is launched by hand because Robolectric only records started activities and
        // does not open them.
        MainActivity main = launch(started[0]);
        GridView grid = main.findViewById(R.id.gv_homeclassify);
        waitFor("the home grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
        waitFor("the user's data", () -> "13800000001".equals(Utils.getSharedPreferences(main).getString("phone", "")));
        assertTrue(Utils.getSharedPreferences(main).getString("homeinfo", "").contains("汽车美容"));
    }

    /** The app's picture cache on disk keeps to the 200 files it is set to. */
    @Test
    public void pictureCacheKeepsToItsFileLimit() throws Exception {
        // Destroying the singleton first lets initImageLoader set up a new loader and disk cache
        // from the application's settings, since the image loader ignores a second init while one
        // is in place.
        ImageLoader.getInstance().destroy();
        MyApplication.myApp.initImageLoader(MyApplication.myApp);
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        for (int i = 0; i < 210; i++) {
            cache.save("http://pictures/" + i, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        }
        // 210 saves of 3 bytes against a limit of 200 means 10 files must be evicted; journal
        // files are left out of the count because they are the cache's bookkeeping, not pictures.
        waitFor("the cache to keep to 200 files", () -> cache.getDirectory().list((dir, name) -> !name.startsWith("journal")).length == 200);
    }
}
