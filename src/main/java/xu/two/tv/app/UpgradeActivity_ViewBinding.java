/*
 * Butter Knife binding for UpgradeActivity that looks up its seven views into fields and wires the
 * start and cancel buttons to onStartClick and onCancelClick. The click listeners are debounced,
 * so quick repeated taps do not each trigger the handler. Each lookup is required and fails when
 * the layout lacks the id. unbind nulls the fields and detaches both listeners, and it may run
 * only once.
 */
package xu.two.tv.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class UpgradeActivity_ViewBinding implements Unbinder {
  private UpgradeActivity target;

  private View view7f090056;

  private View view7f090055;

  @UiThread
  public UpgradeActivity_ViewBinding(UpgradeActivity target) {
    // The decor view is used as the root, so the content view must already be set; onCreate calls
    // setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpgradeActivity_ViewBinding(final UpgradeActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_UpgradeActivity_title, "field 'tv_title'", TextView.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_UpgradeActivity_version, "field 'tv_version'", TextView.class);
    target.tv_size = Utils.findRequiredViewAsType(source, R.id.tv_UpgradeActivity_size, "field 'tv_size'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_UpgradeActivity_time, "field 'tv_time'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_UpgradeActivity_content, "field 'tv_content'", TextView.class);
    // One lookup of the start button serves both as the bt_start field and as the click target.
    view = Utils.findRequiredView(source, R.id.bt_UpgradeActivity_start, "field 'bt_start' and method 'onStartClick'");
    target.bt_start = Utils.castView(view, R.id.bt_UpgradeActivity_start, "field 'bt_start'", Button.class);
    // Both clickable views are kept only so unbind can take their listeners off.
    view7f090056 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartClick();
      }
    });
    target.mpb_download_status = Utils.findRequiredViewAsType(source, R.id.mpb_download_status, "field 'mpb_download_status'", MaterialProgressBar.class);
    view = Utils.findRequiredView(source, R.id.bt_UpgradeActivity_cancel, "method 'onCancelClick'");
    view7f090055 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpgradeActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_version = null;
    target.tv_size = null;
    target.tv_time = null;
    target.tv_content = null;
    target.bt_start = null;
    target.mpb_download_status = null;

    view7f090056.setOnClickListener(null);
    view7f090056 = null;
    view7f090055.setOnClickListener(null);
    view7f090055 = null;
  }
}
