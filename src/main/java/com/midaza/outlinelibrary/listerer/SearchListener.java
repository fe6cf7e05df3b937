/*
 * Search outcome callback: a JSON string on success or a message on error.
 */
package com.midaza.outlinelibrary.listerer;

public interface SearchListener {
    void sucess(String jsonString);

    void error(String msg);

}
