package br.com.melvovo.android;

import br.com.melvovo.android.ui.application.MelvovoApplication;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app's own start-up, for each test. Robolectric starts a new Application for every test in one
 * JVM, while Picasso takes its singleton once per process: the previous test's is let go first.
 */
public class TestApplication extends MelvovoApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
