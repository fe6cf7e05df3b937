/*
 * A keyword POI search by the bdId passed in; the result arrives through a CallBack.
 */
package com.midaza.gl.data;

import com.midaza.gl.model.Feature;

import java.util.List;

public interface IPoiSearcher {
    void searchPoi(String bdId, String keyword, CallBack<List<Feature>> callback);

    void cancel();
}
