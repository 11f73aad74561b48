/*
 * Click handler that closes the owner page's dialog and, only when built with refresh set to true,
 * then asks the page to refresh.
 */
package com.unionpay.mobile.android.nocard.page;

import android.view.View;

final class RefreshClickListener
  implements View.OnClickListener
{
  final NoCardBasePage owner;
  final boolean refresh;

  RefreshClickListener(NoCardBasePage owner, boolean refresh)
  {
    this.owner = owner;
    this.refresh = refresh;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.dismissDialog();
    if (this.refresh)
      this.owner.refresh();
  }
}
