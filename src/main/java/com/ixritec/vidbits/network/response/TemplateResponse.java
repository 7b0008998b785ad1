/*
 * Gson target for a JSON reply whose "msg" array is read straight into a list of templates, which
 * the getter returns as is.
 */
package com.ixritec.vidbits.network.response;

import com.ixritec.vidbits.model.Template;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TemplateResponse {
    @SerializedName("msg")
    public ArrayList<Template> templates;

    public ArrayList<Template> getTemplates() {
        return templates;
    }
}
