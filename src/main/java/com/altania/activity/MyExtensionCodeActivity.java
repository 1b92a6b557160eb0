/*
 * Shows the user's promotion code, read from preferences under "promoteCode", both as text and as
 * a 280 by 280 QR image built by ZXingUtils. Long-pressing the text copies it to the clipboard.
 * The save button renders the whole root layout to a bitmap and stores it in the gallery. The
 * title bar's right-hand text opens MyPromotionActivity.
 */
package com.altania.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.utils.ZXingUtils;

/**
 * 我的推广码页面
 */
public class MyExtensionCodeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layout_root;
    private TextView tv_title;
    private TextView tv_save;
    private ImageView iv_promotionCode;
    private Button btn_savePromotionCode;
    private TextView tv_invitationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myextensioncode);
        initInfo();
    }

    private void initInfo() {
        layout_root = (LinearLayout) findViewById(R.id.layout_root);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_myExtensionCode));

        findViewById(R.id.tv_back).setOnClickListener(this);

        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText(getResources().getString(R.string.str_myCommission));
        tv_save.setOnClickListener(this);

        iv_promotionCode = (ImageView) findViewById(R.id.iv_promotionCode);

        btn_savePromotionCode = (Button) findViewById(R.id.btn_savePromotionCode);
        btn_savePromotionCode.setOnClickListener(this);

        tv_invitationCode = (TextView) findViewById(R.id.tv_invitationCode);
        // Declared final so the long-click listener can capture it. An absent key gives an empty
        // string, which is still passed to both the text view and the QR generator.
        final String str_promotionCode = sp.getString("promoteCode", "");
        tv_invitationCode.setText(str_promotionCode);
        tv_invitationCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(str_promotionCode);
                cmb.getText();
                ToastUtils.showToast(MyExtensionCodeActivity.this, getResources().getString(R.string.str_copyInvitationCode));
                // Returning false leaves the long press unconsumed, so the view's other long-click
                // handling can still run.
                return false;
            }
        });

        Bitmap imgMap = ZXingUtils.createQRImage(str_promotionCode, 280, 280);
        iv_promotionCode.setImageBitmap(imgMap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.tv_save:
                Utils.gotoActivity(this, MyPromotionActivity.class);
                break;

            case R.id.btn_savePromotionCode:
                // Captures layout_root rather than only the QR image, so the saved picture also
                // includes the code text and the rest of the layout.
                Bitmap bitmap = Utils.loadBitmapFromView(layout_root);
                Utils.saveImageToGallery(this, bitmap);
                break;
        }
    }
}
