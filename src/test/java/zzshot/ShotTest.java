package zzshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import br.com.melvovo.android.ui.activity.SubscribeActivity;
import br.com.melvovo.android.ui.activity.SubscribeRulesActivity;
import br.com.melvovo.android.service.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest {
    static Class<?> app = br.com.melvovo.android.TestApplication.class;

    static void shot(Activity a, String name) throws Exception {
        View w = a.getWindow().getDecorView();
        w.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        w.layout(0, 0, 540, 960);
        Bitmap b = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/subs_scratch/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test public void shots() throws Exception {
        new TestDevice();
        SubscribeActivity p = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        TestDevice.waitUntil(() -> p.binding.planFlipper.getDisplayedChild() == 1);
        shot(p, "paywall");
        SubscribeRulesActivity r = Robolectric.buildActivity(SubscribeRulesActivity.class).setup().get();
        shot(r, "rules");
    }
}
