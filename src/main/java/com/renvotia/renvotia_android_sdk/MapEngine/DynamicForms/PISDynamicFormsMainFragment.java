/*
 * Shows one step of a multi-step dynamic form and moves between steps. showCurrentForm reads the
 * form list from PISDynamicFormsFactory, preferring the language-specific set. For the form at
 * currentFormIndex it fills the header, builds one input view per supported field and sets up the
 * footer buttons. A local broadcast carrying a new index switches the step and redraws it; the
 * receiver is registered only between onResume and onPause. The input views built for the step on
 * screen are kept in fieldEditTexts, which the submit button's listener walks before asking the
 * factory to submit.
 */
package com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvotia.renvotia_android_sdk.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.DynamicForms;
import unnamed.FormField;
import unnamed.FormRow;
import unnamed.MapEngineController;

public class PISDynamicFormsMainFragment extends Fragment {
    private static String TAG = PISDynamicFormsMainFragment.class.getSimpleName();

    private View mHeaderWrapper;
    private ImageView mHeaderIconIV;
    private TextView mHeaderTitleTV;
    private TextView mHeaderTextTV;
    private Button mHeaderPrivacyBt;

    private View mMainBodyWrapper;
    private LinearLayout mMainBodyItemsWrapper;

    private View mFooterWrapper;
    private Button mSubmitBt;
    private Button mNextBt;

    /**
     * Input views of the step on screen, in display order. populateFields clears and refills the
     * list each time a step is shown, and only SubmitListener reads it. It stays null until the
     * first form that has fields.
     */
    private ArrayList<Object> fieldEditTexts;

    /**
     * Zero-based position in the factory's form list. onCreate sets it from the arguments, and
     * each next-form broadcast replaces it.
     */
    private int currentFormIndex;

    private BroadcastReceiver formReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the next-form action has a case here. An intent without the index extra is
                // ignored and leaves the step as it is.
                switch (intent.getAction()) {
                    case "com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.ACTION_NEXT_FORM_REQUEST":
                        Log.i("PIS (intern)", TAG + ": action go to next form");
                        if (intent.hasExtra("com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.extra.EXTRA_INDEX_FORM")) {
                            currentFormIndex = intent.getExtras().getInt("com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.extra.EXTRA_INDEX_FORM");
                            Log.i("PIS (intern)", TAG + ":go to next form" + currentFormIndex);
                            // Redraws in place: the same views are rebound, so the header, fields
                            // and footer all follow the new index.
                            showCurrentForm();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Searches the activity's whole view tree rather than the fragment's own view. Any ID not
     * found leaves its field null, and the binders below then skip that part of the screen.
     */
    private void findViews() {
        mHeaderWrapper = getActivity().findViewById(R.id.PISDynamicFormsMainFrgHeader);
        mHeaderIconIV = (ImageView) getActivity().findViewById(R.id.PISDynamicFormsMainFrgHeaderIconIV);
        mHeaderTitleTV = (TextView) getActivity().findViewById(R.id.PISDynamicFormsMainFrgHeaderTitleTV);
        mHeaderTextTV = (TextView) getActivity().findViewById(R.id.PISDynamicFormsMainFrgHeaderTextTV);
        mHeaderPrivacyBt = (Button) getActivity().findViewById(R.id.PISDynamicFormsMainFrgHeaderPrivacyBt);

        mMainBodyWrapper = getActivity().findViewById(R.id.PISDynamicFormsMainFrgBody);
        mMainBodyItemsWrapper = (LinearLayout) getActivity().findViewById(R.id.PISDynamicFormsMainFrgFieldsItemsWrapper);

        mFooterWrapper = getActivity().findViewById(R.id.PISDynamicFormsMainFrgFooter);
        mSubmitBt = (Button) getActivity().findViewById(R.id.PISDynamicFormsMainFrgFooterSubmit);
        mNextBt = (Button) getActivity().findViewById(R.id.PISDynamicFormsMainFrgFooterNext);
    }

    private String getNoLogoPath() {
        return MapEngineController.getExhibitFilePath(getActivity().getApplicationContext(), "no_logo_detail.png", "pictures");
    }

    // Local file path if the picture exists on disk, otherwise its remote location
    private String resolvePicturePath(String filename) {
        String filepath = MapEngineController.getExhibitFilePath(getActivity().getApplicationContext(), filename, "pictures");
        File file = new File(filepath);
        if (!file.exists()) {
            return MapEngineController.buildExhibitUrl(filename, "pictures");
        } else {
            return filepath;
        }
    }

    /**
     * Nothing is bound when the header wrapper was not found. The icon uses the local file when it
     * exists and a remote URL otherwise, and Glide loads it with the no-logo picture as
     * placeholder; a blank path hides the icon instead. The privacy button is GONE, taking no
     * space, unless the form asks for the link.
     */
    private void bindHeader(FormRow form) {
        if (mHeaderWrapper != null) {
            Log.e("PIS (intern)", TAG + ":mHeaderWrapper not null");
            if (mHeaderIconIV != null) {
                Log.e("PIS (intern)", TAG + ":mHeaderIconIV not null");
                String fname = MapEngineController.getExhibitFilePath(getActivity().getApplicationContext(), form.getIcon(), "pictures");
                if (!new File(fname).exists()) {
                    fname = MapEngineController.buildExhibitUrl(form.getIcon(), "pictures");
                }
                if (fname != null) {
                    if (fname.trim().length() > 0 ) {
                        Drawable drawablePlaceholder = Drawable.createFromPath(getNoLogoPath());
                        Glide.with(getActivity().getApplicationContext()).load(fname).placeholder(drawablePlaceholder).centerCrop().into(mHeaderIconIV);
                    } else {
                        mHeaderIconIV.setVisibility(View.INVISIBLE);
                    }

                } else {
                    mHeaderIconIV.setVisibility(View.INVISIBLE);
                }
            }
            if (mHeaderTitleTV != null) {
                Log.e("PIS (intern)", TAG + ":mHeaderTitleTV not null");
                mHeaderTitleTV.setText(form.getTitle());
            }
            if (mHeaderTextTV != null) {
                Log.e("PIS (intern)", TAG + ":mHeaderTextTV not null");
                mHeaderTextTV.setText(form.getHeader());
            }
            if (mHeaderPrivacyBt != null) {
                Log.e("PIS (intern)", TAG + ":mHeaderPrivacyBt not null");
                if (form.isDisplayPrivacyLink()) {
                    mHeaderPrivacyBt.setVisibility(View.VISIBLE);
                } else {
                    mHeaderPrivacyBt.setVisibility(View.GONE);
                }

            }
        }
    }

    private void populateFields(FormRow form) {
        // A form with no field list still clears the previous step's views and references, so
        // fields from an earlier step are neither left on screen nor submitted.
        if (mMainBodyItemsWrapper != null && form.getFields() == null) {
            mMainBodyItemsWrapper.removeAllViews();
            if (fieldEditTexts != null) {
                fieldEditTexts.clear();
            }
        }
        if (mMainBodyWrapper != null && mMainBodyItemsWrapper != null && form.getFields() != null) {
            Log.e("PIS (intern)", TAG + ":mMainBodyWrapper not null && mMainBodyItemsWrapper not null");
            mMainBodyWrapper.setVisibility(View.VISIBLE);
            mMainBodyItemsWrapper.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Views and list are reset together, so position i of fieldEditTexts matches the i-th
            // field view added.
            mMainBodyItemsWrapper.removeAllViews();
            if (fieldEditTexts != null) {
                fieldEditTexts.clear();
            } else {
                fieldEditTexts = new ArrayList<Object>();
            }
            for (FormField field : form.getFields()) {
                View fieldWrapper;
                // Only EMAIL1 and PHONE produce a view; any other type is skipped silently, so a
                // form made only of other types shows an empty body.
                switch (field.getUpperType()) {
                    case "EMAIL1":
                        // With a null parent, the layout_ attributes on the field layout's root
                        // are not applied. The wrapper gets the LinearLayout's default params when
                        // it is added.
                        fieldWrapper = inflater.inflate(R.layout.pis_dynamic_forms_email1_field, null);
                        PISEmail1EditText et = (PISEmail1EditText) fieldWrapper.findViewById(R.id.PISDynamicFormsEmail1_EditText);
                        ImageView iv = (ImageView) fieldWrapper.findViewById(R.id.PISDynamicFormsEmail1_icon);
                        // An exception in this block drops the field: it is added neither to the
                        // layout nor to fieldEditTexts, so it is not shown or submitted. The loop
                        // then goes on with the next field.
                        try {
                            String fname = resolvePicturePath(field.getIcon());
                            if (fname != null) {
                                Drawable drawablePlaceholder = Drawable.createFromPath(getNoLogoPath());
                                Glide.with(getActivity().getApplicationContext()).load(fname).placeholder(R.drawable.email_detail).centerCrop().into(iv);
                            } else {
                                iv.setVisibility(View.INVISIBLE);
                            }
                            et.set_keyName(field.getKeyName());
                            et.setHint(field.getPlaceholder());
                            // The view is added before its edit text joins the list, so a field is
                            // listed only once it is on screen.
                            mMainBodyItemsWrapper.addView(fieldWrapper);
                            fieldEditTexts.add(et);

                        } catch (Exception ex) {
                            Log.e("PIS (intern)", TAG + ":" + ex.getMessage());
                        }
                        break;
                    case "PHONE":
                        fieldWrapper = inflater.inflate(R.layout.pis_dynamic_forms_phone_field, null);
                        PISPhoneEditText phoneET = (PISPhoneEditText) fieldWrapper.findViewById(R.id.PISDynamicFormsPhone_EditText);
                        View ivWrapper = (View) fieldWrapper.findViewById(R.id.PISDynamicFormsPhone_icon_wrapper);
                        ImageView phoneIV = (ImageView) fieldWrapper.findViewById(R.id.PISDynamicFormsPhone_icon);
                        try {
                            String fname = resolvePicturePath(field.getIcon());
                            if (fname != null) {
                                Glide.with(getActivity().getApplicationContext()).load(fname).placeholder(R.drawable.phone_detail).centerCrop().into(phoneIV);
                            } else {
                                phoneIV.setVisibility(View.INVISIBLE);
                            }
                            phoneET.set_keyName(field.getKeyName());
                            phoneET.setHint(field.getPlaceholder());
                            mMainBodyItemsWrapper.addView(fieldWrapper);
                            fieldEditTexts.add(phoneET);

                        } catch (Exception ex) {
                            Log.e("PIS (intern)", TAG + ":" + ex.getMessage());
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * maxIndex is the last valid index. With three forms it is 2: at index 2 only Submit is
     * visible and gets a new SubmitListener, while at 0 or 1 only Next is visible. Listeners are
     * reset on each call, so one from an earlier step does not stay attached.
     */
    private void bindFooter(FormRow form, int maxIndex) {
        if (mFooterWrapper != null && mSubmitBt != null && mNextBt != null) {
            if (currentFormIndex == maxIndex) {
                mSubmitBt.setVisibility(View.VISIBLE);
                mNextBt.setVisibility(View.GONE);
                mNextBt.setOnClickListener(null);
                mSubmitBt.setOnClickListener(new SubmitListener());
            } else {
                mSubmitBt.setVisibility(View.GONE);
                mNextBt.setVisibility(View.VISIBLE);
                mNextBt.setOnClickListener(null);
                mSubmitBt.setOnClickListener(null);

            }
        }
    }

    /**
     * Language-specific forms are used when the factory has them, otherwise the base forms. An
     * index at or past the end of the list leaves the screen unchanged. Any exception is logged
     * and swallowed, so a failure shows only as a step that does not update.
     */
    private void showCurrentForm() {
        try {
            DynamicForms df = PISDynamicFormsFactory.getInstance().get_langForms();
            if (df == null) {
                df = PISDynamicFormsFactory.getInstance().get_forms();
            }
            if (df != null) {
                Log.d("TEST", currentFormIndex + " FORMS:" + df.toString());
                if (df.getForms() != null) {
                    Log.d("TEST", currentFormIndex + " FORMS:" + df.getForms().size());
                    if (df.getForms().size() > currentFormIndex) {
                        this.bindHeader((FormRow) df.getForms().get(currentFormIndex));
                        this.populateFields((FormRow) df.getForms().get(currentFormIndex));
                        this.bindFooter((FormRow) df.getForms().get(currentFormIndex), (df.getForms().size() - 1));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PIS (intern)", TAG + ":" + e.getMessage());
        }
    }

    private IntentFilter buildIntentFilter() {
        IntentFilter filter = new IntentFilter("com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.FORMS_INTENT");
        filter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.DynamicForms.ACTION_NEXT_FORM_REQUEST");
        return filter;
    }

    /**
     * Returns null instead of a fragment when the factory is not initialized or has no forms, so
     * callers must check the result. The index travels in the arguments bundle, which is kept when
     * the fragment is recreated.
     */
    public static PISDynamicFormsMainFragment newInstance(int currentFormIndex) {
        PISDynamicFormsMainFragment fragment = null;
        if (PISDynamicFormsFactory.getInstance().is_initialized() && PISDynamicFormsFactory.getInstance().get_forms() != null) {
            fragment = new PISDynamicFormsMainFragment();
            Bundle args = new Bundle();
            args.putInt("current_form_index", currentFormIndex);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the first form (index 0) is shown.
        currentFormIndex = 0;
        if (getArguments() != null) {
            currentFormIndex = getArguments().getInt("current_form_index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.pis_dynamic_main_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume. Next-form broadcasts sent while the fragment
        // is paused are lost rather than queued.
        LocalBroadcastManager p = LocalBroadcastManager.getInstance(getActivity());
        p.unregisterReceiver(formReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager p = LocalBroadcastManager.getInstance(getActivity());
        p.registerReceiver(formReceiver, buildIntentFilter());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be looked up before the first form is bound, because the binders skip any
        // view that is still null.
        findViews();
        showCurrentForm();
        super.onViewCreated(view, savedInstanceState);
    }

    // Saves every field's value, then submits the forms
    class  SubmitListener implements Button.OnClickListener {

        @Override
        public void onClick(View v) {
            // When the step has no input views nothing happens, not even the factory submit. The
            // boolean each field's submit returns is not checked, so the factory submit runs even
            // when some values were invalid and not saved.
            if (PISDynamicFormsFactory.getInstance().is_initialized() && fieldEditTexts != null && fieldEditTexts.size() > 0 ) {
                for (Object o : fieldEditTexts){
                    if (o instanceof PISFieldEditText) {
                        ((PISFieldEditText) o).submit();
                    }
                }
                PISDynamicFormsFactory.getInstance().submit();
            }
        }
    }
}
