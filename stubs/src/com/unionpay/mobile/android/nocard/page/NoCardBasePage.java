// Stand-in for the UnionPay plug-in's NoCardBasePage (payment plug-in internals, not rebuilt): the base of
// NoCardPage. It holds the page's model, a content layout with a title layout on top, and a dialog whose buttons
// carry FirstActionClickListener / SecondActionClickListener (showDialog) or RefreshClickListener
// (showErrorDialog). It takes no payment: performAction only records and logs the action.
package com.unionpay.mobile.android.nocard.page;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.config.ScreenConfig;

import org.json.JSONObject;

public abstract class NoCardBasePage extends RelativeLayout
{
  private static final String TAG = "NoCardBasePage";

  /** What the page shows and the actions its dialog's two buttons run. */
  public static final class PageModel
  {
    public String title = "";
    public String contentSource = "";
    public String firstAction = "confirm";
    public String secondAction = "cancel";
  }

  protected final Context context;
  protected final PageModel model = new PageModel();
  protected int pageType;
  protected RelativeLayout titleLayout;
  protected RelativeLayout contentLayout;
  private Dialog dialog;
  private String lastAction;

  public NoCardBasePage(Context context)
  {
    super(context);
    this.context = context;
    if (ScreenConfig.screenHeight == 0)
      ScreenConfig.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    if (ScreenConfig.titleBarHeight == 0)
      ScreenConfig.titleBarHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
    this.contentLayout = new RelativeLayout(context);
    addView(this.contentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
  }

  /** A title layout at the top of contentLayout (with its own id, so content can lie below it). */
  protected RelativeLayout createTitleLayout()
  {
    RelativeLayout layout = new RelativeLayout(this.context);
    layout.setId(View.generateViewId());
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenConfig.titleBarHeight);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    this.contentLayout.addView(layout, layoutParams);
    return layout;
  }

  protected abstract void addHeaderView();

  /** The base page has no content of its own; subclasses add theirs to contentLayout. */
  protected void addContentViews()
  {
  }

  public abstract void showProgress();

  public abstract void showContent();

  /** Asks about params: the first button runs model.firstAction, the second model.secondAction. */
  public void showDialog(String message, JSONObject params)
  {
    show(message,
        button("确定", new FirstActionClickListener(this, params)),
        button("取消", new SecondActionClickListener(this, params)));
  }

  /** Tells of an error: the button closes the dialog, and builds the page again when refresh is true. */
  public void showErrorDialog(String message, boolean refresh)
  {
    show(message, button(refresh ? "重试" : "确定", new RefreshClickListener(this, refresh)));
  }

  public void dismissDialog()
  {
    if (this.dialog != null && this.dialog.isShowing())
      this.dialog.dismiss();
    this.dialog = null;
  }

  /** No payment here: the action is only recorded and logged. */
  public void performAction(String action, JSONObject params)
  {
    this.lastAction = action;
    Log.d(TAG, "performAction " + action + " " + params);
  }

  public String getLastAction()
  {
    return this.lastAction;
  }

  /** Builds the page again: title, header and content. */
  public void refresh()
  {
    this.contentLayout.removeAllViews();
    this.titleLayout = createTitleLayout();
    addHeaderView();
    addContentViews();
  }

  private Button button(String text, View.OnClickListener listener)
  {
    Button button = new Button(this.context);
    button.setText(text);
    button.setOnClickListener(listener);
    return button;
  }

  private void show(String message, Button... buttons)
  {
    dismissDialog();
    LinearLayout layout = new LinearLayout(this.context);
    layout.setOrientation(LinearLayout.VERTICAL);
    TextView text = new TextView(this.context);
    text.setText(message == null ? "" : message);
    layout.addView(text);
    LinearLayout row = new LinearLayout(this.context);
    for (Button b : buttons)
      row.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    layout.addView(row);
    this.dialog = new Dialog(this.context);
    this.dialog.setContentView(layout);
    this.dialog.show();
  }
}
