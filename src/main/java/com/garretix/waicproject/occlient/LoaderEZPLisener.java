/*
 * Callback contract that reports success with an id, or failure without details.
 */
package com.garretix.waicproject.occlient;

public interface LoaderEZPLisener {
    void onSucess(String id);
    void fail();
}
