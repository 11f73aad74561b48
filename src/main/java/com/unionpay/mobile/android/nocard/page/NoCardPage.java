/*
 * Page of type 14 that shows a title bar above a content frame, with a progress spinner centred in
 * a container layered over the same area below the title. The constructor creates the title layout
 * and fills it, then adds the content views, which start loading the model's content source at
 * once. showProgress and showContent swap visibility between the content frame and the spinner
 * container, so after either call exactly one of them is visible. Results delivered to onResult
 * are ignored.
 */
package com.unionpay.mobile.android.nocard.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unionpay.mobile.android.config.ScreenConfig;
import com.unionpay.mobile.android.content.ContentFrameView;
import com.unionpay.mobile.android.content.ResultCallback;
import com.unionpay.mobile.android.widgets.TitleBarView;

import org.json.JSONObject;

public final class NoCardPage extends NoCardBasePage implements ResultCallback
{
  private ContentFrameView contentView = null;
  private ViewGroup progressContainer = null;

  public NoCardPage(Context context) {
    super(context);
    this.pageType = 14;
    // The title layout must exist before the two add calls: addHeaderView places the title bar in
    // it, and addContentViews reads its id for the BELOW rules.
    this.titleLayout = createTitleLayout();
    addHeaderView();
    addContentViews();
  }

  @Override
  public final void onResult(JSONObject result)
  {
  }

  @Override
  protected final void addContentViews() {
    super.addContentViews();
    // The frame gets this page as its ResultCallback, so any result it reports ends in the empty
    // onResult.
    this.contentView = new ContentFrameView(this.context, this);
    this.contentView.setOnTouchListener(new FocusOnTouchListener(this));
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    layoutParams.addRule(RelativeLayout.BELOW, this.titleLayout.getId());
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    this.contentLayout.addView(this.contentView, layoutParams);
    this.progressContainer = new RelativeLayout(this.context);
    // Height is the screen height minus the title bar height, e.g. 1920 minus 96 gives 1824, the
    // space left under the title.
    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenConfig.screenHeight - ScreenConfig.titleBarHeight);
    layoutParams.addRule(RelativeLayout.BELOW, this.titleLayout.getId());
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    layoutParams.bottomMargin = 0;
    layoutParams.topMargin = 0;
    this.contentLayout.addView(this.progressContainer, layoutParams);
    ProgressBar progressBar = new ProgressBar(this.context);
    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    this.progressContainer.addView(progressBar, layoutParams);
    // Loading starts last, once both the content frame and the spinner container are in place.
    this.contentView.loadContent(this.model.contentSource);
  }

  @Override
  protected final void addHeaderView() {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    TitleBarView titleBar = new TitleBarView(this.context, this.model.title, this);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    this.titleLayout.addView(titleBar, layoutParams);
  }

  @Override
  public final void showProgress()
  {
    this.contentView.setVisibility(View.GONE);
    this.progressContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public final void showContent() {
    this.contentView.setVisibility(View.VISIBLE);
    this.progressContainer.setVisibility(View.GONE);
  }
}
