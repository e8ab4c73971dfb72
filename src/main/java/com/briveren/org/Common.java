/*
 * Holds string constants; MActivity loads A_URL_H5_ADDRESS as its default page.
 */
package com.briveren.org;

public class Common {
    public static final String A_URL_H5_ADDRESS = "https://www.sample-app.example/#/?isAndriod=true";

    public static final String APK_DISPLAY_CONFIG = "";


    public static final String dsfa = "";
}
