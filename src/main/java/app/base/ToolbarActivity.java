/*
 * Base activity that, on each resume, looks up the toolbar, coordinator layout and title views,
 * installs the toolbar as the support action bar and colors the status bar. The views are found in
 * whatever content view is set when onResume runs. Views absent from it stay null, and the title
 * and subtitle setters then do nothing. Activity results go from onActivityResult to the
 * overridable onResultReceived. The toolbar's home item goes to onHomePressed, which by default
 * acts as the back button. Static helpers show or hide the soft keyboard and set the task
 * description for the recents screen.
 */
package app.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import contextwrap.ContextWrappers;

import br.com.melvovo.android.R;

public abstract class ToolbarActivity extends AppCompatActivity {
   public CoordinatorLayout coordinatorLayout;
   public Toolbar toolbar;
   public TextView subtitleView;
   public TextView titleView;

   public final Toolbar getToolbar() {
      return toolbar;
   }

   public final CoordinatorLayout getCoordinatorLayout() {
      return coordinatorLayout;
   }

   public final String getToolbarIdName() {
      return "toolbar";
   }

   /**
    * Resource-id name used to find the coordinator layout; unlike the toolbar name, subclasses can
    * override it.
    */
   public String getCoordinatorIdName() {
      return "coordinator";
   }

   /**
    * Hook for activity results, called before the framework's own handling; a NullPointerException
    * thrown here is swallowed by onActivityResult.
    */
   public void onResultReceived(final int requestCode, final int resultCode, final Intent data) {
   }

   public void onHomePressed() {
      onBackPressed();
   }

   // BIND VIEWS

   public final void bindCoordinatorLayout(int resId) {
      coordinatorLayout = findViewById(resId);
   }

   public final void setTitleVisible(boolean visible) {
      if (titleView != null) titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   public final void setSubtitleVisible(boolean visible) {
      if (subtitleView != null) subtitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   /**
    * Enabled shows the up arrow in place of the home icon and makes it clickable, so its clicks
    * reach onHomePressed through onOptionsItemSelected.
    */
   public final void setNavigationEnabled(boolean enabled) {
      ActionBar actionBar = getSupportActionBar();

      if (actionBar != null) {
         if (enabled) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
         } else {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
         }
      }
   }

   public final void bindToolbar(int resId) {
      toolbar = findViewById(resId);
      // This runs again on every resume, so the support action bar is set anew each time.
      this.setSupportActionBar(toolbar);
   }

   public final void setTitleText(String text) {
      if (titleView != null) titleView.setText(text);
   }

   public final void setSubtitleText(String text) {
      if (subtitleView != null) subtitleView.setText(text);
   }

   // Binds the toolbar and coordinator layout looked up by resource name, then the title views
   public final void setupViews() {

      // getIdentifier returns 0 when the layout has no view id with that name, and the matching
      // field then keeps its earlier value.
      final Resources resources = this.getApplicationContext().getResources();
      final int toolbarId = resources.getIdentifier(getToolbarIdName(), "id", getPackageName());
      if (toolbarId != 0) this.bindToolbar(toolbarId);

      final int coordinatorId = resources.getIdentifier(this.getCoordinatorIdName(), "id", this.getPackageName());
      if (coordinatorId != 0) this.bindCoordinatorLayout(coordinatorId);

      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         // The toolbar's built-in title is hidden, leaving the title and subtitle views bound
         // below to show the text.
         actionBar.setDisplayShowTitleEnabled(false);
      }

      subtitleView = findViewById(R.id.subtitle_view);
      titleView = findViewById(R.id.title_view);
   }

   public final void showKeyboard() {
      View view = this.getCurrentFocus();
      if (view != null) {
         // Only a focused view can receive the keyboard; with nothing focused this does nothing.
         InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
         if (imm == null) return;
         imm.showSoftInput(view, 0);
      }
   }

   /**
    * Sets the label, icon bitmap and color shown for this task in the recents screen; all three
    * arguments are resource ids.
    */
   public static void applyTaskDescription(Activity activity, int labelRes, int iconRes, int colorRes) {
      activity.setTaskDescription(new ActivityManager.TaskDescription(
         activity.getString(labelRes),
         BitmapFactory.decodeResource(activity.getResources(), iconRes),
         ContextCompat.getColor(activity.getApplicationContext(), colorRes)
      ));
   }

   public static void hideKeyboard(final Activity activity, final Context context) {
      final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm == null) return;
      View view = activity.getCurrentFocus();
      if (view == null) {
         // Falls back to the content view so that a window token is available even when nothing
         // has focus.
         view = activity.findViewById(android.R.id.content);
      }
      if (view == null) {
         return;
      }
      final View finalView = view;
      imm.hideSoftInputFromWindow(finalView.getWindowToken(), 0);

      // Hide again after a short delay
      Handler handler = new Handler();
      // The Handler binds to the calling thread's looper, so this must run on a thread that has
      // one, normally the main thread; after 500 ms the same hide request is sent again for the
      // same view.
      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            imm.hideSoftInputFromWindow(finalView.getWindowToken(), 0);
         }
      }, 500);
   }

   // OVERRIDES

   @Override
   public void attachBaseContext(Context base) {
      // Every context this activity uses is built on the base returned by ContextWrappers.wrap.
      super.attachBaseContext(ContextWrappers.wrap(base));
   }

   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      // A NullPointerException from the hook, for example from reading a null data intent, is
      // dropped so that the superclass handling below still runs.
      try {
         this.onResultReceived(requestCode, resultCode, data);
      } catch (final NullPointerException ignored) {
         // ignored
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The up arrow arrives as android.R.id.home; after onHomePressed the item is still passed to
      // the superclass.
      if (item.getItemId() == android.R.id.home) {
         onHomePressed();
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onResume() {
      super.onResume();

      final Window window = this.getWindow();
      // Views are bound again on each resume, which picks up any change to the content view.
      this.setupViews();
      // The activity's title is shown in the subtitle view.
      setSubtitleText(getTitle().toString());

      // setStatusBarColor only takes effect once this flag is set, so the flag comes first.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ContextCompat.getColor(this.getApplicationContext(), R.color.primary_dark));
   }

}
