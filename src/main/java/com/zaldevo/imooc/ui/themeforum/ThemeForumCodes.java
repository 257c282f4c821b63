/*
 * Groups four public static int constants for the theme forum package under one class.
 */
package com.zaldevo.imooc.ui.themeforum;

public class ThemeForumCodes {

    public static final int NO_ID = -1;

    public static final int NO_SELECTION = -2;

    public static final int ITEM_TYPE_FIRST = 12;

    public static final int ITEM_TYPE_SECOND = 11;

}
