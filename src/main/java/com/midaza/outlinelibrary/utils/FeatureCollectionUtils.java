/*
 * Declares an empty utility class with no fields or methods.
 */
package com.midaza.outlinelibrary.utils;

public class  FeatureCollectionUtils{
}
