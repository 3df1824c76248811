package scratchprefs;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class MetaTest {
    @Test public void meta() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), 128);
        System.out.println("META proc=" + ai.processName + " " + android.app.Application.getProcessName() + " meta=" + ai.metaData + " " + (ai.metaData == null ? null : ai.metaData.get("com.google.android.gms.version")));
    }
}
