/*
 * Feedback form where the user enters text, an optional contact number and photos from the camera
 * or from AddPhotoActivity. Attached photos are kept in photoList as maps with a "photoPath" key;
 * AddImageAdapter shows them in the grid and reports the count through its update listener. On
 * submit, the photos are compressed with PhotoUtils.lubanImageList, and the compressed files are
 * uploaded together with the text and contact fields. A success response moves on to
 * FeedBackResultActivity and closes this screen.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.altania.adapter.AddImageAdapter;
import com.altania.caruu.R;
import com.altania.entity.ImageItem;
import com.altania.entity.ResultCommonMessage;
import com.altania.inteface.OnLubanFinishListener;
import com.altania.inteface.PhotoOperationListener;
import com.altania.inteface.PhotoUpdateListener;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.Bimp;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.FileManager;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.PhotoUtils;
import com.altania.utils.PopWinowUtils;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*反馈界面*/
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title, tv_photoNum, tv_conent_length, tv_back;
    private EditText et_content, et_contactNumber;
    private GridView gridview;
    /**
     * Latest text reported by onTextChanged; afterTextChanged reads it to check the length limit.
     */
    private CharSequence inputText;
    /**
     * Request code for the photo picker; camera results use 888 instead, and onActivityResult
     * tells the two apart.
     */
    private static final int SELECT_PICTURE = 17;
    /**
     * Target file for a camera shot: set in takePicture before the camera starts and read when its
     * result comes back.
     */
    private String imagePath;
    /**
     * Each entry holds one attached photo under the "photoPath" key; the adapter shares this list,
     * and the submit step reads the paths from it in order.
     */
    private ArrayList<HashMap<String, String>> photoList;
    private AddImageAdapter uploadImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_back.setOnClickListener(this);
        tv_title.setText(getResources().getString(R.string.str_feedBack_title));
        et_content = (EditText) findViewById(R.id.et_content);
        et_contactNumber = (EditText) findViewById(R.id.et_contactNumber);
        tv_conent_length = (TextView) findViewById(R.id.tv_conent_length);
        tv_photoNum = (TextView) findViewById(R.id.tv_photoNum);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Beyond 200 characters a toast appears and the counter is not updated, so it
                // keeps its last value; at 200 or fewer it shows the current length.
                if (inputText.length() > 200) {
                    ToastUtils.showToast(FeedbackActivity.this, getResources().getString(R.string.str_maximum_hint));
                } else {
                    tv_conent_length.setText(String.valueOf(s.toString().length()));
                }
            }
        });

        // MAXNUM_PHOTO is a shared static, so this sets the photo limit for this screen, and any
        // screen that sets it later replaces the value.
        ConstantUtils.MAXNUM_PHOTO = ConstantUtils.NUM_FEEDBACKC_PHOTO;

        gridview = (GridView) findViewById(R.id.gridview);
        photoList = new ArrayList<HashMap<String, String>>();
        uploadImageAdapter = new AddImageAdapter(FeedbackActivity.this, photoList);
        uploadImageAdapter.setPhotoUpdateListener(new PhotoUpdateListener() {
            @Override
            public void UpdateListener(int num) {
                // The adapter reports the new photo count, for example after a photo is removed,
                // and the label follows it.
                tv_photoNum.setText(String.valueOf(num));
            }
        });
        gridview.setAdapter(uploadImageAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only a tap on the last visible cell opens the photo menu; taps on other cells do
                // nothing here.
                if (position == parent.getChildCount() - 1) {
                    PopWinowUtils puw = new PopWinowUtils(FeedbackActivity.this, tv_title);
                    puw.show();
                    puw.setPhotoOperationListener(new PhotoOperationListener() {
                        @Override
                        public void takePhoto() {
                            takePicture();
                        }

                        @Override
                        public void pickphoto() {
                            Intent intent = new Intent(FeedbackActivity.this,AddPhotoActivity.class);
                            // The number already attached is passed along so the picker knows how
                            // many photos are already in use.
                            intent.putExtra("num", photoList.size());
                            startActivityForResult(intent, SELECT_PICTURE);
                        }
                    });
                }
            }
        });
        findViewById(R.id.btn_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_feedback:
                final String str_content = et_content.getText().toString().trim();
                final String str_contact = et_contactNumber.getText().toString().trim();
                // Empty or whitespace-only feedback is rejected with a toast, and no request is
                // made.
                if (!TextUtils.isEmpty(str_content)) {
                    Utils.hideKeyboard(et_content);
                    ShowLoadDialog.showDialog(this, getResources().getString(R.string.str_feedBack_loading));
                    final String str_token = sp.getString("token", "");
                    // The map and token are final because the compression and upload callbacks
                    // below use them after onClick returns.
                    final Map<String, String> map = new HashMap<>();
                    map.put("posttime", Utils.dateToStamp());
                    map.put("mark", Utils.getUniquePsuedoID());
                    map.put("sign", Utils.getCertificateSHA1Fingerprint(FeedbackActivity.this));
                    map.put("coupleText", str_content);
                    // The contact number is optional and sent only when something was typed.
                    if (!TextUtils.isEmpty(str_contact)) {
                        map.put("phone", str_contact);
                    }
                    final List<File> list = new ArrayList<File>();
                    if (photoList.size() > 0) {
                        // Each attached path becomes a File in the same order as the grid.
                        for (int i = 0; i < photoList.size(); i++) {
                            HashMap<String, String> imageMap = photoList.get(i);
                            File file = new File(imageMap.get("photoPath"));
                            list.add(file);
                        }
                    }
                    // Compression reports its result through finish; the upload starts only from
                    // that callback, using the list it receives rather than the uncompressed one.
                    PhotoUtils.lubanImageList(FeedbackActivity.this, list, new OnLubanFinishListener() {
                        @Override
                        public void finish(List<File> list) {
                            if (list == null || list.size() == 0) {
                                ShowLoadDialog.stopDialog();
                            }
                            OKHttpUitls okHttpUitlsUpload = new OKHttpUitls();
                            // The upload goes ahead even with no files, so feedback with text only
                            // is still sent.
                            okHttpUitlsUpload.uploadFile(map, NetMarket.NETAPI_URLS[NetMarket.ACTION_FEEDBACK], str_token, list);
                            okHttpUitlsUpload.setOnOKHttpListener(new OKHttpUitls.OKHttpListener() {
                                @Override
                                public void error(String error) {
                                    ShowLoadDialog.stopDialog();
                                    // Offline devices get the no-network message; otherwise text
                                    // starting with "Failed" becomes the generic failure message
                                    // and any other error is shown as it is.
                                    if (!NetWorkUtil.isNetworkConnect(FeedbackActivity.this)) {
                                        ToastUtils.showToast(FeedbackActivity.this, getResources().getString(R.string.str_networkNotConnected));
                                        return;
                                    }
                                    if (error.startsWith("Failed")) {
                                        ToastUtils.showToast(FeedbackActivity.this, getResources().getString(R.string.str_failureToConnectServer));
                                    } else {
                                        ToastUtils.showToast(FeedbackActivity.this, error);
                                    }
                                }

                                @Override
                                public void success(String success) {
                                    ShowLoadDialog.stopDialog();
                                    try {
                                        ResultCommonMessage resultCommonMessage = FastJsonUtils.getSingleBean(success, ResultCommonMessage.class);
                                        // Codes not listed leave the form as it is, so the user
                                        // can try again.
                                        switch (resultCommonMessage.getCode()) {
                                            case ConstantUtils.RESULT_SUCCESS:
                                                // On success this screen is replaced by the result
                                                // screen, so the back button does not return to the
                                                // filled form.
                                                Utils.gotoActivityWithFinish(FeedbackActivity.this, FeedBackResultActivity.class);
                                                break;
                                            case ConstantUtils.RESULT_ERROR:
                                                ToastUtils.showToast(FeedbackActivity.this, resultCommonMessage.getMsg());
                                                break;
                                            case ConstantUtils.RESULT_TOKENILLEGAL:
                                            case ConstantUtils.RESULT_INVALIDSIGN:
                                                ToastUtils.showToast(FeedbackActivity.this, resultCommonMessage.getMsg());
                                                // An illegal token or invalid sign shows the server
                                                // message and sends the user to log in again.
                                                Utils.toLoginActivity(FeedbackActivity.this);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        ToastUtils.showToast(FeedbackActivity.this, getResources().getString(R.string.str_request_failure));
                                    }
                                }
                            });
                        }
                    });
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.str_feedBack_notNull));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns here, so neither photo list changes.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case SELECT_PICTURE:
                // The picker hands back its selection through the static Bimp.addPhotoList rather
                // than the intent data.
                if (Bimp.addPhotoList.size() > 0) {
                    for (ImageItem item : Bimp.addPhotoList) {
                        HashMap<String, String> imageMap = new HashMap<String, String>();
                        imageMap.put("photoPath", item.getImagePath());
                        photoList.add(imageMap);
                    }
                    // The shared list is cleared after copying so the same photos are not added
                    // again by the next result.
                    Bimp.addPhotoList.clear();
                    uploadImageAdapter.refresh();
                    // The count label is set directly from photoList.size() after the grid is
                    // refreshed.
                    tv_photoNum.setText(String.valueOf(photoList.size()));
                }
                break;
            // 拍照返回
            case 888:
                if (resultCode == RESULT_CANCELED) {
                    imagePath = "";
                } else {
                    // The camera has written to the path chosen in takePicture, so that path is
                    // added as a new photo.
                    HashMap<String, String> photoMap = new HashMap<String, String>();
                    photoMap.put("photoPath", imagePath);
                    photoList.add(photoMap);
                    uploadImageAdapter.refresh();
                    tv_photoNum.setText(String.valueOf(photoList.size()));
                }
                break;
        }
    }

    private void takePicture() {
        // With no base directory for the image, the user is told and the camera is not started.
        String basePath = FileManager.getFileManager().createSurpOrderFile();
        if (basePath == null) {
            ToastUtils.showToast(this, getResources().getString(R.string.found_not_image_path));
            return;
        }

        // Takes at most the first 6 characters of the stored token. With token "abc123xyz", the
        // name ends in "abc123Z.png"; with none, in "Z.png".
        String token = sp.getString("token", "");
        imagePath = basePath + Utils.getCurrentFileName() + token.substring(0, Math.min(6, token.length())) + "Z.png";
        // Request code 888 matches the camera case in onActivityResult, which adds imagePath to
        // the grid.
        Utils.takePicture(this, 888, imagePath);
    }
}
