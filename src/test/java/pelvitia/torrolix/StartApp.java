/*
 * Runs the app's launch chain once under Robolectric and reports what Main ends up showing. Each
 * screen is built from the intent the previous one started, because Robolectric records started
 * activities but does not launch them.
 */
package pelvitia.torrolix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import pelvitia.torrolix.webservice.WebServiceStandIn;

/**
 * The README's start command: launches the app from its launcher ConsentActivity, follows the
 * started screens to Main (the web-service stand-in started first, so the countries load), prints the texts Main shows and writes target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebServiceStandIn.start();
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        // Wait.until idles the main looper until ConsentActivity has asked to start its next
        // screen; peek leaves the intent queued, and getNextStartedActivity then takes it.
        Wait.until(() -> shadowOf(consent).peekNextStartedActivity() != null);
        Intent toSplash = shadowOf(consent).getNextStartedActivity();
        System.out.println("started: " + toSplash.getComponent().getShortClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, toSplash).setup().get();
        Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        System.out.println("started: " + toMain.getComponent().getShortClassName());
        // visible() attaches the window, so the decor view is laid out with a real width and
        // height; at zero size createBitmap would throw.
        Main main = Robolectric.buildActivity(Main.class, toMain).setup().visible().get();

        View root = main.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        File png = new File("target/main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each TextView that isShown. That check also
     * requires every ancestor to be visible, so text inside hidden groups is skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
