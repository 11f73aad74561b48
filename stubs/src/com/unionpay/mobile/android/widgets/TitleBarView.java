// Stand-in for the UnionPay plug-in's TitleBarView (payment plug-in internals, not rebuilt): a page's title bar,
// the title in the middle and a back item that hands the action "back" to its page.
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.nocard.page.NoCardBasePage;

public class TitleBarView extends RelativeLayout
{
  public TitleBarView(Context context, String title, final NoCardBasePage owner)
  {
    super(context);
    TextView back = new TextView(context);
    back.setText("<");
    back.setGravity(Gravity.CENTER);
    back.setPadding(24, 0, 24, 0);
    back.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        owner.performAction("back", null);
      }
    });
    RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    addView(back, backParams);

    TextView titleView = new TextView(context);
    titleView.setText(title == null ? "" : title);
    titleView.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    addView(titleView, titleParams);
  }
}
