/*
 * The sender and the receiver of a template-opening intent both read these constants, so a key
 * changes in one place. CategoryTest checks TEMPLATE_ID and PREVIEW_URL on the intent that a card
 * tap starts.
 */
package com.ixritec.vidbits.myclasses;

/**
 * Intent extra keys shared by the screens that open a template. PreviewVideoTemplate downloads the
 * archive sent under PREVIEW_URL.
 */
public class IntentExtras {

    public static final String TEMPLATE_DIR = "template_dir";
    public static final String TEMPLATE_NAME = "template_name";
    public static final String TEMPLATE_ID = "template_id";
    public static final String TEMPLATE_TYPE = "template_type";
    public static final String CATEGORY = "template_category";
    public static final String PREVIEW_URL = "preview_url";

    public static final String KEY_IS_PREMIUM = "is_premium";

    // Request code of the one-by-one image pick started from the editor's photo strip.
    public static final int requestCode = 1001;
}
