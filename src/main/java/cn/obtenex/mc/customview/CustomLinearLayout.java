/*
 * A vertical LinearLayout that builds one child per adapter row all at once, with no recycling.
 */
package cn.obtenex.mc.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 竖直的 LinearLayout，用适配器的每一行生成一个子 View（可放在 ListView 的行里）。
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCustomAdapter(BaseAdapter adapter) {
        // Old children are cleared first, so each call fully replaces the rows; a null adapter
        // leaves the layout empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so every row is built fresh on each call.
            addView(adapter.getView(i, null, this));
        }
    }
}
