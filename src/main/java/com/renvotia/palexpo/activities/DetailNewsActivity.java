/*
 * Shows one news item, looked up by id in the user store, with its title, times, links and image.
 * The news id reaches the screen through intent extras or saved state. onCreate resolves it in
 * restoreState before initializeViews binds the views and paintViews fills them, so mNews must be
 * set before painting. Tapping the name or type opens the linked exhibitor or session. Tapping the
 * location lays a LocationPopupView over the content root, and back closes that popup before it
 * leaves the screen.
 */
package com.renvotia.palexpo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.activities.exhibitors.ExhibitorDetailActivity;
import com.renvotia.palexpo.activities.sessions.SessionDetailActivity;
import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Exhibitor;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.user.News;
import com.renvotia.palexpo.models.user.User;
import com.renvotia.palexpo.utils.Tracking;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.BannerView;
import com.renvotia.palexpo.views.ContactView;
import com.renvotia.palexpo.views.LocationPopupView;

import de.greenrobot.event.EventBus;

public class DetailNewsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DetailNewsActivity.class.getSimpleName();

    /**
     * One key serves both the launch extras and the saved instance state, so restoreState reads
     * either bundle the same way.
     */
    private static final String ARG_ID_NEWS = "ID_NEWS";

    /**
     * Stays null when the id is not found in the user store; painting and click handlers
     * dereference it.
     */
    private News mNews;

    private ImageView mImageBackground;

    private TextView mNewsHour;
    private TextView mNewsTitle;
    private TextView mNewsName;
    private TextView mNewsType;
    private TextView mNewsLocation;
    private TextView mNewsDescription;

    private ContactView mUrl1;
    private ContactView mUrl2;

    /**
     * Null until the first location tap; each tap replaces it with a new popup.
     */
    private LocationPopupView mLocationPopupView;




    /**
     * Only the news id is passed, and the activity fetches the item again from User. With isRoot,
     * CLEAR_TOP removes any activities above an existing instance of this screen in the task.
     */
    public static void startActivity(Context context, News news, boolean isRoot) {

        Intent intent = new Intent(context, DetailNewsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString(ARG_ID_NEWS, news.id);
        intent.putExtras(bundle);

        if (isRoot) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        context.startActivity(intent);
    }


    /**
     * When the news is found, it is marked seen, persisted and posted as a sticky event, so
     * subscribers that register later still receive it. When it is missing the activity finishes.
     * finish() does not return from onCreate, so painting still runs with a null mNews and the
     * exception is logged by paintViews.
     */
    private void restoreState(Bundle savedInstanceState) {

        String idNews = savedInstanceState.getString(ARG_ID_NEWS);

        mNews = User.getInstance().getNewsById(idNews);
        if (mNews != null) {

            mNews.seen = true;
            User.getInstance().saveNews(mNews);

            EventBus.getDefault().postSticky(mNews);
        }
        else {
            finish();
        }
    }




    /*
     *
     * ciclo de vida
     *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);

        // After recreation the saved bundle is preferred, because it carries the id stored by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        else {
            restoreState(getIntent().getExtras());
        }

        initializeViews();
        paintViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is written only when a news item was resolved, so a recreated screen with no item
        // finds no id.
        if (mNews != null) {
            outState.putString(ARG_ID_NEWS, mNews.id);
        }
    }




    /*
     *
     * creacion y pintado de vistas
     *
     */

    private void initializeViews() {

        mImageBackground = (ImageView) findViewById(R.id.detail_news_image);

        mNewsHour = (TextView) findViewById(R.id.detail_news_hour);
        mNewsTitle = (TextView) findViewById(R.id.detail_news_title);
        mNewsName = (TextView) findViewById(R.id.detail_news_name);
        mNewsType = (TextView) findViewById(R.id.detail_news_type);
        mNewsLocation = (TextView) findViewById(R.id.detail_news_location);
        mNewsDescription = (TextView) findViewById(R.id.detail_news_description);

        setBannerView((BannerView) findViewById(R.id.banner));

        //contact
        mUrl1 = (ContactView) findViewById(R.id.detail_news_contact_1);
        mUrl2 = (ContactView) findViewById(R.id.detail_news_contact_2);

        // Name and type both lead to onClickName, and location leads to onClickLocation. See
        // onClick.
        mNewsLocation.setOnClickListener(this);
        mNewsName.setOnClickListener(this);
        mNewsType.setOnClickListener(this);
    }

    private void paintViews() {

        // All three steps share one try, so an exception in the header skips the description and
        // the links too.
        try {
            paintViewsHeader();
            paintViewDescription();
            paintViewSpeakers();
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void paintViewsHeader() {

        mNewsHour.setText(mNews.getDateFormatted());
        mNewsTitle.setText(mNews.title);
        mNewsName.setText(mNews.name);
        mNewsType.setText(mNews.type);
        // The label shows the raw place id, which onClickLocation also hands to the popup.
        mNewsLocation.setText(mNews.idPlace);

        ImageLoader.getInstance().displayImage("file://" + mNews.getPicture(), mImageBackground);
    }

    private void paintViewDescription() {

        // Text that is null, empty or whitespace only, such as "  ", hides the description view
        // entirely.
        if (mNews.text != null && mNews.text.trim().length() > 0) {
            //VIEW: DESCRIPTION
            mNewsDescription.setText(mNews.text);
        }
        else {
            //ocultamos la caja
            mNewsDescription.setVisibility(View.GONE);
        }
    }

    private void paintViewSpeakers() {

        // Each link view is hidden only when its URL is null. An empty string still paints a
        // visible view.
        if (mNews.url1 == null) {
            mUrl1.setVisibility(View.GONE);
        }
        else {
            mUrl1.paintView(null, "", null, mNews.url1, null, null);
        }

        if (mNews.url2 == null) {
            mUrl2.setVisibility(View.GONE);
        }
        else {
            mUrl2.paintView(null, null, null, mNews.url2, null, null);
        }
    }





    /*
     *
     * acciones de usuario en pantalla y navegacion
     *
     */

    @Override
    public void onBackPressed() {
        Log.d("TEST SVO", "onBackPressed");
        // A non-null parent means the popup is still attached to the content root, so back closes
        // it instead of leaving.
        if (mLocationPopupView != null && mLocationPopupView.getParent() != null) {
            mLocationPopupView.closePopup();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.detail_news_type:
            case R.id.detail_news_name:
                onClickName();
                break;

            case R.id.detail_news_location:
                onClickLocation();
                break;
        }
    }

    private void onClickName() {

        // -1 means the news has no linked exhibitor or session, and the tap does nothing. A news
        // item that is neither type also does nothing.
        int id = mNews.getIdExhibitorOrSession();
        if (id != -1) {
            if (mNews.isTypeExhibitor()) {
                // Tracking happens before the lookup, so the tap is recorded even when the
                // exhibitor no longer exists. The exhibitor branch passes 1 as the second argument
                // and the session branch passes 2.
                Tracking.track(1, 1, String.valueOf(id), 3, mNews.id);
                Exhibitor exhibitor = Congress.getInstance().getExhibitorById(id);
                if (exhibitor != null) {
                    ExhibitorDetailActivity.startActivity(this, exhibitor, false);
                }
                else {
                    Utils.showErrorMessage(this, R.string.error_message_exhibitor_doesnot_exists);
                }
            }
            else if (mNews.isTypeSession()) {
                Tracking.track(1, 2, String.valueOf(id), 3, mNews.id);
                Session session = Congress.getInstance().getSessionById(id);
                if (session != null) {
                    SessionDetailActivity.startActivity(this, session, false);
                }
                else {
                    Utils.showErrorMessage(this, R.string.error_message_session_doesnot_exists);
                }
            }
        }
    }

    private void onClickLocation() {
        int[] positionLocationView = new int[2];
        // Fills screen coordinates as [x, y]. Only y (index 1) is used, to place the popup at the
        // label's height.
        mNewsLocation.getLocationOnScreen(positionLocationView);
        // The popup is added to the window's content root, so it overlays the whole layout rather
        // than one container.
        mLocationPopupView = new LocationPopupView(this, mNews.idPlace, mNews.id);
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.addView(mLocationPopupView);

        // popup type: 0 for sessions, 1 for exhibitors
        int type = 0;
        // A news item that is neither exhibitor nor session keeps the default 0.
        if (mNews.isTypeExhibitor()) {
            type = 1;
        }
        else if (mNews.isTypeSession()) {
            type = 0;
        }

        mLocationPopupView.setYPosition(positionLocationView[1]);
        mLocationPopupView.setType(type);
        mLocationPopupView.setListener(new LocationPopupView.LocationPopUpListener() {
            @Override
            public void onClickLocate() {
                // The locate button only records tracking and passes an empty last argument,
                // whereas onClickName passes the news id.
                int id = mNews.getIdExhibitorOrSession();
                if (id != -1) {
                    if (mNews.isTypeExhibitor()) {
                        Tracking.track(3, 1, String.valueOf(id), 3, "");
                    }
                    else if (mNews.isTypeSession()) {
                        Tracking.track(3, 2, String.valueOf(id), 3, "");
                    }
                }
            }

            @Override
            public void onClickGoTo() {

            }

            @Override
            public void onClickStart() {

            }

            @Override
            public void onClickEnd() {

            }
        });
    }
}
