package com.renvotia.palexpo.activities.products;

import static com.renvotia.palexpo.Visit.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.Visit;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorDetailActivity;
import com.renvotia.palexpo.models.notes.NotesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    private Visit visit;

    @After
    public void tearDown() {
        if (visit != null) visit.stop();
    }

    private static StickyListHeadersListView list(android.app.Activity screen) {
        return (StickyListHeadersListView) screen.findViewById(R.id.products_list);
    }

    /** Categories and letters; a category opens its products; the detail shows the product and links out; the my-visit tab, searched, shows the products found. */
    @Test
    public void productListSubcategoryAndDetail() throws Exception {
        visit = new Visit();
        ProductListActivity screen = visit.open(new Intent(visit.home, ProductListActivity.class)
                .putExtra("tabSelected", 0).putExtra("searchString", "").putExtra("typeObject", "PRODUCTS.PRODUCT"));
        assertEquals("[: Products for the trade]", rows(list(screen), R.id.item_product_name).toString());
        list(screen).getWrappedList().performItemClick(null, 0, 0);
        ProductSubcategoryActivity category = visit.open(Visit.next(screen));
        StickyListHeadersListView products = (StickyListHeadersListView) category.findViewById(R.id.products_list);
        assertEquals("[A: Alpine cheese box, R: RoboArm X1]", rows(products, R.id.item_product_name).toString());

        screen.findViewById(R.id.products_tab_alphabetical).performClick();
        visit.run(800);
        assertEquals("[A: Alpine cheese box, R: RoboArm X1]", rows(list(screen), R.id.item_product_name).toString());
        list(screen).getWrappedList().performItemClick(null, 1, 0);
        ProductDetailActivity detail = visit.open(Visit.next(screen));

        assertEquals("RoboArm X1", text(detail, R.id.detail_product_name));
        assertEquals("A light arm for small workshops.", text(detail, R.id.detail_product_description_text));
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.detail_product_logo).getVisibility());
        detail.findViewById(R.id.detail_product_web_text).performClick();
        assertEquals("http://www.acme.example/x1", Visit.next(detail).getDataString());
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.detail_product_brand).getVisibility());
        ViewGroup exhibitors = (ViewGroup) detail.findViewById(R.id.detail_product_related_exhibitors_items_wrapper);
        exhibitors.getChildAt(0).performClick();
        Intent exhibitor = Visit.next(detail);
        assertEquals(ExhibitorDetailActivity.class.getName(), exhibitor.getComponent().getClassName());
        assertEquals(1, exhibitor.getIntExtra("idExhibitor", 0));

        // a product without a picture file: the placeholder
        visit.open(new Intent(visit.home, ProductDetailActivity.class).putExtra("idProduct", 2));

        NotesManager.getInstance().insertFavoriteByObject(1, "PRODUCTS.PRODUCT", visit.home);
        NotesManager.getInstance().insertFavoriteByObject(2, "PRODUCTS.PRODUCT", visit.home);
        ProductListActivity myVisit = visit.open(new Intent(visit.home, ProductListActivity.class)
                .putExtra("tabSelected", ProductListActivity.TAB_ALPHABETICAL_MYVISIT).putExtra("typeObject", "PRODUCTS.PRODUCT"));
        visit.search(myVisit, "nothing like it");
        assertEquals("[]", rows(list(myVisit), R.id.item_product_name).toString());
        visit.search(myVisit, "robo");
        assertEquals("[R: RoboArm X1]", rows(list(myVisit), R.id.item_product_name).toString());
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
