/*
 * Shows the subscription rules screen. onCreate puts the layout through the base activity's
 * content setup. It renders the rules string as compact HTML and wires both the toolbar back
 * button and the underlined "Acessar planos" button to go back. Data handed to onDataReceived is
 * cast to User, so any other type throws ClassCastException. bind then recolors the status bar
 * after the base binding.
 */
package br.com.melvovo.android.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import base.BaseActivity;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.User;


public class SubscribeRulesActivity extends BaseActivity {

    @Override
    public void onDataReceived(Object data) {
        bind((User) data);
    }

    @Override
    public void bind(User user) {
        super.bind(user);

        Window window = getWindow();
        // Clearing the translucent flag and letting the window draw system bar backgrounds is
        // needed for setStatusBarColor to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The light status bar flag exists only from API 23. There the default background gets
        // dark icons; older versions get the dark background so the white icons stay readable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.background_default));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.background_dark));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscribe_rules_activity);

        View.OnClickListener doBack = view -> onBackPressed();
        findViewById(R.id.toolbar_back_button).setOnClickListener(doBack);

        TextView content = findViewById(R.id.subscribe_rules_text);
        content.setText(HtmlCompat.fromHtml(getString(R.string.subscribe_rules), HtmlCompat.FROM_HTML_MODE_COMPACT));

        Button button = findViewById(R.id.subscribe_rules_button);
        button.setText(Html.fromHtml("<u>Acessar planos</u>"));
        // This button does not open any other screen. It shares the back listener, so it only
        // returns to the previous screen.
        button.setOnClickListener(doBack);
    }

    // The layout goes through the base activity's content setup
    @Override
    public void setContentView(int layoutResID) {
        setContentLayout(layoutResID);
    }
}
