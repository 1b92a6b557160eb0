/*
 * Covers the vehicle screens: listing the signed-in user's vehicles, marking one in use, deleting,
 * adding one through the plate keyboard, brand pages and date dialog, reading a licence photo,
 * checking input and editing. Vehicles are put on the server with addVehicle, which posts the add
 * form itself through OkHttp. rows reads a list back as plate|model|mileage strings, so a whole
 * list is compared in one assert. Screens opened for a result are launched by hand, and their
 * result code is handed back with receiveResult, after which the list is waited on to show the
 * change.
 */
package com.altania;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altania.activity.AddPhotoActivity;
import com.altania.activity.CarBrandListActivity;
import com.altania.activity.CarBrandSpecificActivity;
import com.altania.activity.FillInVehicleInfoActivity;
import com.altania.activity.ModifiyVehicleInfoActivity;
import com.altania.activity.MyCarActivity;
import com.altania.adapter.MyCarAdapter;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ImageItem;
import com.altania.entity.VehicleModelInfo;
import com.altania.net.NetMarket;
import com.altania.utils.Bimp;
import com.altania.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vehicles: my vehicles (in use, delete), adding one (plate keyboard, brand list, licence photo), editing one. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest extends ServerTest {
    /**
     * The model text the screens show for model s010101, which addVehicle registers and the brand
     * pages pick.
     */
    static final String A4L = "奥迪 奥迪A4L 2019款 40 TFSI 进取型";

    /** Adds a vehicle of model s010101 (A4L) for the signed-in user through the server (78). */
    static void addVehicle(String plate) throws Exception {
        // Goes past the app's screens; the token header taken from the app's preferences ties the
        // vehicle to the signed-in user, and the reply must contain "code":0.
        FormBody body = new FormBody.Builder().add("sign", "").add("licensePlate", plate).add("uniacid", "s010101")
                .add("buyDate", "2019-05-01").add("vin", "LFV2A21K0K3000001").add("engineNo", "DKV000001")
                .add("mileage", "12000").build();
        Request request = new Request.Builder().url(server.getBaseUrl() + NetMarket.NETAPI_URLS[78])
                .header("token", Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", ""))
                .post(body).build();
        assertTrue(new OkHttpClient().newCall(request).execute().body().string().contains("\"code\":0"));
    }

    static View row(ListView list, int position) {
        // A fresh row for the position, built with no recycled view, so it shows only the
        // adapter's data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row as "plate|shown model|mileage", with "*" after the plate of the vehicle in use. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Visibility is part of the loop condition, so a hidden list reads as no rows even if its
        // adapter still holds items.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add(text(row, R.id.tv_licensePlate)
                    + (row.findViewById(R.id.tv_default).getVisibility() == View.VISIBLE ? "*" : "")
                    + "|" + text(row, R.id.tv_brandName) + "|" + text(row, R.id.tv_mileage));
        }
        return rows;
    }

    static MyCarActivity myCars(int count) {
        MyCarActivity myCar = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        // Waits rather than asserts, since the list fills from a server answer after setup.
        waitFor(count + " vehicles", () -> rows(myCar.findViewById(R.id.listView)).size() == count);
        return myCar;
    }

    /** Touches the plate field and types on the plate keyboard, each key taken from the keyboard shown. */
    static void typePlate(Activity screen, int field, String... labels) throws Exception {
        View plate = screen.findViewById(field);
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_keyboard).getVisibility());
        KeyboardView keyboard = screen.findViewById(R.id.keyboard_view);
        // The keyboard's action listener is private, so it is fetched by reflection and given the
        // key's first code, the call a touch on the key ends in.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        for (String label : labels) {
            Keyboard.Key pressed = null;
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                // The last matching key wins; a label missing from the keyboard shown fails the
                // assert below.
                if (key.label != null && label.contentEquals(key.label)) pressed = key;
            }
            assertTrue(label + " on the keyboard shown", pressed != null);
            ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(pressed.codes[0], pressed.codes);
        }
        screen.findViewById(R.id.layout_close).performClick();
    }

    /** Confirms the delete dialog of a row. */
    static void delete(ListView list, int position) {
        row(list, position).findViewById(R.id.iv_delete).performClick();
        // The delete confirmation is a support AlertDialog, hence the cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        toast("删除成功", () -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void myVehiclesRefreshSetInUseAndDelete() throws Exception {
        signIn("13800001301");
        addVehicle("沪A12345");
        MyCarActivity myCar = myCars(1);
        ListView list = myCar.findViewById(R.id.listView);
        assertEquals("[沪A12345*|" + A4L + "|行驶里程：12000公里]", rows(list).toString());

        addVehicle("沪B54321");
        SwipeRefreshLayout swipe = myCar.findViewById(R.id.swipe);
        // The refresh listener is private in SwipeRefreshLayout; setting refreshing first means
        // the wait below only passes once the screen itself has ended the refresh.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        waitFor("the pulled list", () -> !swipe.isRefreshing() && rows(list).size() == 2);

        // Setting row 1 in use moves the * to the second plate.
        toast("设置成功", () -> row(list, 1).findViewById(R.id.iv_setDefault).performClick());
        waitFor("the second in use", () -> rows(list).get(1).startsWith("沪B54321*"));
        delete(list, 0);
        waitFor("one vehicle", () -> rows(list).toString().equals("[沪B54321*|" + A4L + "|行驶里程：12000公里]"));

        // A row drawn again for a vehicle with no mileage shows none.
        MyCarAdapter cars = new MyCarAdapter(myCar);
        // Row 1's view is made by recycling row 0's, which shows 12000 km, so an empty mileage
        // field shows the adapter clears it for a vehicle with none.
        cars.setCars(Arrays.asList((VehicleModelInfo) list.getAdapter().getItem(0), new VehicleModelInfo()));
        assertEquals("", text(cars.getView(1, cars.getView(0, null, list), list), R.id.tv_mileage));
    }

    @Test
    public void deletingTheVehicleInUsePutsAnotherInUse() throws Exception {
        signIn("13800001302");
        addVehicle("沪A11111");
        addVehicle("沪A22222");
        MyCarActivity myCar = myCars(2);
        ListView list = myCar.findViewById(R.id.listView);
        // The first vehicle added is the one in use.
        assertTrue(rows(list).get(0).startsWith("沪A11111*"));
        delete(list, 0);
        waitFor("the other in use", () -> rows(list).size() == 1 && rows(list).get(0).startsWith("沪A22222*"));
        delete(list, 0);
        // With the last vehicle gone, the no-data layout replaces the list.
        waitFor("no vehicle", () -> myCar.findViewById(R.id.layout_noData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void addVehicleWithPlateKeyboardAndBrandList() throws Exception {
        signIn("13800001303");
        MyCarActivity myCar = myCars(0);
        myCar.findViewById(R.id.tv_addCar).performClick();
        ShadowActivity.IntentForResult add = shadowOf(myCar).getNextStartedActivityForResult();
        // The same intent is later passed to receiveResult, so the returned result matches request
        // 1000.
        assertEquals(1000, add.requestCode);
        FillInVehicleInfoActivity fill = launch(add.intent);

        // Seven keys from the keyboard shown give the full plate.
        typePlate(fill, R.id.ed_plateNumber, "粤", "B", "8", "8", "Q", "6", "6");
        assertEquals("粤B88Q66", text(fill, R.id.ed_plateNumber));
        assertEquals(View.VISIBLE, fill.findViewById(R.id.tv_saveInfo).getVisibility());

        fill.findViewById(R.id.layout_carBrand).performClick();
        CarBrandListActivity brands = launch(shadowOf(fill).getNextStartedActivity());
        ListView brandList = brands.findViewById(R.id.lv_brand);
        // Rows 0 and 3 check the order the server's brands are listed in.
        waitFor("the brands", () -> brandList.getAdapter().getCount() == 6);
        assertEquals("奥迪", text(row(brandList, 0), R.id.tv_name));
        assertEquals("长城", text(row(brandList, 3), R.id.tv_name));
        brandList.performItemClick(null, 0, 0);
        ListView juniors = brands.findViewById(R.id.lv_junior);
        // Each series row holds its own inner ListView; the next click goes to that inner list,
        // not to the outer one.
        waitFor("the series", () -> juniors.getAdapter() != null && juniors.getAdapter().getCount() == 1);
        ((ListView) row(juniors, 0).findViewById(R.id.listView)).performItemClick(null, 0, 0);
        CarBrandSpecificActivity specifics = launch(shadowOf(brands).getNextStartedActivity());
        ListView models = specifics.findViewById(R.id.listView);
        waitFor("the models", () -> models.getAdapter().getCount() == 2);
        ((ListView) row(models, 0).findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals(A4L, text(fill, R.id.ed_carBrand));
        // Choosing a model writes it into the form and finishes both brand screens.
        assertTrue(brands.isFinishing() && specifics.isFinishing());

        fill.findViewById(R.id.layout_buyingTime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date picker months count from 0, so month 4 is shown as 05.
        date.updateDate(2019, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the date", () -> "2019-05-01".equals(text(fill, R.id.tv_buyingTime)));
        ((TextView) fill.findViewById(R.id.ed_frameNumber)).setText("LFV2A21K0K3000009");
        ((TextView) fill.findViewById(R.id.ed_engineNumber)).setText("DKV000009");
        ((TextView) fill.findViewById(R.id.ed_mileage)).setText("800");
        toast("添加成功", () -> fill.findViewById(R.id.tv_saveInfo).performClick());
        assertTrue(fill.isFinishing());

        // The list screen gets the form's own result code, as Android would pass it back for
        // request 1000.
        shadowOf(myCar).receiveResult(add.intent, shadowOf(fill).getResultCode(), null);
        // The new vehicle is the only one, so it is in use, and its mileage shows as entered.
        waitFor("the new vehicle", () -> rows(myCar.findViewById(R.id.listView)).toString()
                .equals("[粤B88Q66*|" + A4L + "|行驶里程：800公里]"));
    }

    @Test
    public void licencePhotoFromAlbumOrCameraIsUploaded() throws Exception {
        signIn("13800001304");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FillInVehicleInfoActivity fill = Robolectric.buildActivity(FillInVehicleInfoActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

        fill.findViewById(R.id.iv_recognition).performClick();
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choose.getContentView().findViewById(R.id.tv_pickPhoto).performClick();
        ShadowActivity.IntentForResult album = shadowOf(fill).getNextStartedActivityForResult();
        assertEquals(AddPhotoActivity.class.getName(), album.intent.getComponent().getClassName());
        // The picked photo is a real PNG in the cache directory, handed over through
        // Bimp.addPhotoList, the static list the album screen fills.
        File picked = new File(fill.getCacheDir(), "licence.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.setImagePath(picked.getPath());
        Bimp.addPhotoList.add(item);
        toast("未识别到车辆信息", () -> shadowOf(fill).receiveResult(album.intent, Activity.RESULT_OK, null));
        // Handling the result empties the shared list, so a later pick does not see this photo
        // again.
        assertTrue(Bimp.addPhotoList.isEmpty());

        fill.findViewById(R.id.iv_recognition).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_takePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(fill).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        String shared = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The camera's output Uri must point into the shared cache path; substring(7) strips the 7
        // characters of "/cache/" to get the file's name under getCacheDir().
        assertTrue(shared, shared.startsWith("/cache/"));
        try (OutputStream out = new FileOutputStream(new File(fill.getCacheDir(), shared.substring(7)))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        toast("未识别到车辆信息", () -> shadowOf(fill).receiveResult(camera.intent, Activity.RESULT_OK, null));

        fill.findViewById(R.id.iv_frameNumber).performClick();
        PopupWindow sample = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sample.isShowing() && sample.getContentView().findViewById(R.id.tv_know) != null);
    }

    @Test
    public void addChecksPlateBrandAndVinBeforeSending() throws Exception {
        signIn("13800001305");
        FillInVehicleInfoActivity fill = Robolectric.buildActivity(FillInVehicleInfoActivity.class).setup().get();
        View save = fill.findViewById(R.id.tv_saveInfo);
        // Checks run in a fixed order (plate present, plate format, model, then VIN), and each
        // failing one stops the save with its own toast.
        toast("请输入车牌号", save::performClick);
        ((TextView) fill.findViewById(R.id.ed_plateNumber)).setText("粤B88Q");
        toast("车牌号格式不正确", save::performClick);
        ((TextView) fill.findViewById(R.id.ed_plateNumber)).setText(" 粤B88Q66 ");
        // The padded plate passes the format check, so it is trimmed first; the next missing field
        // is the model.
        toast("请选择车型", save::performClick);
        // This EventBus event sets the model without opening the brand pages.
        EventBus.getDefault().post(new EventBusInfo(34, A4L, "s010101"));
        ((TextView) fill.findViewById(R.id.tv_buyingTime)).setText("2019-05-01");
        toast("请输入车架号", save::performClick);
        // No save happened, so the form stays open.
        assertTrue(!fill.isFinishing());
    }

    @Test
    public void aRefusedReloadKeepsTheErrorViewAndItsReloadButton() throws Exception {
        signIn("13800001307");
        // A throwing route makes the first load fail, which shows the error view.
        server.route(77, true, r -> { throw new IllegalStateException("down"); });
        MyCarActivity myCar = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        View error = myCar.findViewById(R.id.layout_dataError);
        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);
        server.route(77, true, r -> StubServer.fail("服务繁忙"));
        // The reload gets an error answer; its message is shown as a toast and the error view,
        // with its reload button, stays.
        toast("服务繁忙", () -> myCar.findViewById(R.id.tv_reload_handle).performClick());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void editVehicleFromMyVehicles() throws Exception {
        signIn("13800001306");
        addVehicle("沪A12345");
        MyCarActivity myCar = myCars(1);
        row(myCar.findViewById(R.id.listView), 0).findViewById(R.id.iv_modify).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(myCar).getNextStartedActivityForResult();
        assertEquals(1000, edit.requestCode);
        ModifiyVehicleInfoActivity modify = launch(edit.intent);
        // The edit screen is filled from the row's vehicle.
        assertEquals(A4L, text(modify, R.id.tv_brandModels));
        assertEquals("12000", text(modify, R.id.ed_kilometres));

        // 删除 removes the last character, so 沪A12345 becomes 沪A1234 and then 沪A12346.
        typePlate(modify, R.id.ed_licensePlate, "删除", "6");
        ((TextView) modify.findViewById(R.id.ed_kilometres)).setText("15800");
        toast("修改成功", () -> modify.findViewById(R.id.tv_saveData).performClick());
        assertTrue(modify.isFinishing());
        shadowOf(myCar).receiveResult(edit.intent, shadowOf(modify).getResultCode(), null);
        waitFor("the change", () -> rows(myCar.findViewById(R.id.listView)).toString()
                .equals("[沪A12346*|" + A4L + "|行驶里程：15800公里]"));
    }
}
