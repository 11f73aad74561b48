package com.unionpay.mobile.android.nocard.page;

import android.content.Context;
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
    this.contentView = new ContentFrameView(this.context, this);
    this.contentView.setOnTouchListener(new FocusOnTouchListener(this));
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
    layoutParams.addRule(3, this.titleLayout.getId());
    layoutParams.addRule(12, -1);
    this.contentLayout.addView(this.contentView, layoutParams);
    this.progressContainer = new RelativeLayout(this.context);
    layoutParams = new RelativeLayout.LayoutParams(-1, ScreenConfig.screenHeight - ScreenConfig.titleBarHeight);
    layoutParams.addRule(3, this.titleLayout.getId());
    layoutParams.addRule(12, -1);
    layoutParams.addRule(10, -1);
    layoutParams.bottomMargin = 0;
    layoutParams.topMargin = 0;
    this.contentLayout.addView(this.progressContainer, layoutParams);
    ProgressBar progressBar = new ProgressBar(this.context);
    layoutParams = new RelativeLayout.LayoutParams(-2, -2);
    layoutParams.addRule(13, -1);
    this.progressContainer.addView(progressBar, layoutParams);
    this.contentView.loadContent(this.model.contentSource);
  }

  @Override
  protected final void addHeaderView() {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
    TitleBarView titleBar = new TitleBarView(this.context, this.model.title, this);
    layoutParams.addRule(13, -1);
    this.titleLayout.addView(titleBar, layoutParams);
  }

  @Override
  public final void showProgress()
  {
    this.contentView.setVisibility(8);
    this.progressContainer.setVisibility(0);
  }

  @Override
  public final void showContent() {
    this.contentView.setVisibility(0);
    this.progressContainer.setVisibility(8);
  }
}
