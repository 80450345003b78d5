package com.renvotia.palexpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvotia.palexpo.activities.HomeActivity;
import com.renvotia.palexpo.models.congress.Congress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start, and the start command: the application is created as Android does, Host runs
 * what it starts, then the screen named by -Dstart.open (an activity class name or a deep link; the
 * home screen by default) opens; its texts are printed and its picture written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    @Test
    public void startsWithShippedDataAndUnlocksTheHomeMenu() throws Exception {
        host = new Host(Host.shippedData());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue("data loaded", host.startUntilDataLoaded());
        host.runUntil(() -> false, 500);
        String open = System.getProperty("start.open", "");
        if (!open.isEmpty()) {
            Intent intent = open.contains("://") ? new Intent(Intent.ACTION_VIEW, Uri.parse(open))
                    .setClassName(host.app, HomeActivity.class.getName()) : new Intent().setClassName(host.app, open);
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            host.runUntil(() -> false, 1500);
            Intent next = org.robolectric.Shadows.shadowOf(screen.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup();
                host.runUntil(() -> false, 1500);
            }
        } else {
            DrawerLayout drawer = (DrawerLayout) screen.get().findViewById(R.id.drawer_layout);
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(android.view.Gravity.START));
            assertTrue(Congress.getInstance().getExhibitorsOrderedByName("EXPOSANTS.EXHIBITOR").size() > 0);
        }
        show(screen.get());
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof WebView) {
            // a web page is not drawn under Robolectric: its text, tags and style left out, or its address
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            String text = page != null ? page.data.replaceAll("(?s)<style.*?</style>|<[^>]*>", " ")
                    : shadowOf((WebView) view).getLastLoadedUrl();
            if (text != null) System.out.println(text.replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
