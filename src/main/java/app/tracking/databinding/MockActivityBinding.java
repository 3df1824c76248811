/*
 * Holds the two buttons and the message view of a screen offering a subscription, along with the
 * presenter for the buttons, and inflates the activity_mock layout into a binding.
 * MockActivityBindingImpl implements setPresenter.
 */
package app.tracking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.R;
import br.com.melvovo.android.ui.activity.util.mock.MockActivity;

public abstract class MockActivityBinding extends ViewDataBinding {
  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final TextView messageView;

  @Bindable
  public MockActivity.PaywallActions mPresenter;

  public MockActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button firstButton, Button secondButton, TextView messageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.messageView = messageView;
  }

  public abstract void setPresenter(@Nullable MockActivity.PaywallActions presenter);

  @NonNull
  public static MockActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with a null parent and attachToParent false, so nothing is attached, and the caller
   * must place the returned binding's root view itself, for example as an activity's content view.
   */
  @NonNull
  public static MockActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<MockActivityBinding>inflateInternal(inflater, R.layout.activity_mock, null, false, bindingComponent);
  }
}
