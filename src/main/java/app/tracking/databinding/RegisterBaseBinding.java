/*
 * Holds the register screen's presenter variable and five views with ids that the concrete binding
 * passes up: the input container, the register button and the three text input layouts.
 * setPresenter is left to the implementation, which stores the presenter in mPresenter and
 * schedules a rebind.
 */
package app.tracking.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.ui.activity.RegisterActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public abstract class RegisterBaseBinding extends ViewDataBinding {

    public RegisterBaseBinding(Object bindingComponent, View root, int localFieldCount
        , LinearLayout containerInputs
        , MaterialButton buttonRegister
        , TextInputLayout layoutEmail
        , TextInputLayout layoutPassword
        , TextInputLayout layoutUsername
    ) {
        // localFieldCount is the number of observed objects, passed on to the base class.
        super(bindingComponent, root, localFieldCount);
        this.containerInputs = containerInputs;
        this.buttonRegister = buttonRegister;
        this.layoutEmail = layoutEmail;
        this.layoutPassword = layoutPassword;
        this.layoutUsername = layoutUsername;
    }
    public abstract void setPresenter(RegisterActivity.RegisterPresenter presenter) ;

    public RegisterActivity.RegisterPresenter mPresenter;
    public final LinearLayout containerInputs;
    public final MaterialButton buttonRegister;
    public final TextInputLayout layoutEmail;
    public final TextInputLayout layoutPassword;
    public final TextInputLayout layoutUsername;

}
