package scratchprefs;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import app.tracking.databinding.PreferencesBinding2;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.service.TestDevice;
import br.com.melvovo.android.ui.activity.PreferencesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import java.io.FileOutputStream;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestDevice.PlayServicesInstalled.class)
public class RowsTest {
    void shot(Activity a, String f) throws Exception {
        View w = a.getWindow().getDecorView();
        w.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        w.layout(0, 0, 540, 960);
        Bitmap b = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void rows() throws Exception {
        TestDevice d = new TestDevice();
        PreferencesActivity p = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferencesBinding2 b = (PreferencesBinding2) p.binding;
        TestDevice.waitUntil(() -> true);
        System.out.println("R ongoing rowFive=" + b.rowFive.getVisibility() + " switch=" + b.containerSwitch.getVisibility() + " rowTwo=" + b.rowTwo.getVisibility() + " rowThree=" + b.rowThree.getVisibility() + " status=" + b.statusText.getText() + " enabled=" + b.cloudSwitch.isEnabled());
        shot(p, "/tmp/prefs_ongoing.png");
        b.rowFive.performClick();
        TestDevice.waitUntil(User::isCloudRegistered);
        p.presenter.refresh();
        TestDevice.waitUntil(() -> true);
        System.out.println("R registered rowFive=" + b.rowFive.getVisibility() + " switch=" + b.containerSwitch.getVisibility() + " status=" + b.statusText.getText() + " enabled=" + b.cloudSwitch.isEnabled() + " checked=" + b.cloudSwitch.isChecked());
        shot(p, "/tmp/prefs_registered.png");
        b.rowTwo.performClick();
        Intent i = shadowOf(p).getNextStartedActivity();
        System.out.println("R rowTwo -> " + i.getAction() + " " + i.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        b.rowThree.performClick();
        System.out.println("R rowThree -> dialog " + ShadowDialog.getLatestDialog());
        b.rowOne.performClick();
        TestDevice.waitUntil(() -> true);
        System.out.println("R done");
    }
}
