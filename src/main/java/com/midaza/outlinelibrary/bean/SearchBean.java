/*
 * Carries search parameters: a building id string, a keyword and a list of type strings, each
 * stored and returned exactly as given.
 */
package com.midaza.outlinelibrary.bean;

import java.util.ArrayList;
import java.util.List;

public class SearchBean {

    private String bdId;
    private String keyword;
    private ArrayList<String> types;

    public String getBdId() {
        return bdId;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns the stored ArrayList typed as List, while setTypes still requires an ArrayList; the
     * value is null until setTypes runs.
     */
    public List<String> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<String> types) {
        this.types = types;
    }
}
