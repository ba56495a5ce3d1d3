package net.prinono.ace.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.prinono.ace.vpn.free.R;
import net.prinono.ace.vpn.util.VpnConnectionManager;

/**
 * The README's start (mvn test -Dtest=AceStart): the app under Robolectric, its host here, with the
 * stand-in API server of stubs/ on 127.0.0.1. Robolectric creates the manifest's Application; this
 * opens the launcher activity and the one it starts, runs the looper and the clock until the main
 * screen shows the recommended server, and writes a screenshot of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AceStart {
    @BeforeClass
    public static void serve() {
        AppHost.serve();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppHost.runUntil(() -> ((ProgressBar) splash.findViewById(R.id.pb)).getProgress() >= 50);
        screenshot(splash, "1-splash");
        AppHost.runUntil(splash::isFinishing);

        Activity main = open(shadowOf(app).getNextStartedActivity());
        VpnConnectionManager manager = VpnConnectionManager.getInstance(app);
        TextView country = main.findViewById(R.id.tv_country);
        AppHost.runUntil(() -> manager.currentServer != null
                && manager.currentServer.getName().equals(country.getText().toString()));
        screenshot(main, "2-main");
        System.out.println("The main screen shows the recommended server " + country.getText());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
