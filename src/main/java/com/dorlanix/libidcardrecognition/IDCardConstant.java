/*
 * String result codes passed as the first argument of IDCardCallBack.onIDCardResult, either set by
 * this page or forwarded from the scan page.
 */
package com.dorlanix.libidcardrecognition;

/**
 * Result codes are strings.
 */
public class IDCardConstant {
    public static final String SUCCESS = "0";
    public static final String FACE_FAIL = "1";
    public static final String GRANT_FAIL = "2";
    public static final String CANCEL = "3";
    public static final String REJECT = "4";
}
