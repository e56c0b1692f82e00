package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's LibsChecker (the library is not served): the stand-in player needs no
 * native libraries, so they are always ready.
 */
public class LibsChecker {

    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
