/*
 * Lists the directions a link may be walked in; TWOWAY is the only one.
 */
package com.midaza.route.model.graph;

/**
 * Which way a link may be walked.
 */
public enum LinkType {
    TWOWAY
}
