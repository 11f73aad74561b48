// Stand-in for the UnionPay plug-in's ContentFrameView (payment plug-in internals, not rebuilt): the body of a
// plug-in page. loadContent shows the page's content source as text and reports {"content": source} to the
// callback; nothing is fetched and no payment is taken.
package com.unionpay.mobile.android.content;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentFrameView extends FrameLayout
{
  private final ResultCallback callback;
  private final TextView textView;

  public ContentFrameView(Context context, ResultCallback callback)
  {
    super(context);
    this.callback = callback;
    this.textView = new TextView(context);
    addView(this.textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
  }

  public void loadContent(String source)
  {
    this.textView.setText(source == null ? "" : source);
    if (this.callback != null)
    {
      JSONObject result = new JSONObject();
      try
      {
        result.put("content", source == null ? "" : source);
      }
      catch (JSONException e)
      {
        // a String value cannot fail
      }
      this.callback.onResult(result);
    }
  }
}
