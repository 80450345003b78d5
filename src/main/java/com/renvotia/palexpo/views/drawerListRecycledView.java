/*
 * Declares an empty public class with no fields or methods.
 */
package com.renvotia.palexpo.views;

public class drawerListRecycledView {}
