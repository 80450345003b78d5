/*
 * Shows the detail screen for one product, looked up by integer id in the Congress singleton. The
 * id travels in the launch intent extras and in the saved-state bundle under one key. onCreate
 * resolves the product, binds every view, then runs paintViews, which fills each section from the
 * product and from NotesManager state. Clicks on the check, my-visit and note controls change
 * NotesManager, repaint the buttons and post the product as a sticky EventBus event. The notes
 * list is a NoteFragment swapped into a container, and the related-exhibitor rows are rebuilt on
 * every onResume.
 */
package com.renvotia.palexpo.activities.products;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorDetailActivity;
import com.renvotia.palexpo.activities.notes.NoteCreateActivity2;
import com.renvotia.palexpo.activities.notes.NotePreviewActivity2;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.fragments.NoteFragment;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.notes.NoteRow;
import com.renvotia.palexpo.models.notes.NotesManager;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.palexpo.views.BrandView;
import com.renvotia.palexpo.views.LocationPopupView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener, LocationPopupView.LocationPopUpListener, NoteFragment.OnListFragmentInteractionListener {
    /**
     * Key for the product id, shared by the launch extras, onSaveInstanceState and restoreState so
     * that all three read and write the same entry.
     */
    private static final String ARG_ID_PRODUCT = "idProduct";
    private final static String TAG = ProductDetailActivity.class.getSimpleName();

    private ScrollView mScrollView;
    private ImageView mProductLogo;
    private TextView mProductName;
    private View mProductTitleWrapper;
    private TextView mProductTitle;
    private ImageView mProductTitleIcon;
    private View mProductDescriptionWrapper;
    private TextView mProductDescription;
    private ImageView mProductDescriptionIcon;
    private View mProductWebWrapper;
    private TextView mProductWeb;
    private ImageView mProductWebIcon;
    private Button mAddToMyVisitButton;
    private View mAddToMyVisitButtonMask;
    private Button mAddNoteButton;
    private Button mCheckedButton;
    private View mCheckedButtonMask;
    private Product mProduct;
    private BrandView mBrand;
    private View mRelatedExhibitorsWrapper;
    private LinearLayout mRelatedExhibitorsItemsWrapper;
    private View mRelatedExhibitorsHeader;
    private List<View> mRelatedExhibitorsViews;

    /**
     * Icon paths are resolved at the start of paintViews. paintViewTitle, paintViewDescription and
     * paintViewWeb call trim() on them, so they must be set before those painters run.
     */
    private String mTagIconPath;
    private String mWebIconPath;
    /**
     * Holds the NoteFragment most recently created by paintListNotes. Each call replaces it with a
     * fresh instance.
     */
    private NoteFragment mNotesFragment;

    private ImageView mNotes;
    private LinearLayout mListNotes;


    /**
     * Lanza el activity
     *
     * @param activity
     * @param product
     * @param clearTask si es true limpia la task
     */
    public static void startActivity(Context activity, Product product, boolean clearTask) {
        // Only the product id is sent, not the Product itself, so the new screen looks the product
        // up again through Congress.getProductById.
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        Bundle b = new Bundle();
        b.putInt(ARG_ID_PRODUCT, product.id);
        intent.putExtras(b);
        // FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing instance
        // of this screen in the task instead of stacking another one on top.
        if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_product);
        // On recreation the id saved in onSaveInstanceState wins over the intent extras. Both
        // paths resolve mProduct before initializeViews and paintViews run, and those methods read
        // mProduct directly.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            int id = getIntent().getExtras().getInt(ARG_ID_PRODUCT);
            mProduct = Congress.getInstance().getProductById(id);
        }
        // set sections views
        initializeViews();
        // paint info
        paintViews();
    }


    /**
     * Rebuilds mProduct from the saved id instead of storing the Product in the bundle. If no id
     * was saved, Bundle.getInt returns 0 and that id is looked up.
     */
    private void restoreState(Bundle bundle) {
        int id = bundle.getInt(ARG_ID_PRODUCT);
        mProduct = Congress.getInstance().getProductById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is written only when a product is loaded. Otherwise the key is absent and
        // restoreState reads the default 0.
        if (mProduct != null) outState.putInt(ARG_ID_PRODUCT, mProduct.id);
    }


    /**
     * Binds every view field and registers this activity as click listener for the three buttons,
     * the related-exhibitors header and the notes icon. onClick then routes each click by view id,
     * so a view wired here must also have a case there.
     */
    private void initializeViews() {
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mProductLogo = (ImageView) findViewById(R.id.detail_product_logo);
        mProductName = (TextView) findViewById(R.id.detail_product_name);
        mProductTitleWrapper = findViewById(R.id.detail_product_title);
        mProductTitle = (TextView) findViewById(R.id.detail_product_title_text);
        mProductTitleIcon = (ImageView) findViewById(R.id.detail_product_title_icon);
        mProductDescriptionWrapper = findViewById(R.id.detail_product_description);
        mProductDescription = (TextView) findViewById(R.id.detail_product_description_text);
        mProductDescriptionIcon = (ImageView) findViewById(R.id.detail_product_description_icon);
        mProductWebWrapper = findViewById(R.id.detail_product_web);
        mProductWeb = (TextView) findViewById(R.id.detail_product_web_text);
        mProductWebIcon = (ImageView) findViewById(R.id.detail_product_web_icon);
        mAddToMyVisitButton = (Button) findViewById(R.id.detail_product_button_my_visit);
        mAddNoteButton = (Button) findViewById(R.id.detail_product_button_note);
        mCheckedButton = (Button) findViewById(R.id.detail_product_button_check);
        mAddToMyVisitButtonMask = findViewById(R.id.detail_product_button_my_visit_mask);
        mCheckedButtonMask = findViewById(R.id.detail_product_button_check_mask);
        setBannerView((BannerView) findViewById(R.id.banner));
        mCheckedButton.setOnClickListener(this);
        mAddToMyVisitButton.setOnClickListener(this);
        mAddNoteButton.setOnClickListener(this);
        mBrand = (BrandView) findViewById(R.id.detail_product_brand);
        mRelatedExhibitorsWrapper = findViewById(R.id.detail_product_related_exhibitors_wrapper);
        mRelatedExhibitorsItemsWrapper = (LinearLayout) findViewById(R.id.detail_product_related_exhibitors_items_wrapper);
        mRelatedExhibitorsHeader = findViewById(R.id.detail_product_related_exhibitors_header);
        mRelatedExhibitorsHeader.setOnClickListener(this);
        mRelatedExhibitorsViews = new ArrayList<>();

        mNotes = (ImageView) findViewById(R.id.detail_product_button_list_notes);
        mNotes.setOnClickListener(this);
        mListNotes = (LinearLayout) findViewById(R.id.detail_product_container_list_notes);


    }

    /**
     * Runs the section painters in a fixed order inside one try block. An exception in any painter
     * is only logged, and the painters after it are skipped, leaving their views in their layout
     * state.
     */
    private void paintViews() {
        try {
            mTagIconPath = MyApplication.getWebResourcesPathForRenvoTiaSDK(getResources().getString(R.string.tag), "pictures");
            mWebIconPath = MyApplication.getWebResourcesPathForRenvoTiaSDK(getResources().getString(R.string.internet), "pictures");
            paintViewsHeader();
            paintLogoAndSectors();
            paintViewTitle();
            paintViewDescription();
            paintViewWeb();
            paintButtons();
            paintViewBrand();
            paintRelatedExhibitors();
            paintListNotes();
            // paintRelatedExhibitors runs just before this check. When it hid the related block
            // (no exhibitors), the whole parent container is removed and the scroll view gets
            // bottom padding of R.dimen.padding_avoid_menu.
            if (mRelatedExhibitorsWrapper.getVisibility() != View.VISIBLE) {
                ((ViewGroup) mRelatedExhibitorsWrapper.getParent()).setVisibility(View.GONE);
                mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(), mScrollView.getPaddingRight(), (int) getResources().getDimension(R.dimen.padding_avoid_menu));

            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void paintViewsHeader() {
        mProductName.setText(mProduct.name);
    }

    /**
     * Path of a local placeholder image. paintLogoAndSectors turns it into a Drawable shown while
     * the real logo loads.
     */
    private String getPathNologo() {
        return MyApplication.getResourcesPathForRenvoTiaSDK("no_logo_detail.png", "pictures");
    }

    /**
     * Uses getPicture() when it is non-empty, otherwise a web path built from getRawPicture(). A
     * null or blank result hides the logo view; any other path is loaded by Glide with
     * centre-crop.
     */
    private void paintLogoAndSectors() {
        String pathLogo = mProduct.getPicture();
        if (mProduct.getPicture().equalsIgnoreCase("")) {
            pathLogo = MyApplication.getWebResourcesPathForRenvoTiaSDK(mProduct.getRawPicture(), "pictures");
        }
        if (pathLogo != null) {
            if (pathLogo.trim().length() > 0) {
                mProductLogo.setVisibility(View.VISIBLE);

                Drawable lDr = Drawable.createFromPath(getPathNologo());
                Glide.with(getApplicationContext()).
                        load(pathLogo)
                        .placeholder(lDr)
                        .centerCrop()
                        .into(mProductLogo);

            } else {
                mProductLogo.setVisibility(View.GONE);
            }
        } else {
            mProductLogo.setVisibility(View.GONE);
        }
    }

    /**
     * A null or blank title hides the whole title row. Otherwise the text is set and the tag icon
     * is loaded with dialog_info as placeholder. A blank icon path makes the icon INVISIBLE, which
     * keeps its space so the text stays aligned.
     */
    private void paintViewTitle() {
        if (mProduct.getTitle() != null) {
            if (mProduct.getTitle().trim().length() > 0) {
                mProductTitleWrapper.setVisibility(View.VISIBLE);
                mProductTitle.setText(mProduct.getTitle());
                if (mTagIconPath.trim().length() > 0) {
                    Glide.with(this)
                            .load(mTagIconPath)
                            .placeholder(getResources().getDrawable(R.drawable.dialog_info))
                            .centerCrop()
                            .into(mProductTitleIcon);
                } else {
                    mProductTitleIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                mProductTitleWrapper.setVisibility(View.GONE);
            }
        } else {
            mProductTitleWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as paintViewTitle, applied to the description, with the same tag icon and
     * placeholder.
     */
    private void paintViewDescription() {
        if (mProduct.getDescription() != null) {
            if (mProduct.getDescription().trim().length() > 0) {
                mProductDescriptionWrapper.setVisibility(View.VISIBLE);
                mProductDescription.setText(mProduct.getDescription());
                if (mTagIconPath.trim().length() > 0) {
                    Glide.with(this)
                            .load(mTagIconPath)
                            .placeholder(getResources().getDrawable(R.drawable.dialog_info))
                            .centerCrop()
                            .into(mProductDescriptionIcon);
                } else {
                    mProductDescriptionIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                mProductDescriptionWrapper.setVisibility(View.GONE);
            }
        } else {
            mProductDescriptionWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the web row for a null or blank URL. Otherwise it shows the URL text with the internet
     * icon and makes the text open the browser.
     */
    private void paintViewWeb() {
        if (mProduct.getUrl() != null) {
            if (mProduct.getUrl().trim().length() > 0) {
                mProductWebWrapper.setVisibility(View.VISIBLE);
                mProductWeb.setText(mProduct.getUrl());
                if (mWebIconPath.trim().length() > 0) {
                    Glide.with(this)
                            .load(mWebIconPath)
                            .placeholder(getResources().getDrawable(R.drawable.web_detail))
                            .centerCrop()
                            .into(mProductWebIcon);
                } else {
                    mProductWebIcon.setVisibility(View.INVISIBLE);
                }
                mProductWeb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mProduct.getUrl().startsWith("http://") && !mProduct.getUrl().startsWith("https://"))
                            Utils.openBrowser(ProductDetailActivity.this, "http://" + mProduct.getUrl());
                        else Utils.openBrowser(ProductDetailActivity.this, mProduct.getUrl());
                    }
                });
            } else {
                mProductWebWrapper.setVisibility(View.GONE);
            }
        } else {
            mProductWebWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Sets button labels and mask views from NotesManager: a mask is visible while its state is
     * off and gone while it is on. The notes icon appears only when the product is both in my
     * visit and has notes; in every other case the icon and the notes list are hidden. NewApi is
     * suppressed because the two-argument getDrawable exists only from API 21, which the SDK_INT
     * checks guard.
     */
    @SuppressLint("NewApi")
    private void paintButtons() {
        // Visitado
        if (NotesManager.getInstance().isChecked(mProduct.type, mProduct.id)) {
            mCheckedButton.setText(getString(R.string.detail_button_visit_visited));
            mCheckedButtonMask.setVisibility(View.GONE);
        } else {
            mCheckedButton.setText(getString(R.string.detail_button_visit_not_visited));
            mCheckedButtonMask.setVisibility(View.VISIBLE);
        }
        // Mi Expo
        if (NotesManager.getInstance().isInMyVisit(mProduct.type, mProduct.id)) {
            mAddToMyVisitButton.setText(getString(R.string.detail_button_my_visit_added));
            mAddToMyVisitButtonMask.setVisibility(View.GONE);
            if (NotesManager.getInstance().haveNotes(mProduct.type, mProduct.id)) {
                Log.i("TEST", "Activate mNotes");
                mNotes.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 21) {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon, getTheme()));
                } else {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon));
                }

            } else {
                Log.i("TEST", "DesacActivate mNotes");
                mNotes.setVisibility(View.GONE);
                mListNotes.setVisibility(View.GONE);
            }
        } else {
            mAddToMyVisitButton.setText(getString(R.string.detail_button_my_visit_not_added));
            mAddToMyVisitButtonMask.setVisibility(View.VISIBLE);
            mNotes.setVisibility(View.GONE);
            mListNotes.setVisibility(View.GONE);
        }

    }

    /**
     * When the product has no brand, the BrandView is hidden instead of painted.
     */
    private void paintViewBrand() {
        if (mProduct.getBrand() != null) {
            mBrand.paintView(mProduct.getBrand());
        } else {
            mBrand.setVisibility(View.GONE);
        }
    }


    /**
     * Called from paintViews and again from every onResume. removeAllViews runs first so repeated
     * calls do not duplicate rows. Each exhibitor gets an inflated row followed by a separator,
     * with checked and my-visit icons read fresh from NotesManager, so changes made on an
     * exhibitor screen show up on return. The block ends expanded, scrolled to the bottom, with
     * the header selected.
     */
    private void paintRelatedExhibitors() {
        if (mProduct.getRelatedExhibitors().isEmpty()) {
            mRelatedExhibitorsWrapper.setVisibility(View.GONE);
        } else {
            mRelatedExhibitorsWrapper.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRelatedExhibitorsItemsWrapper.removeAllViews();
            for (final Exhibitor exhibitor : mProduct.getRelatedExhibitors()) {
                // Inflating with a null parent means the row root's layout_ attributes are not
                // applied. The row is added later with the container's default parameters.
                View view = inflater.inflate(R.layout.item_similar_exhibitors, null);
                View viewSeparator = new View(ProductDetailActivity.this);
                viewSeparator.setBackgroundColor(getResources().getColor(R.color.main_color_transparency));
                TextView name, location;
                View checked, myVisit;
                // An exception for one exhibitor is swallowed and that row is skipped if it fails
                // before addView. The rest of the list is still built.
                try {
                    name = (TextView) view.findViewById(R.id.item_related_exhibitors_name);
                    location = (TextView) view.findViewById(R.id.item_related_exhibitors_location);
                    checked = view.findViewById(R.id.item_related_exhibitors_icons_checked);
                    myVisit = view.findViewById(R.id.item_related_exhibitors_icons_my_visit);
                    name.setText(exhibitor.name);
                    location.setText(exhibitor.getLocationFormatted());
                    checked.setVisibility(NotesManager.getInstance().isChecked(exhibitor.type, exhibitor.id) ? View.VISIBLE : View.GONE);
                    myVisit.setVisibility(NotesManager.getInstance().isInMyVisit(exhibitor.type, exhibitor.id) ? View.VISIBLE : View.GONE);
                    mRelatedExhibitorsViews.add(view);
                    mRelatedExhibitorsItemsWrapper.addView(view);
                    // The separator is a 1-pixel-high, full-width line in the translucent main
                    // colour, placed after every row including the last.
                    mRelatedExhibitorsItemsWrapper.addView(viewSeparator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ExhibitorDetailActivity.startActivity(ProductDetailActivity.this, exhibitor, false);
                        }
                    });
                } catch (Exception e) {
                }
            }
            mRelatedExhibitorsItemsWrapper.setVisibility(View.VISIBLE);
            mScrollView.fullScroll(View.FOCUS_DOWN);
            mRelatedExhibitorsHeader.setSelected(true);
        }


    }

    /**
     * Dispatches the clicks registered in initializeViews by view id. Any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_product_button_check:
                onClickOnCheckButton();
                break;
            case R.id.detail_product_button_my_visit:
                onClickOnMyVisitButton();
                break;
            case R.id.detail_product_button_note:
                onClickOnNote();
                break;
            case R.id.detail_product_related_exhibitors_header:
                onClickRelatedExhibitorsHeader();
                break;
            case R.id.detail_product_button_list_notes:
                onClickOnListNote();
                break;
        }
    }

    /**
     * The outcome returns through onActivityResult with NoteCreateActivity2.REQUEST_CREATE_NOTE.
     */
    private void onClickOnNote() {
        NoteCreateActivity2.startActivityForResult(this, mProduct.id, mProduct.type);
    }

    /**
     * Toggles the product in my visit. Removal goes through a confirmation dialog that cannot be
     * cancelled by touching outside, so the user must choose a button. Only the positive choice
     * removes the product, repaints the buttons and posts the event. Adding needs no confirmation:
     * it shows a success or error message from the insert result, and then repaints and posts
     * either way.
     */
    private void onClickOnMyVisitButton() {
        if (NotesManager.getInstance().isInMyVisit(mProduct.type, mProduct.id)) {
            // se esta
            switch (mProduct.type) {
                case "PRODUCTS.PRODUCT":
                    break;
            }
            // aviso
            new MaterialDialog.Builder(this)
                    .content(R.string.request_message_product_will_not_added)
                    .positiveText(R.string.dialog_continue)
                    .negativeText(R.string.dialog_cancel)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            Boolean valueBooleanFav = NotesManager.getInstance().removeFavoriteByObject(mProduct.id, mProduct.type, getApplicationContext());
                            // actualizo botones
                            paintButtons();
                            // aviso
                            EventBus.getDefault().postSticky(mProduct);

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    })
                    .show();
        } else {
            // no esta
            boolean result = NotesManager.getInstance().insertFavoriteByObject(mProduct.id, mProduct.type, getApplicationContext());
            if (result) {
                switch (mProduct.type) {
                    case "PRODUCTS.PRODUCT":
                        break;
                }
                Utils.showPositiveMessage(this, R.string.positive_message_product_added);
            } else {
                Utils.showErrorMessage(this, R.string.error_message_general);
            }
            paintButtons();
            // postSticky keeps this Product as the last event of its type, so subscribers that
            // register later still receive it.
            EventBus.getDefault().postSticky(mProduct);
        }
    }

    /**
     * Flips the checked state in NotesManager, with a message depending on the store's result. The
     * repaint and the sticky post run in both branches and whatever the result, so the button
     * always mirrors NotesManager.
     */
    private void onClickOnCheckButton() {
        if (NotesManager.getInstance().isChecked(mProduct.type, mProduct.id)) {
            boolean result = NotesManager.getInstance().removeCheckedByObject(mProduct.id, mProduct.type, getApplicationContext());
            if (result) {
                switch (mProduct.type) {
                    case "PRODUCTS.PRODUCT":
                        break;
                }
                Utils.showPositiveMessage(this, R.string.positive_message_product_not_checked);
            } else {
                Utils.showErrorMessage(this, R.string.error_message_general);
            }
        } else {
            boolean result = NotesManager.getInstance().insertCheckedByObject(mProduct.id, mProduct.type, getApplicationContext());
            if (result) {
                switch (mProduct.type) {
                    case "PRODUCTS.PRODUCT":
                        break;
                }
                Utils.showPositiveMessage(this, R.string.positive_message_product_checked);
            } else {
                Utils.showErrorMessage(this, R.string.error_message_general);
            }
        }
        paintButtons();
        EventBus.getDefault().postSticky(mProduct);

    }

    /**
     * Collapses or expands the related-exhibitor rows. Expanding scrolls to the bottom so the rows
     * come into view, and the header's selected state follows the expanded state.
     */
    private void onClickRelatedExhibitorsHeader() {
        if (mRelatedExhibitorsItemsWrapper.getVisibility() == View.VISIBLE) {
            mRelatedExhibitorsItemsWrapper.setVisibility(View.GONE);
            mRelatedExhibitorsHeader.setSelected(false);
        } else {
            mRelatedExhibitorsItemsWrapper.setVisibility(View.VISIBLE);
            mScrollView.fullScroll(View.FOCUS_DOWN);
            mRelatedExhibitorsHeader.setSelected(true);
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only REQUEST_CREATE_NOTE is handled. A result other than RESULT_OK leaves the screen
            // unchanged.
            case NoteCreateActivity2.REQUEST_CREATE_NOTE:
                if (resultCode == RESULT_OK) {
                    // paintButtons runs first because a new note can make the notes icon appear.
                    // paintListNotes then rebuilds the fragment so the new note is listed.
                    paintButtons();
                    paintListNotes();
                    Utils.showPositiveMessage(this, R.string.positive_message_note_created);
                    EventBus.getDefault().postSticky(mProduct);
                }
                break;
        }
    }

    /**
     * The LocationPopupView callbacks have empty bodies, so location popup actions do nothing on
     * this screen.
     */
    @Override
    public void onClickLocate() {}
    @Override
    public void onClickGoTo() {}
    @Override
    public void onClickStart() {}
    @Override
    public void onClickEnd() {}


    @Override
    protected void onResume() {
        // Every branch sets the same title, item_menu_products, whatever the product type and even
        // when mProduct is null.
        if (mProduct != null) {
            if (mProduct.type.equals("PRODUCTS.PRODUCT")){
                MyApplication application = (MyApplication) getApplication();
                MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_products));
            } else {
                MyApplication application = (MyApplication) getApplication();
                MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_products));
            }

        } else {
            MyApplication application = (MyApplication) getApplication();
            MyApplication.setCurrentMenuTitle(getString(R.string.item_menu_products));
        }
        super.onResume();

        // Rebuilding after super.onResume refreshes the exhibitor rows' checked and my-visit
        // icons, which may have changed on another screen. On first start this repeats the build
        // already done in onCreate, and removeAllViews keeps it from duplicating.
        paintRelatedExhibitors();
    }

    /**
     * Creates a new NoteFragment for this product's type and id and replaces whatever occupies the
     * notes container. FragmentTransaction.commit schedules the swap rather than running it
     * immediately.
     */
    private void paintListNotes(){
        mNotesFragment = NoteFragment.newInstance(mProduct.type, mProduct.id);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.detail_product_container_list_notes, mNotesFragment).commit();


    }


    /**
     * Toggles the notes list. The icon shows a cross while the list is open and the note icon
     * while it is closed, so it always shows the action a tap will take.
     */
    private void onClickOnListNote() {
        if (mListNotes != null){
            if (mListNotes.getVisibility() == View.GONE){
                mListNotes.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 21) {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search, getTheme()));
                }else{
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search));
                }

            } else {
                mListNotes.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= 21) {
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon, getTheme()));
                }else{
                    mNotes.setImageDrawable(getResources().getDrawable(R.drawable.note_icon));
                }
            }
        }
    }

    /**
     * Opens the preview for the tapped note, identified by this product's type and id plus the
     * note's id.
     */
    @Override
    public void onListFragmentInteraction(NoteRow item) {
        NotePreviewActivity2.startActivity(this, mProduct.type, mProduct.id, item.getId());
    }

    /**
     * Runs on the UI thread whichever thread reports the change. It rebuilds the notes fragment,
     * then shows the icon as a cross when notes remain, or hides both icon and list when none are
     * left. The sticky post lets other subscribers refresh as well.
     */
    @Override
    public void onListFragmentDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                paintListNotes();
                if (NotesManager.getInstance().haveNotes(mProduct.type, mProduct.id)){
                    Log.i("TEST", "Activate mNotes");
                    mNotes.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 21) {
                        mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search, getTheme()));
                    }else{
                        mNotes.setImageDrawable(getResources().getDrawable(R.drawable.cross_search));
                    }

                } else {
                    Log.i("TEST", "DesacActivate mNotes");
                    mNotes.setVisibility(View.GONE);
                    mListNotes.setVisibility(View.GONE);
                }
                EventBus.getDefault().postSticky(mProduct);
            }
        });
    }

}
