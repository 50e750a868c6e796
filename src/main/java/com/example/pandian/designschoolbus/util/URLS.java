/*
 * Keeps three server base addresses, each ending in a slash, in public non-final static fields, so
 * any reassignment is seen program-wide.
 */
package com.example.pandian.designschoolbus.util;

public class URLS {

    public static String OLd_Baseurl = "http://legacy-host.example/url/";

    public static String Baseurl = "http://www.app-server.example/web_url/";
    public static String ll_Baseurl = "http://alt-host.example/url/";


}
