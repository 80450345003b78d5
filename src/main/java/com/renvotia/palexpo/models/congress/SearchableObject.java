/*
 * Text-search contract; Product's implementation, with the flag true, checks only paid categories.
 */
package com.renvotia.palexpo.models.congress;

public interface SearchableObject {
    public boolean containsString(String token);

    public boolean categoriesContainString(String token,boolean checkJustOnPaid);

    public boolean keywordsContainsStrings(String low, boolean checkJustOnPaid);
}
