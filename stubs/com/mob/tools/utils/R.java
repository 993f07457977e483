// Stands in for MobTools (com.mob.tools, helper library of the sign-in and sharing service, not to
// be had): R.toWordText, which cuts a text to a number of characters.
package com.mob.tools.utils;

public class R {

    /** the text cut to at most count characters */
    public static String toWordText(String text, int count) {
        return text.length() > count ? text.substring(0, count) : text;
    }
}
