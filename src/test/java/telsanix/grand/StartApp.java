package telsanix.grand;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dispatch.DispatchServer;
import telsanix.activity.MainActivity;
import telsanix.activity.lunchActivity;

/**
 * The start command (README): runs the app under Robolectric against the dispatch stand-in on
 * 127.0.0.1 and writes a screenshot of the order screen to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        DispatchServer server = TestEnv.startServer();
        try {
            TestEnv.loginClient(server);
            Robolectric.buildActivity(lunchActivity.class).setup();
            // Robolectric's TabHost starts no tab screens: the order tab is brought up here.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            View root = main.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + new File(dir, "main.png").getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
