/*
 * Shows the full category screen. A vertical RadioGroup lists the top-level service types fetched
 * from the server, and a GridView shows the sub-types of whichever one is checked. loadInfo posts
 * the request with a timestamp, a device mark, the signing-certificate fingerprint and the host's
 * token. Its callback then switches between three states: the detail, no-data and error layouts.
 * The starting tab index comes from the fragment arguments. Tapping a grid cell opens
 * ServiceStoreActivity with the sub-type id and the parent name. The back button only posts an
 * EventBus event.
 */
package com.altania.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altania.activity.MainActivity;
import com.altania.activity.ServiceStoreActivity;
import com.altania.adapter.MainClassidfyAdapter;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.ServeType;
import com.altania.entity.ServeTypeClassify;
import com.altania.entity.ServeTypeDetail;
import com.altania.entity.ServeTypeInfo;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ShowLoadDialog;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 分类
 */
public class ClassifyFragment extends Fragment implements View.OnClickListener{

    private TextView tv_back;
    private TextView tv_title;

    private RadioGroup radioGroup;
    private GridView gv_classify;

    private  LinearLayout layout_detail;
    private  LinearLayout layout_noData;
    private LinearLayout layout_dataError;
    /**
     * Tapping this reruns the whole request through loadInfo.
     */
    private TextView tv_reload_handle;//重新加载数据



    /**
     * 用来选定进入显示的类别
     */
    private int serviceType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // No container is passed, so the root takes no layout params from its parent.
        final View view =  inflater.inflate(R.layout.fragment_classify, null);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(getActivity().getResources().getString(R.string.str_allClassification));


        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        gv_classify = (GridView) view.findViewById(R.id.gv_classify);

        layout_detail = (LinearLayout) view.findViewById(R.id.layout_detail);
        layout_noData = (LinearLayout) view.findViewById(R.id.layout_noData);
        layout_dataError = (LinearLayout) view.findViewById(R.id.layout_dataError);

        tv_reload_handle = (TextView) view.findViewById(R.id.tv_reload_handle);
        tv_reload_handle.setOnClickListener(this);



        // serviceType is not yet read from the arguments here; it is set in onViewCreated, and
        // loadInfo uses it only inside its success callback.
        loadInfo();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle mBundle = getArguments();
        // The arguments must be present. Key "name" holds the index of the top-level type to check
        // first, and it defaults to 0.
        serviceType = mBundle.getInt("name", 0);
 }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:

                // Back is not handled here. An EventBusInfo carrying 10 and an empty string is
                // posted on the default bus, and a subscriber decides what happens.
                EventBusInfo info = new EventBusInfo(10 , "");
                EventBus.getDefault().post(info);

                break;
            case R.id.tv_reload_handle:
                loadInfo();
                break;
        }
    }


    /**
     * 网络加载数据
     */
    private void loadInfo(){

        // The cast requires the host activity to be MainActivity.
        String clientToken = ((MainActivity)getActivity()).getToken();

        //dialog
        ShowLoadDialog.showDialog(getActivity() , getResources().getString(R.string.str_requestData_hint));

        //okhttp
        final OKHttpUitls http = new OKHttpUitls();
        // The request body carries the current timestamp, a unique device mark and the app's
        // certificate SHA-1 fingerprint.
        Map<String , String> parm = new HashMap<>();
        parm.put("posttime" ,Utils.dateToStamp());
        parm.put("mark" ,Utils.getUniquePsuedoID());
        parm.put("sign" , Utils.getCertificateSHA1Fingerprint(getActivity()));

        // The endpoint is picked from NetMarket.NETAPI_URLS by the ACTION_QUERYSERVETYPE index,
        // and the token is sent separately.
        http.postWithToken(parm  , NetMarket.NETAPI_URLS[NetMarket.ACTION_QUERYSERVETYPE] , clientToken);

        //回调函数
        http.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String message) {

                // The dialog is closed before the detached-activity check, so it closes even when
                // the fragment is gone.
                ShowLoadDialog.stopDialog();
                if (getActivity() == null) {
                    return;
                }

                // A lost network takes priority. A message starting with "Failed" gets the
                // connect-failure text, and any other message is shown as is.
                if(!NetWorkUtil.isNetworkConnect(getActivity())){
                    ToastUtils.showToast(getActivity() ,getResources().getString(R.string.str_networkNotConnected));
                } else  if (message.startsWith("Failed")){
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.str_failureToConnectServer));
                } else {
                    ToastUtils.showToast(getActivity(), message);
                }


                // Only the error layout stays visible, and its reload button calls loadInfo again.
                layout_dataError.setVisibility(View.VISIBLE);
                layout_detail.setVisibility(View.GONE);
                layout_noData.setVisibility(View.GONE);

            }

            @Override
            public void success(String message) {
                ShowLoadDialog.stopDialog();
                // The error layout from an earlier failed attempt is hidden before parsing.
                layout_dataError.setVisibility(View.GONE);

                // An exception while parsing or building the views shows the error layout, as a
                // failed request does. The dialog stays closed.
                try {
                    ServeType serveType = FastJsonUtils.getSingleBean(message , ServeType.class);
                    // A code not listed below does nothing, so layout_detail and layout_noData
                    // stay as they were.
                    switch (serveType.getCode()){

                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(getActivity() , serveType.getMsg());
                            // Token, sign and general errors all show the server's message and
                            // send the user to the login screen.
                            Utils.toLoginActivity(getActivity());
                            break;


                        case ConstantUtils.RESULT_SUCCESS:

                            ServeTypeClassify dataInfo = serveType.getData();

                            if(dataInfo != null)  {

                                final List<ServeTypeDetail> serveTypeDetail = dataInfo.getTypeList();

                                // A null or empty type list shows the no-data layout instead of
                                // tabs.
                                if(serveTypeDetail != null && serveTypeDetail.size() >0){
                                    layout_detail.setVisibility(View.VISIBLE);
                                    layout_noData.setVisibility(View.GONE);



                                    // One params object is shared by every button, so all tabs are
                                    // full width and wrap their height.
                                    RadioGroup.LayoutParams params  = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT , RadioGroup.LayoutParams.WRAP_CONTENT);

                                    for(int j=0 ; j<serveTypeDetail.size() ; j++){
                                        ServeTypeDetail type = serveTypeDetail.get(j);

                                        RadioButton radioButton = new RadioButton(getActivity());
                                        radioButton.setBackgroundResource(R.drawable.classify_radiobutton_selector);
                                        radioButton.setButtonDrawable(null);
                                        radioButton.setLayoutParams(params);
                                        radioButton.setText(type.getTypeName());
                                        radioButton.setPadding(0 , 55 , 0 , 55);
                                        radioButton.setTextSize(15.0f);
                                        // Each button's id is its list index, so checkedId maps
                                        // straight into serveTypeDetail. For example, the third
                                        // tab has id 2 and selects serveTypeDetail.get(2).
                                        radioButton.setId(j);
                                        radioButton.setTextColor(getActivity().getResources().getColorStateList(R.color.classify_textview_selector));
                                        radioButton.setGravity(Gravity.CENTER);

                                        radioGroup.addView(radioButton);
                                    }

                                    // The check happens before the listener is attached, so it
                                    // does not fire the listener; the grid for this tab is filled
                                    // explicitly below.
                                    radioGroup.check(serviceType);
                                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                                                // checkedId is used as the list index, which holds
                                                // only because each button's id was set to its
                                                // index.
                                                List<ServeTypeInfo> typeInfoList = serveTypeDetail.get(checkedId).getChildL();

                                                getClassify(serveTypeDetail.get(checkedId).getTypeName() , typeInfoList);
                                        }
                                    });


                                    // If serviceType is outside the list, get throws, and the
                                    // catch below shows the error layout.
                                    List<ServeTypeInfo> typeInfoList = serveTypeDetail.get(serviceType).getChildL();
                                    getClassify(serveTypeDetail.get(serviceType).getTypeName() ,typeInfoList);

                                }else{
                                    layout_detail.setVisibility(View.GONE);
                                    layout_noData.setVisibility(View.VISIBLE);
                                }

                            }else{
                                layout_detail.setVisibility(View.GONE);
                                layout_noData.setVisibility(View.VISIBLE);
                            }

                            break;
                    }
                }catch (Exception e){
                    // Any exception, including a missing data field or an out-of-range
                    // serviceType, ends in the error state.
                    layout_dataError.setVisibility(View.VISIBLE);
                    layout_detail.setVisibility(View.GONE);
                    layout_noData.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 由 分类项 获取  下一级的 分类子项
     */
    private void getClassify( final String typeName , final List<ServeTypeInfo>  typeInfoList){

        // An empty or null sub-list empties the grid, so no child of the previous category stays.
        if(typeInfoList != null && typeInfoList.size()>0){
            // A new adapter is made on each tab change. The list is set after setAdapter, so
            // notifyDataSetChanged is what makes the grid draw it.
            final MainClassidfyAdapter adapter = new MainClassidfyAdapter(getActivity());
            gv_classify.setAdapter(adapter);
            adapter.setList(typeInfoList);
            adapter.notifyDataSetChanged();

            // The listener is replaced on each tab change and captures this call's typeName, so
            // the store screen's title is the checked top-level name.
            gv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // This returns the adapter's getItem, which is the ServeTypeInfo at that cell.
                    ServeTypeInfo serveTypeInfo = (ServeTypeInfo) parent.getItemAtPosition(position);

                    Bundle mBundle = new Bundle();

                    // ServiceStoreActivity receives the sub-type id under "type" and the parent
                    // category name under "title".
                    mBundle.putString("type" , serveTypeInfo.getTypeId());
                    mBundle.putString( "title", typeName);

                    Utils.gotoActivityWithBundle(getActivity() , ServiceStoreActivity.class , mBundle);
                }
            });
        } else {
            gv_classify.setAdapter(null);
        }
    }
}
