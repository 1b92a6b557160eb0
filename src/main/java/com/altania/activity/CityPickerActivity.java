/*
 * Shows a letter-indexed list of cities under a header that holds a fixed hot-city grid and the
 * saved location city, and passes the chosen name on through EventBus. Each pick, from the list,
 * the grid or the location entry, goes through choiceOfCity, which posts event code 18 with the
 * name and closes the screen. onCreate runs initview, initAdapter and onlisten in that order:
 * initAdapter needs the layout found in initview, and onlisten needs the adapter created in
 * initAdapter.
 */
package com.altania.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.altania.adapter.CYBChangeCityGridViewAdapter;
import com.altania.adapter.ContactAdapter;
import com.altania.caruu.R;
import com.altania.entity.CityInfo;
import com.altania.entity.EventBusInfo;
import com.altania.utils.Utils;
import com.altania.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableHeaderAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import org.greenrobot.eventbus.EventBus;

public class CityPickerActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private IndexableLayout indexableLayout;
    private ContactAdapter mAdapter;
    private BannerHeaderAdapter mBannerHeaderAdapter;
    private CYBChangeCityGridViewAdapter cybChangeCityGridViewAdapter;
    /**
     * Hot-city names for the header grid, in display order. A grid position indexes straight into
     * the list built from this array.
     */
    private String[] city = new String[]{"东莞", "深圳", "广州", "温州",
            "郑州", "金华", "佛山", "上海", "苏州", "杭州", "长沙", "中山"};
    private ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_contact);
        initview();
        initAdapter();
        onlisten();
    }

    public void initAdapter() {

        List<CityInfo> list = Utils.getCityList(this);
        mAdapter = new ContactAdapter(this);
        indexableLayout.setAdapter(mAdapter);

        indexableLayout.setOverlayStyle_Center();
        mAdapter.setDatas(list);
        indexableLayout.setCompareMode(0);
        // 顶部热门城市头部
        List<String> stringList = new ArrayList<>();
        // A single empty entry makes the header adapter produce one header row. Its content is
        // built in onBindContentViewHolder, not read from this entry.
        stringList.add("");
        // "↑" is the index label passed for this header, and the title is null.
        mBannerHeaderAdapter = new BannerHeaderAdapter("↑", null, stringList);
        indexableLayout.addHeaderAdapter(mBannerHeaderAdapter);

    }


    public void initview() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.str_choiceOfCity));
        findViewById(R.id.tv_back).setOnClickListener(this);
        indexableLayout = (IndexableLayout) findViewById(R.id.indexableLayout);
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
    }

    public void onlisten() {
        mAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<CityInfo>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, CityInfo entity) {
                // Only items with a non-negative original position are taken; any other item is
                // ignored.
                if (originalPosition >= 0) {
                    choiceOfCity(entity.getName());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void choiceOfCity(String cityName) {
        EventBusInfo eventBusInfo = new EventBusInfo(18, cityName);
        EventBus.getDefault().post(eventBusInfo);
        finish();
    }

    class BannerHeaderAdapter extends IndexableHeaderAdapter<String> {

        private static final int TYPE = 1;

        public BannerHeaderAdapter(String index, String title, List<String> datas) {
            super(index, title, datas);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View inflate = LayoutInflater.from(CityPickerActivity.this).inflate(R.layout.item_city_header, parent, false);
            return new VH(inflate);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final String entity) {
            final VH vh = (VH) holder;
            // Each bind rebuilds the list and a new grid adapter from the city array and replaces
            // the activity fields. The grid listener below reads the list built on this bind.
            list = new ArrayList<>();
            for (int i = 0; i < city.length; i++) {
                list.add(city[i]);
            }
            cybChangeCityGridViewAdapter = new CYBChangeCityGridViewAdapter(CityPickerActivity.this, list);
            vh.head_home_change_city_gridview.setAdapter(cybChangeCityGridViewAdapter);
            vh.head_home_change_city_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    choiceOfCity(list.get(position));
                }
            });

            // The location entry shows the city of the last location fix, saved by the home tab.
            vh.item_header_city_dw.setText(sp.getString("locationCity", ""));
            // Picks whatever text the label shows. This is an empty string when no location city
            // is stored.
            vh.item_header_city_dw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choiceOfCity(vh.item_header_city_dw.getText().toString());
                }
            });
        }

        @Override
        public int getItemViewType() {
            // Returns one constant view type for this header's rows.
            return TYPE;
        }

        private class VH extends RecyclerView.ViewHolder {

            GridView head_home_change_city_gridview;
            TextView item_header_city_dw;

            public VH(View itemView) {
                super(itemView);
                head_home_change_city_gridview = (MyGridView) itemView.findViewById(R.id.item_header_city_gridview);
                item_header_city_dw = (TextView) itemView.findViewById(R.id.item_header_city_dw);
            }
        }
    }

}
