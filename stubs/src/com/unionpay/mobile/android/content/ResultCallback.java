// Stand-in for the UnionPay plug-in's ResultCallback (payment plug-in internals, not rebuilt): what a
// ContentFrameView reports to; NoCardPage implements it.
package com.unionpay.mobile.android.content;

import org.json.JSONObject;

public interface ResultCallback
{
  void onResult(JSONObject result);
}
