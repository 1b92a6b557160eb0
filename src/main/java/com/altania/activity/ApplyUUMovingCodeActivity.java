/*
 * Collects an order for move-car codes: a quantity, the recipient's name and phone, a region and a
 * detailed address. Region data is read from the province.json asset and stored under the key
 * "deliveryaddress". It is then parsed into three parallel lists that drive a three-level picker,
 * and the picker's choice fills tv_deliveryAddress. The price label is recalculated after every
 * quantity edit. Submitting checks the fields in order and then opens the payment screen for a
 * result, closing this screen when that result matches the expected codes.
 */
package com.altania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.altania.caruu.R;
import com.altania.entity.JsonBean;
import com.altania.utils.ConstantUtils;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 申请uu挪车码
 */

public class ApplyUUMovingCodeActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title;
    /**
     * Declared as TextView but assigned EditText views in initInfo; only getText() is used on
     * them.
     */
    private TextView et_consignee,et_contactNumber,et_number;
    private TextView tv_deliveryAddress;
    private EditText et_detailedAddress;
    private TextView tv_immediateApplication;

    /**
     * Shows the formatted total price; it starts at "0.00" and is rewritten after each non-empty
     * quantity edit.
     */
    private TextView tv_price_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_uumovingcode);

        initInfo();
    }

    private void initInfo(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_UUMoveCar));
        findViewById(R.id.tv_back).setOnClickListener(this);

        tv_deliveryAddress = (TextView) findViewById(R.id.tv_deliveryAddress);

        tv_immediateApplication = (TextView) findViewById(R.id.tv_immediateApplication);
        tv_immediateApplication.setOnClickListener(this);

        et_number = (EditText) findViewById(R.id.et_number);
        et_consignee = (EditText) findViewById(R.id.et_consignee);
        et_contactNumber = (EditText) findViewById(R.id.et_contactNumber);
        et_detailedAddress = (EditText) findViewById(R.id.et_detailedAddress);

        tv_price_info = (TextView) findViewById(R.id.tv_price_info);
        tv_price_info.setText(String.format(getResources().getString(R.string.str_totalPrice_moveCarCode),"0.00"));
        findViewById(R.id.layout_deliveryAddress).setOnClickListener(this);

        //选项选择器初始化
        String deliveryaddress = sp.getString("deliveryaddress","");
        // Stores the asset JSON only when nothing is stored yet, so the first tap on the address
        // row can build the picker from the stored text.
        if(TextUtils.isEmpty(deliveryaddress)){
            initJsonData();
        }

        //对数量变化设置监听
        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text leaves the last total shown. For a quantity of "3" the base total is
                // 3.0 times ConstantUtils.PRICE_MOVECODE, and Utils.setCalculation turns that,
                // together with the stored "level" (1 when absent), into the string shown.
                String str = et_number.getText().toString().trim();
                if(!TextUtils.isEmpty(str)){
                    double total = Double.valueOf(Integer.valueOf(str))*ConstantUtils.PRICE_MOVECODE;
                    int level = sp.getInt("level", 1);
                    String reallyTotal = Utils.setCalculation(level,String.valueOf(total));
                    tv_price_info.setText(String.format(getResources().getString(R.string.str_totalPrice_moveCarCode),reallyTotal));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.layout_deliveryAddress:
                //收货地址选择
                String deliveryaddress = sp.getString("deliveryaddress","");
                // Uses the stored JSON when present; otherwise initJsonDataAgain reads the asset,
                // stores it and shows the picker in one step.
                if(!TextUtils.isEmpty(deliveryaddress)){
                    getInfo(deliveryaddress);
                } else {
                    initJsonDataAgain();
                }


                break;
            case R.id.tv_immediateApplication:
                //立即申请
                String number = et_number.getText().toString();
                if(TextUtils.isEmpty(number)){
                    ToastUtils.showToast(this,getResources().getString(R.string.str_inputNumber_hint));
                    return;
                }
                String consignee = et_consignee.getText().toString();
                if(TextUtils.isEmpty(consignee)){
                    ToastUtils.showToast(this,getResources().getString(R.string.str_fillName));
                    return;
                }
                String contactNumber = et_contactNumber.getText().toString();
                if(TextUtils.isEmpty(contactNumber)){
                    ToastUtils.showToast(this,getResources().getString(R.string.str_contactNumber_inputHint));
                    return;
                }

                // The phone must have exactly ConstantUtils.USERNAME_LENGTH characters before
                // Utils.isPhoneNumber is consulted, and each check has its own message.
                if(contactNumber.length() != ConstantUtils.USERNAME_LENGTH){
                    ToastUtils.showToast(this,getResources().getString(R.string.str_inputPhone_hint));
                    return;
                }

                if(!Utils.isPhoneNumber(contactNumber)){
                    ToastUtils.showToast(this,getResources().getString(R.string.str_inputPhoneError_hint));
                    return;
                }

                // Only the picker writes this label, so it stays empty until a region has been
                // chosen.
                String deliveryAddress = tv_deliveryAddress.getText().toString();
                if(TextUtils.isEmpty(deliveryAddress)){
                    ToastUtils.showToast(this,getResources().getString(R.string.str_address_select));
                    return;
                }
                String detailedAddress = et_detailedAddress.getText().toString().trim();
                if(TextUtils.isEmpty(detailedAddress)){
                    ToastUtils.showToast(this,getResources().getString(R.string.str_detailedAddress_hint));
                    return;
                }

                // The address is the picker text joined directly to the trimmed detail text with
                // no separator; the quantity is passed as typed, without trimming.
                Bundle bundle = new Bundle();
                bundle.putString("productStr","a24f0a3276dc45e189655877dccce1b1");
                bundle.putString("productNumStr",number);
                bundle.putString("receiveName",consignee);
                bundle.putString("receivePhone",contactNumber);
                bundle.putString("receiveAddress",deliveryAddress+detailedAddress);
                // Started for a result; onActivityResult closes this screen when the payment
                // screen returns the expected request and result codes.
                Utils.gotoActivityForResult(this,MoveCarCodePaymentActivity.class,bundle);
                break;
        }
    }

    //读取地址数据并缓存
    private void initJsonData() {
        String JsonData = Utils.getJson(this,"province.json");//获取assets目录下的json文件数据
        sp.edit().putString("deliveryaddress",JsonData).commit();
    }

    //读取地址数据并缓存,然后显示选择器
    private void initJsonDataAgain() {
        String JsonData = Utils.getJson(this,"province.json");//获取assets目录下的json文件数据
        sp.edit().putString("deliveryaddress",JsonData).commit();
        getInfo(JsonData);
    }

    /**
     * Builds the three lists the picker needs, where index i is the same province in each.
     * options2Items.get(i).get(c) is a city name and options3Items.get(i).get(c) holds that city's
     * areas. For a province with two cities, its options2Items entry has two names and its
     * options3Items entry has two area lists.
     */
    private void getInfo(String JsonData){
        ArrayList<JsonBean> jsonBean = new ArrayList<>();
        ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
        ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
        jsonBean = parseData(JsonData);//用Gson 转成实体

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                CityList.add(jsonBean.get(i).getCityList().get(c).getName());//添加城市

                City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据,一个城市对应多个地区
            }
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }

        showPickerView(jsonBean,options2Items,options3Items);
    }

    /**
     * Converts each array element with Gson separately. Any exception stops parsing and returns
     * what was collected so far, so an empty or malformed string yields an empty or partial list
     * instead of an error.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    private void showPickerView(final List<JsonBean> options1Items, final ArrayList<ArrayList<String>> options2Items, final ArrayList<ArrayList<ArrayList<String>>> options3Items){

        // Joins the chosen province, city and area names with no separator and writes them to
        // tv_deliveryAddress; a level adds an empty string when its list is empty.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.size()>0?
                        options1Items.get(options1).getPickerViewText():"";

                tx += options2Items.size()>0&&
                        options2Items.get(options1).size()>0?
                        options2Items.get(options1).get(option2):"";

                // Tests options2Items.size() while reading options3Items; getInfo adds one entry
                // per province to each, so their sizes match.
                tx += options2Items.size()>0&&
                        options3Items.get(options1).size()>0&&
                        options3Items.get(options1).get(option2).size()>0?
                        options3Items.get(options1).get(option2).get(options3):"";

                tv_deliveryAddress.setText(tx);
            }
        })
                .isRestoreItem(false)
                .setSelectOptions(18, 1, 0)
                .setTitleText(getResources().getString(R.string.str_pleaseChoose))
                .setDividerColor(getResources().getColor(R.color.mainlightblck))
                .setTextColorCenter(getResources().getColor(R.color.mainlightblck))//设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items,options2Items,options3Items);
        // A new picker is built on every call, so this check applies only to the instance just
        // created.
        if(!pvOptions.isShowing())
            pvOptions.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Replaces the activity's intent with the result intent, which may be null, before the
        // base class handles the result.
        setIntent(data);
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ConstantUtils.RESULT_REQUSECODE && resultCode == ConstantUtils.RESULT_RESULTCODE){
            finish();
        }
    }
}
