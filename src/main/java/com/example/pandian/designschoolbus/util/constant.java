/*
 * Holds one public non-final static integer, starting at 1, that any code may reassign.
 */
package com.example.pandian.designschoolbus.util;

public class constant {

    public static int z_msg_sent = 1;
}
