/*
 * Connects this app's data-binding layouts to their generated binding classes. The static table
 * maps each R.layout id to a local number from 1 to 10. getDataBinder looks that number up and
 * checks the root view's tag before it builds the matching binding. getLayoutId goes the other
 * way, from a tag string back to an R.layout id, through LayoutTagIds. convertBrIdToString turns
 * BR variable ids into their names through InnerBrLookup. collectDependencies adds the
 * base-adapters mapper, so the data-binding framework can try it for layouts this class does not
 * know.
 */
package br.com.melvovo.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.tracking.databinding.CreateUpdatePackageBindingImpl;
import app.tracking.databinding.ForgotPasswordBindingImpl;
import app.tracking.databinding.FlagContainerOnlyBinding;
import app.tracking.databinding.FlagLayoutBinding;
import app.tracking.databinding.MockActivityBindingImpl;
import app.tracking.databinding.PackageCardBinding;
import app.tracking.databinding.PreferencesBindingImpl;
import app.tracking.databinding.RegisterBindingImpl;
import app.tracking.databinding.SubscribeBindingImpl;
import app.tracking.databinding.TrackingEventBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1, because SparseIntArray.get returns 0 for a missing key and
   * getDataBinder treats any value of 0 or less as "not one of ours".
   */
  private static final int LAYOUT_ACTIVITYCREATEUPDATEPACKAGE = 1;

  private static final int LAYOUT_ACTIVITYFORGOTPASSWORD = 2;

  private static final int LAYOUT_ACTIVITYMOCK = 3;

  private static final int LAYOUT_ACTIVITYPREFERENCES = 4;

  private static final int LAYOUT_ACTIVITYREGISTER = 5;

  private static final int LAYOUT_ACTIVITYSUBSCRIBE = 6;

  private static final int LAYOUT_VIEWPACKAGEITEM = 7;

  private static final int LAYOUT_VIEWPACKAGEITEMPLACEHOLDER = 8;

  private static final int LAYOUT_VIEWTRACKINGITEM = 9;

  private static final int LAYOUT_VIEWTRACKINGITEMPLACEHOLDER = 10;

  /**
   * Keyed by R.layout id, with the local numbers above as values. All ten entries are filled once,
   * when the class loads, before any lookup. Changing a layout's local number means changing it
   * both here and in the switch in getDataBinder.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_update_package, LAYOUT_ACTIVITYCREATEUPDATEPACKAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_forgot_password, LAYOUT_ACTIVITYFORGOTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mock, LAYOUT_ACTIVITYMOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_preferences, LAYOUT_ACTIVITYPREFERENCES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register, LAYOUT_ACTIVITYREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_subscribe, LAYOUT_ACTIVITYSUBSCRIBE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_package_item, LAYOUT_VIEWPACKAGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_package_item_placeholder, LAYOUT_VIEWPACKAGEITEMPLACEHOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_tracking_item, LAYOUT_VIEWTRACKINGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_tracking_item_placeholder, LAYOUT_VIEWTRACKINGITEMPLACEHOLDER);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId gives 0 here, so the method skips everything and returns null rather
    // than throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on a bound layout's root view names the layout file and its variant. A missing tag
      // is an error only for a layout this mapper owns.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: layoutId R.layout.activity_mock gives 3, and the tag must then equal
      // "layout/activity_mock_0" to return a MockActivityBindingImpl. Any other tag throws
      // IllegalArgumentException with the tag it received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCREATEUPDATEPACKAGE: {
          if ("layout/activity_create_update_package_0".equals(tag)) {
            return new CreateUpdatePackageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_update_package is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFORGOTPASSWORD: {
          if ("layout/activity_forgot_password_0".equals(tag)) {
            return new ForgotPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_forgot_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMOCK: {
          if ("layout/activity_mock_0".equals(tag)) {
            return new MockActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mock is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPREFERENCES: {
          if ("layout/activity_preferences_0".equals(tag)) {
            return new PreferencesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_preferences is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTER: {
          if ("layout/activity_register_0".equals(tag)) {
            return new RegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSUBSCRIBE: {
          if ("layout/activity_subscribe_0".equals(tag)) {
            return new SubscribeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_subscribe is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPACKAGEITEM: {
          if ("layout/view_package_item_0".equals(tag)) {
            return new PackageCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_package_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPACKAGEITEMPLACEHOLDER: {
          if ("layout/view_package_item_placeholder_0".equals(tag)) {
            return new FlagLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_package_item_placeholder is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWTRACKINGITEM: {
          if ("layout/view_tracking_item_0".equals(tag)) {
            return new TrackingEventBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_tracking_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWTRACKINGITEMPLACEHOLDER: {
          if ("layout/view_tracking_item_placeholder_0".equals(tag)) {
            return new FlagContainerOnlyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_tracking_item_placeholder is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout is not in INTERNAL_LAYOUT_ID_LOOKUP, because every known case
    // either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    // As in the single-view overload, a layout id not in the table gives null.
    if(INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0) {
      return null;
    }
    // Only the first view's tag is checked. A missing tag throws, the same as for a single view.
    if(views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    // A tagged array for a known layout still ends here with null, because this overload has no
    // per-layout switch.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag short-circuits to 0, the same value an unknown tag gets below, so callers test
    // for 0 rather than for an exception.
    if (tag == null) {
      return 0;
    }
    // The HashMap holds Integer values, so the missing-tag case arrives as null and is turned into
    // 0 by the ternary.
    Integer tmpVal = LayoutTagIds.idsByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so an unknown BR id gives null, not an
    // exception.
    return InnerBrLookup.sKeys.get(localId);
  }

  public static class InnerBrLookup {
    /**
     * Nine entries, one per BR field put below. BR._package is stored under the name "package",
     * not "_package".
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.cloudEnabled, "cloudEnabled");
      sKeys.put(BR.syncEnabled, "syncEnabled");
      sKeys.put(BR.presenter, "presenter");
      sKeys.put(BR.listener, "listener");
      sKeys.put(BR._package, "package");
      sKeys.put(BR.tracking, "tracking");
      sKeys.put(BR.user, "user");
      sKeys.put(BR.flag, "flag");
    }
  }

  public static abstract class LayoutTagIds {
    /**
     * Each tag maps to the same R.layout id whose case in getDataBinder expects that exact tag
     * string. The two tables must stay in step: a tag added here with no case there is found by
     * getLayoutId but gets no binding.
     */
    public static final HashMap<String, Integer> idsByTag = new HashMap<String, Integer>(10);

    static {
      idsByTag.put("layout/activity_create_update_package_0", R.layout.activity_create_update_package);
      idsByTag.put("layout/activity_forgot_password_0", R.layout.activity_forgot_password);
      idsByTag.put("layout/activity_mock_0", R.layout.activity_mock);
      idsByTag.put("layout/activity_preferences_0", R.layout.activity_preferences);
      idsByTag.put("layout/activity_register_0", R.layout.activity_register);
      idsByTag.put("layout/activity_subscribe_0", R.layout.activity_subscribe);
      idsByTag.put("layout/view_package_item_0", R.layout.view_package_item);
      idsByTag.put("layout/view_package_item_placeholder_0", R.layout.view_package_item_placeholder);
      idsByTag.put("layout/view_tracking_item_0", R.layout.view_tracking_item);
      idsByTag.put("layout/view_tracking_item_placeholder_0", R.layout.view_tracking_item_placeholder);
    }
  }
}
