package com.renvotia.palexpo.models.congress;

import android.util.Log;

import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.MyModel;
import com.renvotia.palexpo.models.MyQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.QueryResult;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/**
 * The checked flag, categories, exhibitors and brand are kept in memory only and are not columns.
 */
@Table("PRODUCTS")
public class Product extends MyModel implements SearchableObject {
    private static final String TAG = Product.class.getSimpleName();

    /**
     * Product's Id
     */
    @Column("ID_PRODUCT")
    @Key
    public int id;

    /**
     * Picture name, resolved inside the resources picture folder
     */
    @Column("PICTURE_PRODUCT")
    public String picture;

    /**
     * Name of the product
     */
    @Column("NAME_PRODUCT")
    public String name;

    /**
     * If product has been checked or not
     */
    private boolean checked;

    /**
     * Title of the product
     */
    @Column("TITLE_PRODUCT")
    public String title;

    /**
     * Full description of the product
     */
    @Column("DESCRIPTION_PRODUCT")
    public String description;

    /**
     * URL of the product
     */
    @Column("URL_PRODUCT")
    private String url;

    @Column("TYPE")
    public String type;

    /**
     * List of Categories associated to this product.
     */
    private List<Category> categories;

    /**
     * List of Categories associated to this product but which are visible
     */
    private List<Category> visibleCategories;
    /**
     * List of Categories associated to this product but which are Payant
     */
    private List<Category> paidCategories;
    /**
     * List of Exhibitors related to this Product.
     */
    private List<Exhibitor> exhibitors;

    /**
     * Id of the Brand which is referenced to this product
     */
    @Column("ID_BRAND")
    public int idBrand;

    /**
     * Brand which is related to this product.
     */
    private Brand brand;

    /**
     * Maps a position to the category shown there
     */
    private Map<Integer, Category> positionsCategory;

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public String getUrl() {
        if (url == null) {
            url = "";
        }
        return url;
    }

    /**
     * Return the brand referenced by idBrand, or null if it doesn't exist
     * or has no name.
     */
    public Brand getBrand() {
        // A brand with a null or blank name is treated as absent. That leaves the field null, so
        // the lookup runs again on every call.
        if (brand == null) {
            brand = Congress.getInstance().getBrandById(idBrand);
            if (brand != null) {
                if (brand.getName() == null) {
                    brand = null;
                } else if (brand.getName().trim().length() == 0) {
                    brand = null;
                }
            }
        }
        return brand;
    }

    /**
     * Find the related exhibitors of this Product.
     *
     * @return List of exhibitors
     */
    public List<Exhibitor> getRelatedExhibitors() {
        // The list is built once and cached. Later changes to the link table are not picked up by
        // this instance.
        if (exhibitors == null) {
            exhibitors = new ArrayList<>();

            // Only ID_EXPOSANT is selected, so each row carries just the exhibitor id. The product
            // id is placed inside the SQL text.
            CursorList<ExhibitorObject> exhibitorsObjects = MyQuery.many(ExhibitorObject.class,
                    "SELECT ID_EXPOSANT FROM EXPOSANTS_OBJECTS WHERE TYPE_OBJECT = 'PRODUCTS' AND " +
                            "ID_OBJECT ='" + id + "'", new Object[0]
            ).get();

            Iterator<ExhibitorObject> objectIterator = exhibitorsObjects.iterator();
            while (objectIterator.hasNext()) {
                ExhibitorObject tmp = objectIterator.next();
                if (tmp != null) {
                    exhibitors.add(Congress.getInstance().getExhibitorById(tmp.id));
                }
            }
            exhibitorsObjects.close();

            if (exhibitors.size() > 0) {
                // Exhibitors are ordered by name, ignoring case, for display.
                Collections.sort(exhibitors, new Comparator<Exhibitor>() {
                    @Override
                    public int compare(Exhibitor lhs, Exhibitor rhs) {
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
            }
        }

        return exhibitors;
    }

    /**
     * Check if the token string is included in one of product's elements like name, title, desc
     *
     * @param token string to look for;
     * @return true if token has been found, false otherwise
     */
    @Override
    public boolean containsString(String token) {
        // A null token or any failure inside the lookups is logged and reported as no match.
        boolean ret = false;
        try {
            String low = token.toLowerCase();
            // The token is lowercased once and compared with lowercased fields. Checks stop at the
            // first hit, with plain fields checked before categories. Keywords never match for
            // products.
            ret = ((getName().toLowerCase().contains(low)) ||
                    (getDescription().toLowerCase().contains(low))
                    || getTitle().toLowerCase().contains(low) ||
                    categoriesContainString(low, false) ||
                    keywordsContainsStrings(low, false));
        } catch (Exception e) {
            Log.e("SPRINKLES", "Product raw:" + e.getMessage());
        }
        return ret;
    }

    /**
     * Check if the token string is included in the name of one of product's categories
     *
     * @param token string to look for;
     * @return true if token has been found, false otherwise
     */
    @Override
    public boolean categoriesContainString(String token, boolean checkJustOnPaid) {
        boolean ret = false;
        try {
            // getCategories sorts the list in place. The loop stops at the first category whose
            // name contains the token.
            List<Category> categories = checkJustOnPaid ? getPaidCategories() : getCategories();
            if (categories != null) {
                Iterator<Category> iter = categories.iterator();
                while (iter.hasNext()) {
                    Category tmp = iter.next();
                    ret = (tmp.getName().toLowerCase().contains(token.toLowerCase()));
                    if (ret == true) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SPRINKLES", "Product category:" + e.getMessage());
        }
        return ret;
    }

    @Override
    public boolean keywordsContainsStrings(String low, boolean checkJustOnPaid) {
        // Products have no keywords, so this always reports no match, whatever the flag.
        return false;
    }

    /**
     * Set the current product is being checked or not
     *
     * @param checked
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Check if a current product has been checked or not.
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Return the category which depends on the given position
     *
     * @param position position of the category
     * @return Category if it could be found at this position, null otherwise.
     */
    public Category getCategory(int position) {
        // Loading categories does not fill positionsCategory. clearPositionsCategory must run
        // first, otherwise the map is null and this call throws.
        if (categories == null) {
            categories = getCategories();
        }
        return positionsCategory.get(position);
    }

    public String getCategoryName(int position) {
        if (categories == null) {
            categories = getCategories();
        }
        Category cat = positionsCategory.get(position);
        // An unmapped position yields an empty string rather than null.
        return (cat != null) ? cat.getName() : "";
    }

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public String getDescription() {
        if (description == null) {
            description = "";
        }
        return description;
    }

    public String getPicture() {
        String path;
        // Returns "" for a null or blank name, or when the file is not on disk. Null and blank
        // names are also stored back as "".
        if (picture == null) {
            picture = "";
            path = picture;
        } else if (picture.trim().length() == 0 || picture.isEmpty()) {
            picture = "";
            path = picture;
        } else {
            // The name is resolved under the "pictures" resource folder, and the file is checked
            // on every call, so a file that appears later is found.
            String tmpPath = MyApplication.getResourcesPathForRenvoTiaSDK(picture, "pictures");
            File file = new File(tmpPath);
            if (file.exists() && file.isFile()) {
                path = tmpPath;
            } else {
                path = "";
            }
        }
        return path;
    }

    /**
     * Returns the stored name with no path resolution or existence check.
     */
    public String getRawPicture() {
        if (picture == null) {
            picture = "";
        }
        return picture;
    }

    public static <T extends QueryResult> Product oneById(int id) {
        return (Product) MyModel.oneById(Product.class, id);
    }

    /**
     * Return the sorted categories which are related to this product.
     */
    public List<Category> getCategories() {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        // Sorts the stored list in place on every call and returns it directly, so changes by
        // callers affect this product.
        Collections.sort(categories);
        return categories;
    }

    public void clearPositionsCategory() {
        // This is the only place the position map is created. It also drops earlier positions
        // before they are filled again.
        positionsCategory = new HashMap<>();
    }

    public void setPositionCategory(int position, Category cat) {
        positionsCategory.put(position, cat);
    }

    /**
     * Add a category to the current Product.
     * @param category
     */
    public void addCategory(Category category) {
        // Visibility and paid flags are read when the category is added, so later flag changes do
        // not move it between lists. Duplicates are not filtered.
        if (categories == null) {
            categories = new ArrayList<>();
        }
        categories.add(category);
        if (category.isVisible == true) {
            if (visibleCategories == null) {
                visibleCategories = new ArrayList<>();
            }
            visibleCategories.add(category);
        }
        if (category.hasPaid == true) {
            if (paidCategories == null) {
                paidCategories = new ArrayList<>();
            }
            paidCategories.add(category);
        }

    }

    @Override
    public String toString() {
        // Uses the field directly, so this returns null when no name was loaded.
        return name;
    }

    /**
     * Retrieve just the visible categories.
     * @return an empty list in case of a call of method {@link #addCategory(Category)} has never been done.
     */
    public List<Category> getVisibleCategories() {
        if (visibleCategories == null) {
            visibleCategories = new ArrayList<>();
        }
        return visibleCategories;
    }

    /**
     * Retrieve just the paid categories.
     * @return an empty list in case of a call of method {@link #addCategory(Category)} has never been done.
     */
    public List<Category> getPaidCategories() {
        if (paidCategories == null) {
            paidCategories = new ArrayList<>();
        }
        return paidCategories;
    }

}
