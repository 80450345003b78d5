/*
 * Lays out a list of tag names beside a title, keeping the first line within a fixed width and
 * revealing the rest on demand. init inflates the layout, reads the title and tag type attributes
 * and computes the usable line width once. setTags then clears both containers and calls
 * showFirstLine, which adds tags while they fit and appends a 'more' link when one does not.
 * Clicking that link runs showMoreTags, which resumes at mNumberTagsInFirstLine and fills the
 * second container with rows from createAndAddTagsLine before expanding it. In edit mode the
 * constructors skip init, leaving the child views unset.
 */
package com.renvotia.palexpo.views.TagCloud;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotia.palexpo.R;
import com.renvotia.palexpo.utils.Utils;
import com.renvotia.palexpo.views.FontTextView;

import java.util.List;

/**
 * Tag Cloud displays the tags. The first line of tags is limited to the width of the device screen.
 * If the tags don't all fit, a 'show more' option is shown.
 * That 'show more' option adds new rows of tags in the view, each limited to the screen width,
 * with the tags separated by '/'.
 */
public class TagCloud extends LinearLayout {

    private TextView  mTagsTitle;
    /**
     * Width available to tags on each line, computed once in init and reused for the first line
     * and every extra row.
     */
    private int       mTagsLineWidth;
    private TextView  mMoreTagsView;
    private LinearLayout    mTagsFirstLine, mTagsSecondLine;
    private List<? extends TagCloudElement> mTags;
    /**
     * Number of tags placed by showFirstLine; showMoreTags starts from this index so no tag is
     * shown twice or skipped.
     */
    private int mNumberTagsInFirstLine;
    private int mTagType;
    private static final int TYPE_EXHIBITOR = 0;
    private static final int TYPE_SESSION   = 1;

    public TagCloud(Context context) {
        super(context);
        // In the layout editor init is skipped, so no child views or attributes are loaded.
        if (isInEditMode()) {
            return;
        }
        init(null, 0);
    }

    public TagCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        init(attrs, 0);
    }

    public TagCloud(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
        init(attrs, defStyle);
    }

    public void init(AttributeSet attrs, int defSytleAttr) {
        inflate(getContext(), R.layout.view_tag_cloud, this);
        mTagsFirstLine = (LinearLayout) findViewById(R.id.tag_cloud_wrapper_first_line);
        mTagsSecondLine = (LinearLayout) findViewById(R.id.tag_cloud_wrapper_second_line);
        mTagsTitle = (TextView) findViewById(R.id.tag_cloud_title);

        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TagCloud, defSytleAttr, 0);
        try {
            // Attribute indexes in R.styleable.TagCloud: 0 = title, 1 = tag type
            mTagType = typedArray.getInt(1, TYPE_EXHIBITOR);
            String title = typedArray.getString(0);
            mTagsTitle.setText(title);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }

        // Computed after the title text is set and never updated afterwards, so later changes to
        // the title or screen do not affect it.
        mTagsLineWidth = getTagsLineWidth();
    }

    public void setTags(List<? extends TagCloudElement> tags) {
        // An empty list only hides the view; the previous tags and child views are kept. The list
        // must not be null.
        if (tags.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            mTags = tags;
            setVisibility(View.VISIBLE);
            // Both containers are cleared so a new list replaces the old one, including rows added
            // by an earlier showMoreTags.
            mTagsFirstLine.removeAllViews();
            mTagsSecondLine.removeAllViews();
            showFirstLine();
        }
    }

    private int getTagsLineWidth() {
        int screenWidth = Utils.getWidthScreen(getContext().getResources());

        int titleWidth = Utils.getRealWidthOfView(mTagsTitle);
        int margins = mTagsTitle.getPaddingRight() +
                findViewById(R.id.tag_cloud_wrapper).getPaddingLeft() +
                findViewById(R.id.tag_cloud_wrapper).getPaddingRight();

        // Example: a 1080 px screen, a 300 px title and paddings of 16, 24 and 24 px leave 716 px
        // for tags.
        return screenWidth - titleWidth - margins;
    }

    private void showFirstLine() {
        // A new link is built on each call and measured for every non-last tag, so the reserved
        // space matches its current text.
        mMoreTagsView = constructMoreTagsView();

        int availableSpace = mTagsLineWidth;
        LinearLayout.LayoutParams layoutParamsMore = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams layoutParamsSeparator = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

        mNumberTagsInFirstLine = 0;
        // The loop stops once availableSpace drops to zero or below, so the first tag that
        // overflows ends the line. Example with 716 px, a 30 px separator and a 100 px link: tags
        // of 200 and 250 px leave 386 and then 6 px and are shown; a 150 px third tag drives it
        // negative and brings in the link. Each non-last tag subtracts the separator and the link
        // width again.
        for (int indexTag = 0; indexTag < mTags.size() && availableSpace > 0; indexTag++) {


            LinearLayout.LayoutParams layoutParamsTag = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            TagCloudElement tag = mTags.get(indexTag);
            // The last tag reserves no separator or link space, so when every tag fits the else
            // branch never runs and no link is added.
            boolean isLastTag = (indexTag == mTags.size() - 1);

            // Construct graphic elements
            TextView tagView = constructTagView(tag);
            TextView separatorView = constructTagSeparatorView(isLastTag);

            // Get sizes of tags
            int tagWidth = Utils.getRealWidthOfView(tagView);

            // Get the remaining tag extra space
            int extrasWidth = getSpaceExtras(separatorView, isLastTag, mMoreTagsView);
            availableSpace = availableSpace - tagWidth - extrasWidth;

            // Display if can fit into available space
            if (availableSpace > 0) {
                mTagsFirstLine.addView(tagView, layoutParamsTag);

                if (!isLastTag) {
                    mTagsFirstLine.addView(separatorView, layoutParamsSeparator);
                }
                mNumberTagsInFirstLine++;

            } else {
                // If the first tag has a long title, display a cutoff view of it
                if (indexTag == 0) {
                    if (extrasWidth > 0) {
                        // A first tag wider than the line is still shown, narrowed to leave room
                        // for its separator and the link, and cut by the end ellipsis set in
                        // constructTagView; as the only tag its extras are zero and its width
                        // stays WRAP_CONTENT.
                        layoutParamsTag.width = mTagsLineWidth - extrasWidth;
                    }

                    mTagsFirstLine.addView(tagView, layoutParamsTag);

                    if (!isLastTag) {
                        mTagsFirstLine.addView(separatorView, layoutParamsSeparator);
                    }
                    mNumberTagsInFirstLine++;
                }

                // With a single tag there is nothing more to reveal, so the link is left out.
                if (mTags.size() > 1) {
                    mTagsFirstLine.addView(mMoreTagsView, layoutParamsMore);
                }
            }
        }
    }

    private void showMoreTags() {
        // The hidden link cannot be clicked again until setTags rebuilds it, so the extra rows are
        // built once per list; the container stays invisible while rows are added and is then
        // handed to Utils.expand.
        mMoreTagsView.setVisibility(View.GONE);
        mTagsSecondLine.setVisibility(View.INVISIBLE);

        int indexTag = mNumberTagsInFirstLine;
        // Terminates because each createAndAddTagsLine call places at least one tag whenever the
        // start index is in range.
        while (indexTag < mTags.size()) {
            indexTag = createAndAddTagsLine(indexTag);
        }

        Utils.expand(mTagsSecondLine, 200);
    }


    private int createAndAddTagsLine(int startIndex) {

        // Create a container line for tags view
        int index = startIndex;
        // Each row is its own horizontal LinearLayout with small bottom padding, added to the
        // second container at full width.
        LinearLayout tagsLineView = new LinearLayout(getContext());
        tagsLineView.setOrientation(LinearLayout.HORIZONTAL);
        tagsLineView.setPadding(
                0,
                0,
                0,
                (int)getContext().getResources().getDimension(R.dimen.detail_padding_small));
        mTagsSecondLine.addView(
                tagsLineView,
                new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

        // Create every tag view
        int availableSpace = mTagsLineWidth;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Example with 716 px and a 30 px separator: tags of 300, 300 and 300 px leave 386 and 56
        // px for the first two; the third drives the space negative, so its index is returned and
        // it starts the next row. Every tag but the list's last reserves a separator width.
        while (index < mTags.size() && availableSpace > 0) {

            //Retrieve tag and create view
            TagCloudElement tag = mTags.get(index);
            boolean isLastTag = (index == mTags.size() - 1);

            TextView tagView = constructTagView(tag);
            TextView separatorView = constructTagSeparatorView(false);

            // Get size of tag and get available space for the tag view in the current line
            int tagWidth = Utils.getRealWidthOfView(tagView);
            // No link is passed, so only the separator width is reserved here.
            int extrasWidth = getSpaceExtras(separatorView, isLastTag, null);
            availableSpace = availableSpace - tagWidth - extrasWidth;

            // Add view
            if (availableSpace > 0) {
                // The separator goes before each tag except the line's first, including before
                // the last tag.
                if (index > startIndex) {
                    tagsLineView.addView(separatorView, layoutParams);
                }
                tagsLineView.addView(tagView, layoutParams);
                index++;

            } else {
                // If the first tag of the line doesn't fit, add it anyway
                if (index == startIndex) {
                    tagsLineView.addView(tagView, layoutParams);
                    index++;
                }
            }
        }

        return index;
    }

    /**
     * Get the extra space taken by the separator and, if given, the 'show more' view.
     */
    private int getSpaceExtras(TextView separatorView, boolean isLastTag, TextView moreTagsView) {
        int spaceExtras;
        spaceExtras = 0;
        // The separator is null for the last tag in showFirstLine, so it is only measured when
        // isLastTag is false.
        if (!isLastTag) {
            spaceExtras = Utils.getRealWidthOfView(separatorView);

            if (moreTagsView != null) {
                spaceExtras += Utils.getRealWidthOfView(moreTagsView);
            }
        }
        return spaceExtras;
    }

    private TextView constructMoreTagsView() {
        TextView tagView = new FontTextView(getContext(), FontTextView.tfBentonSansBook);
        tagView.setTextColor(getContext().getResources().getColor(R.color.text_color_dark));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tagView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tagView.setText(getContext().getString(R.string.detail_tags_more));
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagView.setSingleLine(true);

        // This click handler is the only caller of showMoreTags.
        tagView.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMoreTags();
                            }
                        }
        );
        return tagView;
    }

    private TextView constructTagView(TagCloudElement tag) {

        TextView tagView = new FontTextView(getContext(), FontTextView.tfBentonSansBold);
        tagView.setTextColor(getContext().getResources().getColor(R.color.text_color_dark));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tagView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tagView.setText(tag.getTagName());
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagView.setSingleLine(true);
        // Single line with end ellipsis, so a tag narrowed in showFirstLine is cut with an
        // ellipsis instead of wrapping.
        tagView.setEllipsize(TextUtils.TruncateAt.END);

        // Listener
        tagView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
        return tagView;
    }

    private TextView constructTagSeparatorView(boolean isLastTag) {

        TextView separator = null;
        // Returns null for the last tag; callers then neither measure nor add it.
        if (!isLastTag) {
            separator = new FontTextView(getContext(), FontTextView.tfBentonSansBook);
            separator.setTextColor(getContext().getResources().getColor(R.color.text_color_dark));
            separator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            separator.setGravity(Gravity.CENTER_VERTICAL);
            separator.setText(" / ");
        }

        return separator;
    }
}
