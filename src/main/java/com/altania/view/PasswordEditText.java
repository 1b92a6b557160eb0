/*
 * Shows a six-cell box with one dot per entered digit instead of the text. The constructor sets
 * the input rules and paints that onDraw reads, and onSelectionChanged keeps the caret at the end
 * so digits are only added or deleted there.
 */
package com.altania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.altania.caruu.R;

/**
 * 6位支付密码输入框：画出6个格子，每输入一位在对应格子中画一个圆点；只能输入6位数字。
 * 输入情况由页面通过addTextChangedListener监听。
 */
public class PasswordEditText extends AppCompatEditText {

    /**
     * Also the length filter's cap, so the dots never outnumber the cells.
     */
    private static final int PASSWORD_LENGTH = 6;//密码位数

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//格子底色
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//格子边框
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//密码圆点
    private final RectF rect = new RectF();
    private final float density;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // setFilters replaces any filters set in XML, so six is the only length limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setCursorVisible(false);
        setLongClickable(false);
        // 不用输入框自带的背景，格子的底色和边框都在onDraw中画
        setBackground(null);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.view_password_bg));

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(getResources().getColor(R.color.view_line));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(getResources().getColor(R.color.view_text));
    }

    /**
     * 不画文字本身，只画格子和圆点。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on its path, so insetting by half its width keeps the border
        // inside the view; at density 2 a 600x100 view gets a 598x98 box with cells about 99.67
        // wide.
        float half = borderPaint.getStrokeWidth() / 2;
        float width = getWidth() - half * 2;
        float height = getHeight() - half * 2;
        float cellWidth = width / PASSWORD_LENGTH;
        float radius = 4 * density;

        // 底色、外框与分隔线
        rect.set(half, half, half + width, half + height);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
        // Five lines split the box into six cells, at x = half + cellWidth * i.
        for (int i = 1; i < PASSWORD_LENGTH; i++) {
            float x = half + cellWidth * i;
            canvas.drawLine(x, half, x, half + height, borderPaint);
        }

        // 已输入的位数画成圆点
        int length = getText().length();
        // With the sizes above, min(99.67, 98) / 8 gives a 12.25px dot.
        float dotRadius = Math.min(cellWidth, height) / 8;
        float cy = half + height / 2;
        for (int i = 0; i < length; i++) {
            float cx = half + cellWidth * i + cellWidth / 2;
            canvas.drawCircle(cx, cy, dotRadius, dotPaint);
        }
    }

    /**
     * 光标始终停在末尾，删除时从最后一位删起。
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Null text counts as length 0.
        int length = getText() == null ? 0 : getText().length();
        if (selStart != length || selEnd != length) {
            // The nested call arrives with both ends at length, so it does not set the selection
            // again.
            setSelection(length);
        }
    }
}
