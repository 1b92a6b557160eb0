/*
 * Shows a live camera scanner for QR codes and barcodes, or decodes an image picked from the
 * gallery, and passes the decoded text to other screens through EventBus. The intent extra name
 * sets type. type decides whether the bottom link to the promotion-code screen is shown and which
 * event code carries the result. onStart and onStop open and close the camera, and
 * onActivityResult restarts the scan animation when the gallery returns. A successful scan posts
 * the event, vibrates and finishes.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.DecodeHintType;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.utils.ConstantUtils;
import com.altania.utils.ImageUtil;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.EnumMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 打开扫描界面来扫描二维码
 */

public class ScanActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {

    private TextView tv_album;
    private TextView tv_title;
    private LinearLayout layout_bottom;
    /**
     * 1 posts event 32 and hides the bottom link. 2 posts event 19 and shows the link. Any other
     * value hides the link and posts nothing on success.
     */
    private int type = 0;

    private ZXingView mZXingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Must be read before initInfo, which uses it to set up the bottom bar.
        type = getIntent().getIntExtra("name", 0);
        initInfo();//初始化界面
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            //跳转我的推广码页面
            case R.id.layout_bottom:
                Utils.gotoActivity(ScanActivity.this, MyExtensionCodeActivity.class);
                break;
            case R.id.tv_save:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The same request code is matched in onActivityResult to decode the chosen image.
                startActivityForResult(intent, ConstantUtils.REQUEST_CODE_FROM_GALLERY);
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.startCamera();
        //开启扫描特效，会产生一条线来回移动
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // 关闭摄像头预览，并且隐藏扫描框
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrator.vibrate needs the VIBRATE permission declared in the manifest. The duration is
        // 200 milliseconds.
        vibrator.vibrate(200L);
    }


    /****************二维码回调********************/
    @Override
    public void onScanQRCodeSuccess(String result) {
        switch (type) {
            //普通扫描界面
            case 1:
                EventBusInfo eventBusInfo = new EventBusInfo(32, result);
                EventBus.getDefault().post(eventBusInfo);
                break;
            //从我的推广码界面进来，需要根据扫一扫得到的推广码与手机号 进行插入我的推广
            case 2:
                EventBusInfo info = new EventBusInfo(19, result);
                EventBus.getDefault().post(info);
                break;
        }
        // Vibration and finish happen for every type, including when no event was posted.
        vibrate();//成功后手机震动一下
        finish();
    }

    /*****************环境光源的变化回调*************************************/
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Appends the flashlight hint once when the scene is dark and cuts it off when it is
        // light. For example, a tip of Scan becomes Scan plus the hint, then returns to Scan.
        // Cutting at indexOf also drops any text after the hint.
        String tipText = mZXingView.getScanBoxView().getTipText();//获取提示文案
        String ambientBrightnessTip = getResources().getString(R.string.str_openFlashlight_hint);
        if (isDark) {//环境是否过暗
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    /*****************打开相机出错的回调********************/
    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showToast(this, getResources().getString(R.string.str_camera_openError));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan animation restarts on every return from the gallery, whether or not an image
        // was chosen.
        mZXingView.startSpotAndShowRect();
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case ConstantUtils.REQUEST_CODE_FROM_GALLERY:
                        // The chosen image is decoded from its file path. The outcome goes to the
                        // delegate set in initInfo.
                        String picturePath = ImageUtil.getImageAbsolutePath(this, data.getData());
                        mZXingView.decodeQRCode(picturePath);
                        break;
                }
                break;
        }
    }

    private void initInfo() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_scanGeneralizationCode));
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_album = (TextView) findViewById(R.id.tv_save);
        tv_album.setText(getResources().getString(R.string.album));
        tv_album.setVisibility(View.VISIBLE);
        tv_album.setOnClickListener(this);
        mZXingView = (ZXingView) findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);//设置代理
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // FALSE keeps the faster, less thorough decoding mode.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.FALSE);// 识别更加仔细细致，但是会延长识别时间
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");// 设置解析图片时所用的字符串编码为 "utf-8"
        mZXingView.setType(BarcodeType.ALL, hints);// 设置扫描条形码和二维码
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        // The extra read in onCreate only changes the bottom link here. The title, album button
        // and decode hints are the same for every type.
        switch (type) {
            case 1://普通扫描界面
                layout_bottom.setVisibility(View.GONE);
                break;
            case 2://从我的推广码界面进来，需要根据扫一扫得到的推广码与手机号 进行插入我的推广
                layout_bottom.setVisibility(View.VISIBLE);
                layout_bottom.setOnClickListener(this);
                break;
            default:
                layout_bottom.setVisibility(View.GONE);
                break;
        }
    }
}
