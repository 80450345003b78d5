/*
 * Abstract keyword model for tag clouds; each tag's label comes from the subclass's name.
 */
package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;
import com.renvotia.palexpo.views.TagCloud.TagCloudElement;

public abstract class Keyword extends MyModel implements TagCloudElement {

    /**
     * Shown subclasses return an empty string for a null name.
     */
    @Override
    public String getTagName() {
        return getName();
    }

    public abstract boolean isVisible();

    public abstract boolean hasPaid();

    public abstract String getName();
}
