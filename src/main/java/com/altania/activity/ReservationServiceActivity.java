/*
 * Lets the user pick a day and a time slot for a service booking at a merchant. onCreate reads the
 * merchant, the chosen service items and the per-day slot lists from the intent extras. It then
 * shows the first day's slots and builds the day labels for the picker. Picking a day redraws the
 * slot list for that index, and tapping a bookable slot passes the merchant, services and slot on
 * to ConfirmOrderActivity. The screen listens on EventBus and closes when an event of type 36
 * arrives; the unregister in onDestroy matches the register in onCreate.
 */
package com.altania.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altania.adapter.TimeSlotAdapter;
import com.altania.caruu.R;
import com.altania.entity.EventBusInfo;
import com.altania.entity.MerchantList;
import com.altania.entity.ServiceInfo;
import com.altania.entity.TimeSlot;
import com.altania.entity.TimeSlotInfo;
import com.altania.inteface.OnItemClickListener;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.SubListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 预约时间
 */

public class ReservationServiceActivity extends BaseStatusBarActivity implements View.OnClickListener {
    private View topView;
    private TextView titleView,timeView;
    private LinearLayout timeSlotLayout;
    private SubListView timeSlotListView;

    private MerchantList merchantList;//商户
    private ArrayList<ServiceInfo> serviceList=null;//维修项目


    private List<String> dayList;//日期
    private ArrayList<TimeSlotInfo> timeSlotInfos=null;//时间段
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservationservice);
        topView=findViewById(R.id.view_top);
        topView.setLayoutParams(Utils.getTopViewParams(this));

        EventBus.getDefault().register(this);

        findViewById(R.id.tv_back).setOnClickListener(this);
        titleView= (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.str_reservationService));

        timeView= (TextView) findViewById(R.id.tv_time);
        timeSlotLayout= (LinearLayout) findViewById(R.id.layout_timeSlot);

        findViewById(R.id.layout_selectTime).setOnClickListener(this);
        timeSlotListView= (SubListView) findViewById(R.id.listView);

        // Requires extras under "info", "list" and "arraylist". The slot list must hold at least
        // one day, since showTimeSlots(0) reads its first entry.
        Bundle bundle=getIntent().getExtras();
        merchantList= (MerchantList) bundle.getSerializable("info");
        serviceList= (ArrayList<ServiceInfo>) bundle.getSerializable("list");
        timeSlotInfos= (ArrayList<TimeSlotInfo>) bundle.getSerializable("arraylist");
        showTimeSlots(0);


        // dayList keeps the same order as timeSlotInfos, so the position the picker returns is
        // used directly as the index into timeSlotInfos.
        dayList=new ArrayList<>();
        for (int i=0;i<timeSlotInfos.size();i++){
            TimeSlotInfo info=timeSlotInfos.get(i);
            String day=info.getDay();
            dayList.add(day);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 展示预约时间段
     * @param index 对应的日期
     */
    private void showTimeSlots(int index){
        // index must be within timeSlotInfos; 0 is the first day.
        TimeSlotInfo slotInfo=timeSlotInfos.get(index);
        String day=slotInfo.getDay();
        timeView.setText(Utils.checkInfosIsEmpty(day));
        ArrayList<TimeSlot> list=slotInfo.getList();
        // A null or empty slot list hides the whole slot section instead of showing an empty list.
        if (list!=null&&list.size()>0){
            timeSlotLayout.setVisibility(View.VISIBLE);
            // A new adapter and listener are set on every call, so after a day switch both refer
            // only to the newly chosen day's slots.
            TimeSlotAdapter adapter=new TimeSlotAdapter(this,list);
            timeSlotListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            timeSlotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TimeSlot timeSlot= (TimeSlot) parent.getItemAtPosition(position);
                    String isNormal=timeSlot.getIsNormal();
                    // "0" means the slot is full and only shows a toast. "1" means it can be
                    // booked. Any other value, or none, does nothing.
                    switch (Utils.checkInfosIsEmpty(isNormal)){
                        case "0"://满了
                            ToastUtils.showToast(ReservationServiceActivity.this,getResources().getString(R.string.str_reservation_full));
                            break;
                        case "1"://去预约
                            // The date label must be non-empty before a booking can go ahead;
                            // otherwise the user is told to choose a date.
                            if (TextUtils.isEmpty(timeView.getText().toString())){//无预约时间提示选择
                                ToastUtils.showToast(ReservationServiceActivity.this,getResources().getString(R.string.str_selectionDate_hint));
                            }else {
                                Bundle bundle=new Bundle();
                                bundle.putSerializable("info",merchantList);//商户信息
                                bundle.putSerializable("list",serviceList);//维修项目
                                bundle.putSerializable("TimeSlot",timeSlot);//时间段
                                Utils.startActivity(ReservationServiceActivity.this, ConfirmOrderActivity.class,bundle);
                            }
                            break;
                    }
                }
            });

        }else {
            timeSlotLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.layout_selectTime://选择
                // The picker passes the chosen position back, and that position reloads the slots
                // for the matching day.
                Utils.showPickerDialog(this,dayList,timeView,getResources().getString(R.string.str_selectionDate),0, new OnItemClickListener(){
                    @Override
                    public void onClick(int position) {
                        showTimeSlots(position);
                    }
                });

                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventBusInfo info) {
        int type=info.getType();
        // Any event type other than 36 is ignored here.
        switch (type){
            case 36://关闭预约时间
                finish();
                break;
        }
    }
}
