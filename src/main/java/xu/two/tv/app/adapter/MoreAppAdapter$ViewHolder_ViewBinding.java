/*
 * Sets a holder's tile from the item view found under R.id.BlockViewImpl and nulls it on unbind.
 * The first unbind drops the target, so a second one throws IllegalStateException.
 */
package xu.two.tv.app.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import xu.two.tv.app.R;
import xu.two.tv.app.view.blockview.BlockViewImpl;

/**
 * ButterKnife.bind(holder, view) finds this class by name. It fills the tile field.
 */
public class MoreAppAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MoreAppAdapter.ViewHolder target;

  @UiThread
  public MoreAppAdapter$ViewHolder_ViewBinding(MoreAppAdapter.ViewHolder target, View source) {
    this.target = target;

    // The lookup throws if the item layout lacks this id or holds another view type there.
    target.mBlockView = Utils.findRequiredViewAsType(source, R.id.BlockViewImpl, "field 'mBlockView'", BlockViewImpl.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreAppAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBlockView = null;
  }
}
