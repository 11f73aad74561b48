/*
 * Click handler that closes the owner page's dialog, then runs the model's first action with the
 * stored JSON parameters.
 */
package com.unionpay.mobile.android.nocard.page;

import android.view.View;

import org.json.JSONObject;

final class FirstActionClickListener
  implements View.OnClickListener
{
  final NoCardBasePage owner;
  final JSONObject params;

  FirstActionClickListener(NoCardBasePage owner, JSONObject params)
  {
    this.owner = owner;
    this.params = params;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.dismissDialog();
    // The action is read from the owner's model at click time, not when the listener is built.
    this.owner.performAction(this.owner.model.firstAction, this.params);
  }
}
