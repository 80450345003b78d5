/*
 * Maps rows of the CATEGORIES table to categories that can be sorted by name and shown in a tag
 * cloud.
 */
package com.renvotia.palexpo.models.congress;

import com.renvotia.palexpo.models.MyModel;
import com.renvotia.palexpo.views.TagCloud.TagCloudElement;

import java.text.Normalizer;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("CATEGORIES")
public class Category extends MyModel implements Comparable<Category>,TagCloudElement {
    private final static String TAG = Category.class.getSimpleName();

    @Column("ID_CAT") @Key
    public int id;
    @Column("CATEG")
    private String name;
    @Column("DESC")
    private String description;
    @Column("VISIBLE_CAT")
    public boolean isVisible;
    @Column("ID_PARENT")
    public int parentId;
    @Column("PAYANT_CAT")
    public boolean hasPaid;
    @Column("NB_EXP")
    public int nbExhibitors;

    /**
     * A category whose parent id is 0 counts as top level.
     */
    public boolean isTopLevel() {
        return parentId == 0;
    }
    /**
     * Stores the name back in NFD form, which splits each accented letter into a base letter plus
     * a combining mark (é becomes e and an accent), so later calls return the same text.
     */
    public String getName() {
        if (name == null || name.length() == 0) {
            name = "";
        }
        name = Normalizer.normalize(name,Normalizer.Form.NFD);
        return name;
    }
    public String getDescription() {
        if (description == null || description.length() == 0) {
            description = "";
        }
        description = Normalizer.normalize(description,Normalizer.Form.NFD);
        return description;
    }

    /**
     * Compares the NFD names ignoring case, so sorting is alphabetical whatever the letter case.
     */
    @Override
    public int compareTo(Category another) {
        return this.getName().compareToIgnoreCase(another.getName());
    }

    @Override
    public String toString(){
        return this.name;
    }

    @Override
    public String getTagName() {
        return getName();
    }

    /**
     * The NB_EXP value picks the kind: 0 session, 1 exhibitor, 2 product; any other value matches
     * none of these.
     */
    public boolean isSessionCategory() {
        return this.nbExhibitors == 0;
    }
    public boolean isExhibitorCategory() {
        return this.nbExhibitors == 1;
    }
    public boolean isProductCategory() {
        return this.nbExhibitors == 2;
    }

}
