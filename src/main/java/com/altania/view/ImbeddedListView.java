/*
 * Makes a ListView measure at its full content height so an outer ScrollView does the scrolling,
 * and adds a footer row for paging status. The footer's inner row starts hidden. startLoading
 * shows a spinner with a loading message, and hasLoaded shows an end-of-data message without the
 * spinner. stopLoading, loadComplete and refreshLoad all hide the row and clear the loading flag.
 * isLoading reports whether startLoading has run with none of those calls after it.
 */
package com.altania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altania.caruu.R;

/**
 * 内嵌在ScrollView中的ListView：测量时展开全部条目，底部带一个"加载更多"的提示栏，
 * 由外层滚动到底部时调用startLoading显示，数据返回后按结果调用stopLoading/loadComplete/hasLoaded。
 */
public class ImbeddedListView extends ListView {

    private LinearLayout loadingLayout;//提示栏内容，不显示时为GONE
    private ProgressBar loadingBar;
    private TextView loadingText;
    private boolean isLoading = false;//是否正在加载下一页

    public ImbeddedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    /**
     * 底部提示栏：外层容器始终可见，只切换内层的显示，这样隐藏时不占高度。
     */
    private void initFooter(Context context) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);

        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.setPadding(padding, padding, padding, padding);

        loadingBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loadingLayout.addView(loadingBar);

        loadingText = new TextView(context);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        loadingText.setTextColor(context.getResources().getColor(R.color.view_text_light));
        loadingText.setPadding(padding, 0, 0, 0);
        loadingLayout.addView(loadingText);

        loadingLayout.setVisibility(View.GONE);
        footer.addView(loadingLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A null data object and isSelectable set to false keep the footer from being clicked or
        // selected like a list item.
        addFooterView(footer, null, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so shifting right by 2 gives the largest
        // size that fits. AT_MOST with that size makes ListView measure every row and take their
        // total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /** 是否正在加载下一页 */
    public boolean isLoading() {
        return isLoading;
    }

    /** 开始加载下一页：显示"正在加载更多…" */
    public void startLoading() {
        isLoading = true;
        // The spinner has to be shown again here because hasLoaded may have hidden it.
        loadingBar.setVisibility(View.VISIBLE);
        loadingText.setText(getResources().getString(R.string.str_LoadinglMore));
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /** 本页加载结束，还有下一页：隐藏提示栏 */
    public void stopLoading() {
        isLoading = false;
        loadingLayout.setVisibility(View.GONE);
    }

    /** 加载完毕：隐藏提示栏 */
    public void loadComplete() {
        stopLoading();
    }

    /** 已是最后一页：不再转圈，显示"数据已全部加载" */
    public void hasLoaded() {
        isLoading = false;
        // Only the spinner is hidden; the row stays visible to show the end-of-data text.
        loadingBar.setVisibility(View.GONE);
        loadingText.setText(getResources().getString(R.string.str_dataHasLoaded));
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /** 下拉刷新时复位：隐藏提示栏 */
    public void refreshLoad() {
        stopLoading();
    }
}
