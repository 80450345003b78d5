package com.renvotia.palexpo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.Visit;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorDetailActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorListActivity;
import com.renvotia.renvotia_android_sdk.CoreEngine.Collect.PISCollectTrackingFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private Visit visit;

    @After
    public void tearDown() {
        if (visit != null) visit.stop();
    }

    /** The banner of a tap, which is tracked and opens the banner's address. */
    private String tap(Activity screen) {
        int tracked = PISCollectTrackingFactory.getInstance().getMaxIdTracking();
        screen.findViewById(R.id.banner_imageview).performClick();
        assertTrue("tracked", PISCollectTrackingFactory.getInstance().getMaxIdTracking() > tracked);
        Intent web = Visit.next(screen);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        return web.getDataString();
    }

    /** The banners a screen shows over {@code seconds}, by their address. */
    private java.util.Set<String> shown(Activity screen, int seconds) throws Exception {
        java.util.Set<String> shown = new java.util.TreeSet<>();
        for (int i = 0; i <= seconds; i++) {
            shown.add(tap(screen));
            visit.run(1000);
        }
        return shown;
    }

    /** Detail screens (BannerView) and list screens (BannerMenuView) show the banners in turn, each DUREE seconds. */
    @Test
    public void bannersRotateAndOpenTheirAddress() throws Exception {
        visit = new Visit();
        Activity detail = visit.open(new Intent(visit.home, ExhibitorDetailActivity.class).putExtra("idExhibitor", 2));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.banner).getVisibility());
        ImageSwitcher picture = (ImageSwitcher) detail.findViewById(R.id.banner_imageview);
        assertTrue(((ImageView) picture.getCurrentView()).getDrawable() != null);
        assertEquals("[http://www.acme.example, http://www.helvetia.example]", shown(detail, 6).toString());

        Activity list = visit.open(new Intent(visit.home, ExhibitorListActivity.class).putExtra("tabSelected", 0)
                .putExtra("typeObject", "EXPOSANTS.EXHIBITOR"));
        assertEquals("[http://www.acme.example, http://www.helvetia.example]", shown(list, 6).toString());
    }
}
