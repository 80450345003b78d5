/*
 * Maps rows of the BRANDS table to brands that can be searched by name. Its getters turn null
 * columns into empty strings and store them back. getLogo turns the stored logo name into a local
 * picture path, and keywordsContainsStrings matches search text against the name.
 */
package com.renvotia.palexpo.models.congress;

import android.util.Log;

import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.MyModel;

import java.io.File;

import se.emilsjolander.sprinkles.QueryResult;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("BRANDS")
public class Brand extends MyModel implements SearchableObject {

    private static final String TAG = Brand.class.getSimpleName();
    @Column("ID_BRAND") @Key
    public int id;
    @Column("NAME_BRAND")
    public String name;
    @Column("ADRESS_BRAND")
    public String adress;
    @Column("EMAIL_BRAND")
    public String email;
    @Column("URL_BRAND")
    public String url;
    @Column("PHONE_BRAND")
    public String phone;
    @Column("LOGO_BRAND")
    private String logo;


    public String getName() {
        if (name == null) {
            this.name = "";
        }
        return this.name;
    }

    public String getAdress() {
        if (this.adress == null) {
            this.adress = "";
        }
        return this.adress;
    }

    public String getEmail() {
        if (this.email == null) {
            this.email = "";
        }
        return this.email;
    }

    public String getUrl() {
        if (this.url == null) {
            this.url = "";
        }
        return this.url;
    }

    public String getPhone() {
        if (this.phone == null) {
            this.phone = "";
        }
        return this.phone;
    }

    /**
     * Returns the path that MyApplication builds in the pictures folder only when a regular file
     * exists there, and an empty string otherwise. An empty or null logo also gives an empty
     * string and sets the field to it.
     */
    public String getLogo() {
        String lPathPicture;
        if (this.logo != null && this.logo.length() != 0) {
            lPathPicture = MyApplication.getResourcesPathForRenvoTiaSDK(this.logo, "pictures");
            File lLocalFile = new File(lPathPicture);
            // only return the path if the picture exists locally
            if (!lLocalFile.exists() || !lLocalFile.isFile()) {
                lPathPicture = "";
            }
        } else {
            this.logo = "";
            lPathPicture = this.logo;
        }
        return lPathPicture;
    }
    /**
     * Returns the stored logo name without building a path or checking the disk.
     */
    public String getRawLogo() {
        if (this.logo == null) {
            this.logo = "";
        }
        return logo;
    }

    public static <T extends QueryResult> Brand oneById(int id) {
        return (Brand)MyModel.oneById(Brand.class, id);
    }

    @Override
    public boolean containsString(String aString) {
        return false;
    }

    @Override
    public boolean categoriesContainString(String aString, boolean isPaidSession) {
        return false;
    }

    /**
     * A case-insensitive substring match on the name; for example, "tool" matches "Blue Tools".
     * isPaidSession is not used. A null aString throws inside the try, is logged and gives false.
     */
    @Override
    public boolean keywordsContainsStrings(String aString, boolean isPaidSession) {
        boolean lRes = false;
        try {
            String lStringToSearch = aString.toLowerCase();
            String lEventName = this.getName().toLowerCase();
            if (lEventName.contains(lStringToSearch)) {
                lRes = true;
            }
        }catch(Exception e){
            Log.e("SPRINKLES","Brand :"+e.getMessage());
        }

        return lRes;
    }

    /**
     * Returns the raw field, which stays null until getName has replaced a null name.
     */
    @Override
    public String toString(){
        return this.name;
    }

}
