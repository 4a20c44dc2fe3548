// The start's SDK step: the server stand-in, the SDK set up and opened as the game does
// (game.GameExample), and a picture of the panel; then the game's device helpers and store.
package start.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.sellerex.id.ui.MainActivity;
import com.unity3d.player.UnityPlayer;

import game.GameExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import standin.IdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Run by start.AppStart through JUnit (Robolectric needs its runner); draws real pixels only in
 * the NATIVE graphics mode. Writes the PNG to the path in -Dpanel.png (default target/panel.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w393dp-h851dp-port-xhdpi")
public class PanelStart {

    @Test
    public void openPanel() throws Exception {
        IdServer server = new IdServer();
        server.start(0);
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            UnityPlayer.currentActivity = game;
            GameExample example = new GameExample("gameA", "prod", "player-1");
            example.play();
            settle(Duration.ofSeconds(1));

            Intent intent = shadowOf(game).getNextStartedActivity();
            MainActivity panel = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            settle(Duration.ofSeconds(3));
            System.out.println("[start] panel open on " + panel.getBackStackEntries());

            View root = panel.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            // The game under the panel's dimmer
            canvas.drawColor(Color.rgb(40, 90, 60));
            root.draw(canvas);

            File file = new File(System.getProperty("panel.png", "target/panel.png")).getAbsoluteFile();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] panel picture: " + file);

            example.deviceAndStore();
            settle(Duration.ofSeconds(1));
        } finally {
            server.stop();
        }
    }

    /** The main looper runs the panel's posted work and animations; the SDK's HTTP answers land on it. */
    private static void settle(Duration duration) throws InterruptedException {
        long end = System.currentTimeMillis() + duration.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
