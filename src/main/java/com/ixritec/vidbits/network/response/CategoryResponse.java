/*
 * Gson target for a JSON reply whose "msg" array holds template categories.
 */
package com.ixritec.vidbits.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryResponse {

    @SerializedName("msg")
    public ArrayList<TemplateCategory> categories;
}
