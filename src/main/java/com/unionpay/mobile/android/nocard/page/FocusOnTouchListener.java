/*
 * Touch handler that gives the touched view focus on press or release if it lacks it, and returns
 * false so the view's own touch handling still runs.
 */
package com.unionpay.mobile.android.nocard.page;

import android.view.MotionEvent;
import android.view.View;

final class FocusOnTouchListener
  implements View.OnTouchListener
{
  final NoCardPage page;

  FocusOnTouchListener(NoCardPage page)
  {
    this.page = page;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_UP:
      if (!view.hasFocus())
        view.requestFocus();
      break;
    default:
      break;
    }
    return false;
  }
}
