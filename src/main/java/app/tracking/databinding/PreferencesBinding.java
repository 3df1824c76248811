/*
 * Holds the container layout of a preferences screen and two bindable variables, a user and a
 * presenter; subclasses implement the two setters.
 */
package app.tracking.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.model.User;
import br.com.melvovo.android.ui.activity.PreferencesActivity;

public abstract class PreferencesBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @Bindable
  public User user;

  @Bindable
  public PreferencesActivity.PreferencesPresenter presenter;

  /**
   * ViewDataBinding records the binding component, root and observed-field count before the
   * container is stored.
   */
  public PreferencesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }

  public abstract void setUser(@Nullable User user);

  public abstract void setPresenter(@Nullable PreferencesActivity.PreferencesPresenter presenter);
}
