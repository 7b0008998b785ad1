/*
 * Holds one category entry of a JSON reply, taking its name from "category" and its templates from
 * "template_list"; Gson leaves either field null when its key is absent.
 */
package com.ixritec.vidbits.network.response;

import com.ixritec.vidbits.model.Template;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TemplateCategory {

    @SerializedName("category")
    public String category;

    public String getCategory() {
        return category;
    }

    @SerializedName("template_list")
    public ArrayList<Template> templateList;

    public ArrayList<Template> getTemplateList() {
        return templateList;
    }

}
