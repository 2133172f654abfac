/*
 * Fills MainActivity's tab bar, pager and search field from its view tree, and clears them again
 * on unbind. The one-argument constructor looks the views up in the window's decor view, so it
 * needs the content view to be set already. unbind drops the target reference first, so a second
 * call throws instead of clearing twice.
 */
package xu.two.tv.app;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;

/**
 * ButterKnife.bind(activity) finds this class by name. It fills the three annotated fields.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted field name goes into that message.
    target.mCommonTabLayout = Utils.findRequiredViewAsType(source, R.id.common_tab_layout, "field 'mCommonTabLayout'", CommonTabLayout.class);
    target.mviewPager = Utils.findRequiredViewAsType(source, R.id.vp_main_activity, "field 'mviewPager'", ViewPager.class);
    target.search_et_input = Utils.findRequiredViewAsType(source, R.id.search_et_input, "field 'search_et_input'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommonTabLayout = null;
    target.mviewPager = null;
    target.search_et_input = null;
  }
}
