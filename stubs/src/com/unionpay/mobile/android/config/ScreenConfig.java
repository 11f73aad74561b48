// Stand-in for the UnionPay plug-in's ScreenConfig (payment plug-in internals, not rebuilt): the screen sizes
// NoCardPage lays out with. NoCardBasePage fills them from the display when they are still 0.
package com.unionpay.mobile.android.config;

public final class ScreenConfig
{
  public static int screenHeight = 0;
  public static int titleBarHeight = 0;

  private ScreenConfig()
  {
  }
}
