/*
 * Runs the screen for creating a new tracked package or editing an existing one, then saves it
 * through the API. An edit gets its package from the EXTRA_PACKAGE extra. A new package may get
 * its code from shared plain text, a matching clipboard entry or a barcode scan, and each such
 * code is checked against the regex list from Package.getCodeValidationList. Saving is a small
 * state machine kept in confirmState: Save validates the code, onConfirmSubscription may open a
 * paywall, an interstitial may show, and only then saveToServer sends the package with tags read
 * back from the chips. A successful save sets saved, so onBackPressed returns RESULT_OK.
 */
package br.com.melvovo.android.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import ads.InterstitialAds;

import app.base.ToolbarActivity;

import billing.PaywallListener;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Category;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.model.util.SubscriptionTriggers;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import app.tracking.databinding.CreateUpdatePackageBinding;

import com.google.android.gms.vision.barcode.Barcode;

import devliving.online.mvbarcodereader.BarcodeCaptureFragment;
import devliving.online.mvbarcodereader.MVBarcodeScanner;

import dialogs.DialogUtils;

import form.ErrorClearingWatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.network.ApiClient;
import app.network.ResponseCallback;

import app.packages.SafeBarcodeFragment;

import session.SessionActivity;

import subscription.SubscriptionFacade;

import app.util.AppLog;
import app.util.NetworkMonitor;

public class CreateUpdatePackageActivity extends SessionActivity implements PaywallListener {

    /**
     * Steps of the save flow, taken in the order NOT_CONFIRMED, SUBSCRIBE, ADS, API.
     * SUBSCRIBE_SUCCESS is set only by onEntitlementsLoaded and has no branch in
     * handleConfirmState, so handling in that state does nothing.
     */
    public enum ConfirmState {
        NOT_CONFIRMED,
        SUBSCRIBE,
        SUBSCRIBE_SUCCESS,
        ADS,
        API
    }

    private ScrollView scrollView;
    private TextInputLayout codeLayout;
    private TextInputEditText codeInput;
    private Package currentPackage;

    /**
     * True when the package came in as EXTRA_PACKAGE. It picks updatePackage over createPackage
     * and skips code validation, the paywall and the interstitial. It also sets the title and the
     * initial focus.
     */
    private boolean isUpdate;
    private ArrayList<Category> categories;

    private ProgressDialog progressDialog;
    private InterstitialAds.Listener adCallback;
    /**
     * Whether showScanner last showed the fragment; showScanner(false) only hides it when this is
     * true.
     */
    private boolean scannerVisible;
    /**
     * Built once in onUserLoaded, and only when the camera permission is held, so without that
     * permission it stays null.
     */
    private SafeBarcodeFragment scannerFragment;
    private FrameLayout scannerContainer;
    private ImageButton scanButton;
    private ChipGroup tagGroup;
    /**
     * Set by SaveCallback on success; onBackPressed reads it to choose the result code and whether
     * to add PACKAGE_TITLE.
     */
    private boolean saved;

    /**
     * Null until the handleConfirmState call at the end of setup turns it into NOT_CONFIRMED; it
     * changes only through applyConfirmState.
     */
    private ConfirmState confirmState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NetworkMonitor.setupNetworkListener(getApplicationContext());
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent.hasExtra("EXTRA_PACKAGE")) {
            currentPackage = (Package) intent.getSerializableExtra("EXTRA_PACKAGE");
            isUpdate = true;
        } else {
            currentPackage = Package.newInstance();

            final String intentAction = intent.getAction();
            final String intentType = intent.getType();
            // Plain text shared into this screen prefills the code as is; it is checked only when
            // Save runs validateCode.
            if (Intent.ACTION_SEND.equals(intentAction) && "text/plain".equals(intentType)) {
                final String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                currentPackage.setCode(sharedText);
            }

            isUpdate = false;
        }

        saved = false;
        scannerVisible = false;

        // The layout is inflated without a parent and bound by hand. When bind returns null, the
        // category list, the binding listener and the initial focus below are all skipped.
        final View v = getLayoutInflater().inflate(R.layout.activity_create_update_package, null, false);
        final CreateUpdatePackageBinding b = DataBindingUtil.bind(v);
        setContentView(v);

        this.scrollView = findViewById(R.id.create_scroll_view);
        codeLayout = findViewById(R.id.package_code_layout);
        codeInput = findViewById(R.id.code_text_input_edit_text);
        codeInput.addTextChangedListener(new ErrorClearingWatcher(codeLayout));

        // setImportantForAutofill exists from API 26, so the hidden input is kept out of autofill
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final View hiddenInput = findViewById(R.id.hidden_code_input);
            hiddenInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        // Text entering the code field is upper-cased by this filter.
        codeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the code, including setText from a scan or the clipboard, sends the
                // save flow back to NOT_CONFIRMED, so the next Save validates again.
                applyConfirmState(ConfirmState.NOT_CONFIRMED);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        scannerContainer = findViewById(R.id.package_progress);
        scanButton = findViewById(R.id.package_scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only onUserLoaded adds the "SCANNER" fragment, and only with the camera
                // permission held; onPause removes it. If it is present the button toggles it; if
                // not, the permission hint below is shown.
                if (getSupportFragmentManager().findFragmentByTag("SCANNER") != null) {
                    showScanner(!scannerVisible);
                    return;
                }

                Snackbar.make(getSnackbarAnchor(), R.string.dialog_need_camera_permission, Snackbar.LENGTH_LONG)
                        .setAction("Alterar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                // Opens this app's details page in the system settings, where the
                                // camera permission can be granted. A negative request code means
                                // no result comes back here.
                                startActivityForResult(intent, -1);
                            }
                        })
                        .setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                        .show();
            }
        });

        tagGroup = findViewById(R.id.package_tags_group);

        // Tags of an edited package are shown as chips. From here on the chips, not the package
        // list, are the source of tags, because saveToServer rebuilds the list from them.
        final List<String> tags = currentPackage.getTags();
        if (tags != null) {
            for (final String t : tags) addChip(tagGroup, t);
            currentPackage.setTags(tags);
        }

        final TextInputEditText tagInput = findViewById(R.id.tag_text_input_edit_text);
        tagInput.addTextChangedListener(new ErrorClearingWatcher((TextInputLayout) findViewById(R.id.package_tag_layout)));

        final TextInputLayout tagInputLayout = findViewById(R.id.package_tag_layout);
        // The end icon of the tag field adds the typed tag, the same as the Done key handled in
        // FormBindings.onEditorAction.
        tagInputLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTagFromInput(R.id.package_tag_layout);
            }
        });

        // Loads the interstitial with its listener before any save. handleConfirmState then finds
        // the state null and only sets NOT_CONFIRMED, so nothing is validated yet.
        registerAdCallback();
        SubscriptionFacade.checkEntitlements();
        handleConfirmState();

        if (b == null) return;

        this.categories = new ArrayList<>(Category.getCategories().values());
        // The placeholder goes first in the list and its name is the default text, so a package
        // without a category shows NO_CATEGORY; onCategoryChanged maps that text back to null.
        this.categories.add(0, new Category(Category.NO_CATEGORY, null));
        b.categoryInput.setText(Category.NO_CATEGORY);

        final String currentCategory = currentPackage.getCategory();
        if (!TextUtils.isEmpty(currentCategory)) b.categoryInput.setText(currentCategory);

        b.categoryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes while the window is not visible are ignored, so the dropdown opens
                // only when the field gains focus on a shown screen.
                if (v.getWindowVisibility() != View.VISIBLE) {
                    return;
                }

                if (hasFocus) {
                    ((MaterialAutoCompleteTextView) v).showDropDown();
                }
            }
        });

        final ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this, R.layout.spinner_item, categories) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A given convertView is reused. A new row is inflated only when none is given and
                // an inflater was found; with neither, the method returns null.
                final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null && vi != null) {
                    convertView = vi.inflate(R.layout.spinner_item_dropdown, parent, false);
                }

                ImageView icon;
                TextView text;

                if (convertView == null) return null;

                final Category category = getItem(position);
                icon = convertView.findViewById(R.id.image);
                // Every row starts with the launcher icon, so a reused row does not keep the
                // previous category's image. A category whose icon is empty keeps the launcher
                // icon.
                icon.setImageResource(R.drawable.ic_launcher_round);
                if (category == null) return convertView;

                text = convertView.findViewById(R.id.text);
                text.setText(category.getName());

                if (!TextUtils.isEmpty(category.getIcon())) {
                    final ImageView finalIcon = icon;

                    // The load is posted to the view's queue. Picasso then shows the placeholder,
                    // resizes the image to category_icon_size on both sides and center-crops it
                    // into the row.
                    icon.post(new Runnable() {
                        @Override
                        public void run() {
                            Picasso.get()
                                    .load(category.getIcon())
                                    .placeholder(R.drawable.ic_launcher_round)
                                    .resizeDimen(R.dimen.category_icon_size, R.dimen.category_icon_size)
                                    .centerCrop()
                                    .into(finalIcon);
                        }
                    });
                }

                return convertView;
            }
        };

        // PackageActions is an inner class of this activity, so binding callbacks reach its fields
        // and methods directly.
        b.setListener(this.new PackageActions(adapter));
        b.setPackage(currentPackage);

        // A new package focuses the code field and opens the keyboard; an edit focuses the name
        // field and hides the keyboard.
        if (!isUpdate) {
            b.codeInput.requestFocus();
            showKeyboard();
            return;
        }

        b.nameInput.requestFocus();
        ToolbarActivity.hideKeyboard(this, getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_save_cancel, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each Save hides the scanner and the keyboard, then moves the flow on from its current
        // state; from NOT_CONFIRMED that starts with validation.
        if (item.getItemId() == R.id.action_save) {
            showScanner(false);
            ToolbarActivity.hideKeyboard(this, getApplicationContext());

            handleConfirmState();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserResult(final Object user) {
        // The user arrives untyped; it is cast and handled like a normal user load.
        onUserLoaded((User) user);
    }

    @Override
    public void onUserLoaded(User user) {
        super.onUserLoaded(user);

        showBackButton(true);
        setToolbarTitle(String.format("%s pacote", !isUpdate ? "Novo" : "Alterar"));

        // Before API 23 permissions are granted at install, so the scanner is set up without a
        // runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (this.scannerFragment == null) {
                this.scannerFragment = SafeBarcodeFragment.newInstance(MVBarcodeScanner.ScanningMode.SINGLE_AUTO, 256, 1);
                this.scannerFragment.setScanningListener(new BarcodeCaptureFragment.BarcodeScanningListener() {
                    @Override
                    public void onBarcodeScanned(final Barcode result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String code = result.rawValue;
                                final List<String> validationList = br.com.melvovo.android.model.Package.getCodeValidationList();
                                // Without a validation list no scanned code is accepted, and
                                // scanning simply resumes.
                                if (validationList == null) {
                                    scannerFragment.resumeScanning();
                                    return;
                                }

                                // The whole scanned value must match one regex. A match fills the
                                // code field, which also resets the save flow, and closes the
                                // scanner.
                                for (final String regex: validationList) {
                                    if (Pattern.matches(regex, code)) {
                                        codeInput.setText(code);
                                        showScanner(false);
                                    }
                                }

                                // Scanning resumes in every case; a code that matches nothing
                                // leaves the scanner open.
                                scannerFragment.resumeScanning();
                            }
                        });
                    }

                    @Override
                    public void onBarcodeScanningFailed(final String s) {}

                    @Override
                    public void onBarcodesScanned(final List<Barcode> list) {}
                });
            }

            // The fragment is added hidden, ready for showScanner. A commit after the activity
            // state is saved throws IllegalStateException, and that case is ignored here.
            try {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.package_progress, this.scannerFragment, "SCANNER")
                        .hide(scannerFragment)
                        .commit();
            } catch (final IllegalStateException e) {}
        }

        // If the flow still waits in SUBSCRIBE, a user load moves it on to the ad step.
        onSubscriptionExit();
    }

    @Override
    public void onEntitlementsLoaded(List entitlements) {
        AppLog.logInfo("SubscriptionConfig", "CreateUpdatePackageActivity.onEntitlementsFinished=" + entitlements.size());

        // Whatever the list holds, proceedToAds then sets ADS and runs showAds. This call
        // therefore goes on to the ad step and the save whether the list is empty or not, and
        // whatever state the flow was in.
        applyConfirmState(ConfirmState.SUBSCRIBE_SUCCESS);
        if (entitlements.size() != 0) {
            applyConfirmState(ConfirmState.ADS);
        }

        proceedToAds();
    }

    @Override
    public void onBackPressed() {
        final Intent result = new Intent();
        // Only a finished save adds PACKAGE_TITLE; otherwise the caller gets RESULT_CANCELED with
        // an empty intent.
        if (saved) {
            final String name = currentPackage.getName();
            result.putExtra("PACKAGE_TITLE", TextUtils.isEmpty(name) ? currentPackage.getCode() : name);
        }

        // The title is the name, or the code when the name is empty.
        setResult(saved ? RESULT_OK : RESULT_CANCELED, result);
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The scanner is hidden and its fragment removed; onUserLoaded adds it again when it next
        // runs.
        showScanner(false);
        if (this.getSupportFragmentManager().findFragmentByTag("SCANNER") != null) {
            this.getSupportFragmentManager().beginTransaction().remove(scannerFragment).commit();
        }
    }

    @Override
    public void onStop() {
        // Drops this activity's reference to the ad listener made in registerAdCallback.
        adCallback = null;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs each time the window gains focus, including on return from another app, and checks
        // the clipboard for a code.
        if (!hasFocus) return;

        final String clipboardCode = readClipboardCode();
        if (clipboardCode == null) return;

        // Keeps the soft keyboard hidden while the filled-in code and the undo snackbar are shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        currentPackage.setCode(clipboardCode);
        codeInput.setText(clipboardCode);

        Snackbar.make(getSnackbarAnchor(), "Código que você copiou foi preenchido automagicamente", Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                .setAction("Desfazer", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo empties the code again. Because readClipboardCode only fills an
                        // empty code, the next focus gain can fill it from the clipboard again.
                        currentPackage.setCode("");
                        codeInput.setText("");
                    }
                })
                .show();
    }

    /**
     * Returns the trimmed text of the first clipboard item, but only for a new package whose code
     * is still empty. The clip must be plain text or HTML, and the whole trimmed text must match
     * one regex of the validation list; any other case gives null. For example, "  AB1 " is
     * matched as "AB1".
     */
    private String readClipboardCode() {
        final List<String> validationList = br.com.melvovo.android.model.Package.getCodeValidationList();
        if (validationList == null) return null; // fail-safe
        if (isUpdate || !TextUtils.isEmpty(currentPackage.getCode())) return null; // if is update or has code, exit

        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return null; // fail-safe
        // If it does not have any data on the clipboard.
        if (!clipboard.hasPrimaryClip()) return null;
        final ClipDescription primaryDescription = clipboard.getPrimaryClipDescription();
        if (primaryDescription == null) return null;

        // If data on clipboard is not in text, exit
        if (!primaryDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) && !primaryDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) return null;

        // Gets text on the clipboard.
        final ClipData primaryClip = clipboard.getPrimaryClip();
        if (primaryClip == null) return null;
        final ClipData.Item item = primaryClip.getItemAt(0);
        if (item == null) return null;
        final CharSequence clipboardStringSequence = item.getText();
        if (clipboardStringSequence == null) return null;

        // If clipboard does not have a valid tracking code -> exit;
        final String trackingCode = clipboardStringSequence.toString().trim();
        for (final String regex: validationList) {
            if (Pattern.matches(regex, trackingCode)) return trackingCode;
        }

        return null;
    }

    /**
     * Runs the step for the current state; steps that finish at once set the next state and call
     * back in. For a new package, from a user with ads who is below the paywall trigger, one Save
     * runs validation, SUBSCRIBE, onConfirmSubscription, ADS and showAds. With no interstitial
     * shown, it then runs API and saveToServer.
     */
    private void handleConfirmState() {
        AppLog.logInfo("SubscriptionConfig", "handleConfirmState=" + confirmState);

        // The first call, made during setup, only sets the starting state.
        if (this.confirmState == null) {
            applyConfirmState(ConfirmState.NOT_CONFIRMED);
            return;
        }

        if (this.confirmState == ConfirmState.NOT_CONFIRMED) {
            // A failed validation leaves the state at NOT_CONFIRMED, so the next Save validates
            // again.
            if (!validateBeforeConfirm()) return;
            applyConfirmState(ConfirmState.SUBSCRIBE);
            handleConfirmState();
            return;
        }

        // The flow may stop here on the paywall and go on later from onEntitlementsLoaded or
        // onSubscriptionExit.
        if (this.confirmState == ConfirmState.SUBSCRIBE) {
            onConfirmSubscription();
            return;
        }

        if (this.confirmState == ConfirmState.ADS) {
            showAds();
            return;
        }

        // API is reached only after the ad step, through showAds or the ad listener.
        if (this.confirmState == ConfirmState.API) {
            saveToServer();
        }
    }

    /**
     * Shows or hides the scanner fragment and switches the scan button icon. On show, the
     * container becomes visible after 250 ms, and at that point the keyboard is hidden and the
     * page scrolls to the code field. On hide, the keyboard is shown and the container is hidden
     * at once. Hiding when nothing is shown only commits an empty transaction and sets the
     * container to GONE.
     */
    public void showScanner(final boolean showHide) {
        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();

        long delay = 0;
        if (showHide) {
            delay = 250;
            codeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToolbarActivity.hideKeyboard(CreateUpdatePackageActivity.this, getApplicationContext());

                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, codeInput.getTop());
                        }
                    });
                }
            }, 250);
            codeInput.requestFocus();

            scannerVisible = true;
            scanButton.setImageResource(R.drawable.ic_close_scanner);
            t.show(this.scannerFragment);
        } else if (scannerVisible) {
            showKeyboard();

            scannerVisible = false;
            scanButton.setImageResource(R.drawable.ic_scan_package);
            t.hide(this.scannerFragment);
        }

        // A commit after the state is saved throws IllegalStateException. It is ignored, and the
        // visibility update below still runs.
        try {
            t.commit();
        } catch (final IllegalStateException e) {}

        // The container's visibility follows scannerVisible as it stands when this task runs: 250
        // ms after a show, or at once after a hide.
        scannerContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerContainer.setVisibility(scannerVisible ? View.VISIBLE : View.GONE);
            }
        }, showHide ? delay : 0);
    }

    /**
     * Binding listener that holds the category adapter and the form callbacks, which write into
     * currentPackage and check the code.
     */
    public class FormBindings extends BaseObservable {

        public ArrayAdapter adapter;

        public FormBindings(ArrayAdapter adapter) {
            this.adapter = adapter;
        }

        public boolean isNewPackage() {
            return !isUpdate;
        }

        public ArrayAdapter getAdapter() {
            return adapter;
        }

        @SuppressWarnings("unused")
        public boolean onEditorAction(int actionId, TextInputLayout layout) {
            // Only the Done key adds a tag; for other actions it returns false, leaving the action
            // unhandled.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addTagFromInput(layout.getId());
                return true;
            }

            return false;
        }

        @SuppressWarnings("unused")
        public void onCategoryChanged(CharSequence s) {
            final String category = s.toString();
            currentPackage.setCategory(category);
            // The placeholder text is stored as a null category; any other text is stored as is.
            if (category.equals(Category.NO_CATEGORY)) currentPackage.setCategory(null);
        }

        @SuppressWarnings("unused")
        public void onFocusLost() {
            showScanner(false);
            validateCode(false);
        }
    }

    /**
     * The form listener under the names the binding calls.
     */
    public class PackageActions extends FormBindings {

        public PackageActions(ArrayAdapter adapter) {
            super(adapter);
        }

        /**
         * The code field is editable only for a new package.
         */
        public boolean isInputEnabled() {
            return isNewPackage();
        }

        public ArrayAdapter getCategoryAdapter() {
            return getAdapter();
        }

        public void onCategoryTextChanged(CharSequence s) {
            onCategoryChanged(s);
        }

        /**
         * A click on the code field runs the same steps as losing its focus.
         */
        public void onCodeInputClick() {
            onFocusLost();
        }

        public boolean onTagEditorAction(int actionId, TextInputLayout layout) {
            return onEditorAction(actionId, layout);
        }
    }

    /**
     * Builds a closable chip for one tag and appends it to the group. Its close icon removes the
     * chip from the group, so saveToServer no longer sends that tag.
     */
    private void addChip(final ChipGroup g, final String tag) {
        @SuppressLint("ResourceAsColor") final ColorStateList color = ColorStateList.valueOf(getResources().getColor(R.color.colorTextPrimary));
        @SuppressLint("ResourceAsColor") final ColorStateList ripple = ColorStateList.valueOf(getResources().getColor(R.color.colorTextPrimary));

        final Chip c = new Chip(g.getContext());
        c.setText(tag);
        c.setTypeface(Typeface.create(ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_regular), Typeface.NORMAL));
        c.setTextColor(color);
        c.setChipBackgroundColorResource(R.color.colorCardBackgroundAccent);
        c.setChipStrokeColor(color);
        c.setCloseIconVisible(true);
        c.setCloseIcon(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_tag_close));
        c.setCloseIconTint(ripple);
        c.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.removeView(v);
            }
        });

        g.addView(c);
    }

    /**
     * Reads the text of the field inside the layout with the given id. When that text is 1 to
     * Package.TAG_MAX_SIZE characters long, it adds it as a chip and clears the field. Existing
     * chips are not checked, so the same tag can be added twice.
     */
    public void addTagFromInput(final int layoutId) {
        final TextInputLayout tagLayout = findViewById(layoutId);
        final EditText tagEditText = tagLayout.getEditText();
        if (tagEditText == null) return;

        final Editable tagTextData = tagEditText.getText();
        if (tagTextData == null) return;

        final String tag = tagTextData.toString();
        // An empty or too long tag sets an error on the layout and leaves the typed text in place.
        if (tag.length() == 0 || tag.length() > Package.TAG_MAX_SIZE) {
            tagLayout.setError(getString(R.string.validation_package_code_error));
            tagLayout.setErrorEnabled(true);
            return;
        }

        addChip(tagGroup, tag);

        // After addChip this count is at least one. The scroll is posted so it runs after layout;
        // it moves the page to the bottom edge of the HorizontalScrollView that holds the chips.
        if (tagGroup.getChildCount() > 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    final ViewGroup v = (HorizontalScrollView) tagGroup.getParent();
                    scrollView.scrollTo(0, v.getBottom());
                }
            });
        }

        tagEditText.setText("");
    }

    private void showAds() {
        // Updates and no-ads users pass true here; a user not yet loaded counts as one with ads,
        // as in onConfirmSubscription. When no interstitial is shown the flow jumps straight to
        // API; when one is shown, the listener from registerAdCallback moves to API once it is
        // dismissed or fails.
        final boolean hasNoAds = isUpdate || (getCurrentUser() != null && getCurrentUser().hasNoAds());
        if (!InterstitialAds.showInterstitial(this, hasNoAds)) {
            applyConfirmState(ConfirmState.API);
            handleConfirmState();
        }
    }

    /**
     * Replaces the package's tags with the chip texts in display order and sends the package with
     * a create or an update call. Both calls take the code as their first argument and report to a
     * new SaveCallback.
     */
    private void saveToServer() {
        final ArrayList<String> tags = new ArrayList<>();
        for (int i = 0; i < tagGroup.getChildCount(); i++) {
            final Chip c = (Chip) tagGroup.getChildAt(i);
            tags.add(c.getText().toString());
        }

        currentPackage.setTags(tags);

        if (!isUpdate) {
            ApiClient.createApi(User.getUser()).createPackage(currentPackage.getCode(), this.currentPackage).enqueue(new SaveCallback());
            return;
        }

        ApiClient.createApi(User.getUser()).updatePackage(currentPackage.getCode(), this.currentPackage).enqueue(new SaveCallback());
    }

    /**
     * Handles the save response. Success closes the screen with RESULT_OK, a 400 or 409 puts an
     * error on the code field, and any other failure shows a generic snackbar.
     */
    public class SaveCallback extends ResponseCallback {

        public SaveCallback() {
            // Hands over the dialog last set by onConfirmSubscription, read from the field when
            // this callback is built.
            super(progressDialog);
        }

        @Override
        public void onHasBody(JsonObject jsonBody, int statusCode, String message) {
            // saved must be set before onBackPressed, which reads it to pick RESULT_OK and add the
            // title. The package count in SubscriptionTriggers goes up by one for each successful
            // create or update.
            saved = true;
            SubscriptionTriggers.incrementUserPackageQuantity();
            onBackPressed();
        }

        @Override
        public void onFailure(final String body, final int statusCode, final String message, final Throwable e) {
            try {
                // A non-null throwable skips the status checks. Throwing IOException routes it,
                // like every unknown case below, into the catch that shows the generic message.
                if (e != null) throw new IOException("Não é o erro esperado, vamos forçar o genérico!");

                switch (statusCode) {
                    case 400:
                        try {
                            // A 400 body is read as JSON whose "codigo" field holds the message
                            // shown under the code field. A null parse result or a missing field
                            // ends in NullPointerException, an empty message in IOException, and
                            // both show the generic message.
                            final JsonObject json = ApiClient.gson.fromJson(body, JsonObject.class);
                            final String errorMessage = json.get("codigo").getAsString();
                            if (TextUtils.isEmpty(errorMessage)) throw new IOException("Não é o erro esperado, vamos forçar o genérico!");

                            codeLayout.setErrorEnabled(true);
                            codeLayout.setError(errorMessage);
                            break;
                        } catch (final JsonSyntaxException ignored) {}
                        // Reached only when the body failed to parse as JSON; it turns that case
                        // into the generic message.
                        throw new IOException("Não é o erro esperado, vamos forçar o genérico!");
                    // A 409 puts the fixed already-registered message under the code field.
                    case 409:
                        codeLayout.setErrorEnabled(true);
                        codeLayout.setError("Este código já está cadastrado na sua conta.");
                        break;
                    default:
                        throw new IOException("Não é o erro esperado, vamos forçar o genérico!");
                }
            } catch (final IOException | NullPointerException ignored) {
                // The generic text differs for an update and a create.
                Snackbar.make(getSnackbarAnchor(), isUpdate ? R.string.dialog_package_update_generic_error : R.string.dialog_package_add_generic_error, Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Checks the package code. An empty code gives false, with the required-field message only
     * when forceValidation is set. Without a validation list, any non-empty code passes. Otherwise
     * the whole code must match one regex, and a miss sets the invalid-code message whatever
     * forceValidation is. For example, an empty code returns false silently on focus loss but
     * shows the message on Save.
     */
    public boolean validateCode(final boolean forceValidation) {
        final String packageCode = currentPackage.getCode();
        if (TextUtils.isEmpty(packageCode)) {
            if (forceValidation) {
                codeLayout.setErrorEnabled(true);
                codeLayout.setError("Código é obrigatório.");
            }

            return false;
        }

        final List<String> validationList = br.com.melvovo.android.model.Package.getCodeValidationList();
        if (validationList == null) return true; // fail-safe

        for (final String regex: validationList) {
            if (Pattern.matches(regex, packageCode)) {
                return true;
            }
        }

        codeLayout.setErrorEnabled(true);
        codeLayout.setError("Código não é válido.");
        return false;
    }

    /**
     * Moves on to the ad step only while the flow still waits in SUBSCRIBE; in any other state it
     * does nothing.
     */
    private void onSubscriptionExit() {
        if (confirmState != ConfirmState.SUBSCRIBE) return;

        AppLog.logInfo("SubscriptionConfig", "onConfirmSubscriptionExitPaywallFallback=" + confirmState);
        proceedToAds();
    }

    /**
     * Creates the progress dialog that SaveCallback later receives, then picks the next step.
     * Users with no ads, updates, and users below the package-count trigger go straight on. All
     * others get the paywall while the flow waits in SUBSCRIBE for onEntitlementsLoaded or
     * onSubscriptionExit.
     */
    private void onConfirmSubscription() {
        progressDialog = DialogUtils.progressWithMessage(this, String.format("%s o seu pacote...", !isUpdate ? "Criando" : "Alterando"));

        final User user = getCurrentUser();

        // is premium or update
        if ((user != null && user.hasNoAds()) || isUpdate) {
            AppLog.logInfo("SubscriptionConfig", "onConfirmSubscription.premiumOrSubscriber|isUpdate.true");
            proceedToAds();
            return;
        }

        // package quantity has not reached the paywall trigger
        final boolean shouldTrigger = SubscriptionTriggers.shouldTriggerUserPackageQuantity();
        if (!shouldTrigger) {
            AppLog.logInfo("SubscriptionConfig", "onConfirmSubscription.shouldTriggerUserPackageQuantity.false");
            proceedToAds();
            return;
        }

        // show paywall
        SubscriptionFacade.openPaywall(this, "package_add");
    }

    /**
     * Sets ADS and runs showAds at once; onConfirmSubscription, onEntitlementsLoaded and
     * onSubscriptionExit all leave the paywall step through here.
     */
    private void proceedToAds() {
        applyConfirmState(ConfirmState.ADS);
        handleConfirmState();
    }

    /**
     * Updates pass without checks. A new package must have a valid code; if it does not, the code
     * field gets focus and the keyboard opens.
     */
    private boolean validateBeforeConfirm() {
        if (isUpdate) return true;

        final boolean valid = validateCode(true);
        if (!valid) {
            codeLayout.requestFocus();
            showKeyboard();

            return false;
        }

        return true;
    }

    /**
     * The only place confirmState is written; each change is logged under SubscriptionConfig.
     */
    private void applyConfirmState(ConfirmState state) {
        AppLog.logInfo("SubscriptionConfig", "setConfirmState=" + state);

        confirmState = state;
    }

    /**
     * Creates the listener that moves the flow to API and saves once a shown interstitial is
     * dismissed or fails. It then passes that listener to InterstitialAds while loading the
     * package-added ad.
     */
    private void registerAdCallback() {
        adCallback = new InterstitialAds.Listener() {
            @Override
            public void onAdDismissedOrFailed() {
                AppLog.logInfo("SubscriptionConfig", "onAdDismissedOrFailed=" + confirmState);
                applyConfirmState(ConfirmState.API);
                handleConfirmState();
            }
        };

        InterstitialAds.loadInterstitial(getApplicationContext(), R.string.key_admob_package_added_interstitial, adCallback);
    }
}
