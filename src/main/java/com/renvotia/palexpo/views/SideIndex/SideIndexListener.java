package com.renvotia.palexpo.views.SideIndex;

/**
 * Told the first row of the letter touched on a side index.
 */
public interface SideIndexListener {
    void selectSection(int position);
}
