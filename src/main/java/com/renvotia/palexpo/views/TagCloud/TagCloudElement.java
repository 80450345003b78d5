package com.renvotia.palexpo.views.TagCloud;

/**
 * Interface that represents that object is displayable on a tag cloud. That is, the object must display its name/tag.
 */
public interface TagCloudElement {
    /**
     * The text shown for this element as one tag in the cloud.
     */
    public String getTagName();
}
