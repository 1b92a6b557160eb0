/*
 * Edits one text value, a nickname or a signature chosen by the "type" extra, and returns it to
 * the caller. onCreate loads the "content" extra, caps its length by type and shows a live
 * character counter that the text watcher keeps up to date, warning when the cap is reached. Save
 * returns the trimmed, non-empty text together with the type under RESULT_RESULTCODE.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altania.caruu.R;
import com.altania.utils.ConstantUtils;
import com.altania.utils.ToastUtils;

public class InfoEditActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title;
    private TextView tv_save;
    private TextView tv_conent_length;
    private TextView tv_content_maxLength;
    private EditText et_content;
    private int type;
    /**
     * Stays 0 for an unknown type; then no filter is set and, since any length is at least 0, the
     * warning shows on every change.
     */
    private int maxLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infoedit);
        tv_title = (TextView)findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_save = (TextView)findViewById(R.id.tv_save);
        tv_conent_length = (TextView)findViewById(R.id.tv_conent_length);
        tv_content_maxLength = (TextView)findViewById(R.id.tv_content_maxLength);

        tv_save.setVisibility(View.VISIBLE);
        tv_save.setOnClickListener(this);
        tv_save.setText(getResources().getString(R.string.finish));
        et_content = (EditText)findViewById(R.id.et_content);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        type = bundle.getInt("type");
        // The "content" extra must be present; it seeds the field, the cursor position and the
        // counter.
        String contentStr = bundle.getString("content");

        et_content.setText(contentStr);
        // Puts the cursor after the existing text.
        et_content.setSelection(contentStr.length());

        tv_conent_length.setText(String.valueOf(contentStr.length()));

        switch (type){
            case ConstantUtils.TYPE_NICKNAME:
                tv_title.setText(getResources().getString(R.string.str_modifyNickname));
                maxLength = ConstantUtils.LENGTH_NICKNAME;
                // For example, with a cap of 10 the tenth character makes the length 10, which
                // triggers the warning, and the filter blocks an eleventh.
                et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                tv_content_maxLength.setText(String.valueOf(maxLength));
                break;
            case ConstantUtils.TYPE_AUTOGRAPH:
                tv_title.setText(getResources().getString(R.string.str_modifyAutograph));
                maxLength = ConstantUtils.LENGTH_SIGNATURE;
                et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                tv_content_maxLength.setText(String.valueOf(maxLength));
                break;
        }

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saves the changed text for afterTextChanged to compare against maxLength.
                inputText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputText.length()>=maxLength){
                    ToastUtils.showToast(InfoEditActivity.this,String.format(getResources().getString(R.string.str_maxLength_hint),String.valueOf(maxLength)));
                }
                // The counter shows the untrimmed length, so spaces count.
                tv_conent_length.setText(String.valueOf(s.toString().length()));

            }
        });
    }

    private CharSequence inputText;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_save:
                String contentStr = et_content.getText().toString().trim();
                // Empty or whitespace-only input does nothing and the screen stays open.
                if (!TextUtils.isEmpty(contentStr)){
                    Intent intent = new Intent();
                    intent.putExtra("content",contentStr);
                    intent.putExtra("type",type);
                    // The type is returned with the text so the caller knows which field to
                    // update.
                    setResult(ConstantUtils.RESULT_RESULTCODE,intent);
                    finish();
                }
                break;
        }
    }
}
