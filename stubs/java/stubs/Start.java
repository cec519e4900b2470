// The host's part, a stand-in for an Android device's launcher: it starts the app under
// Robolectric as the launcher does (MAIN/LAUNCHER intent to MainActivity), with the stand-in
// backend up, follows each activity that the app starts, prints each screen's visible texts and
// saves a screenshot of it to target/screens/. Run: mvn test -Dtest=stubs.Start
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braviza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class Start {

    @Test
    public void launch() throws Exception {
        Backend.start();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> screen = MainActivity.class;
        // Stops after six screens or when a screen starts no activity, unlike a device launcher,
        // which sets no limit.
        for (int n = 1; screen != null && n <= 6; n++) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Each screen gets a fixed three seconds for backend answers before capture; a device
            // waits for none.
            settle(3000);
            show(activity, n);
            intent = shadowOf(activity).getNextStartedActivity();
            screen = null;
            if (intent != null && intent.getComponent() != null) {
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        }
    }

    /** Runs the main looper for a while, so that answers from the backend arrive. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Prints the screen's visible texts and saves its picture as target/screens/NN-Name.png. */
    public static void show(Activity activity, int n) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("=== screen " + n + ": " + name);
        View root = activity.getWindow().getDecorView();
        texts(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", n, name));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    (screenshot " + file.getPath() + ")");
    }

    private static void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("    " + text.toString().trim().replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i));
            }
        }
    }
}
