/*
 * Checks how MapEngine loads and resolves styles, under Robolectric with a plain Application.
 * start reads the default style from the assets. A layer lookup uses a feature's categoryid to
 * pick a style laid over that layer's default. A load that fails keeps the style already under the
 * name. Each test calls start itself, so none depends on another test running first.
 */
package com.midaza.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.midaza.gl.model.Feature;
import com.midaza.gl.style.Style;
import com.midaza.gl.style.StyleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapEngineStyleTest {

  /**
   * categoryid is the property the style lookup keys on; display is the text that label styles
   * read.
   */
  private static Feature feature(String categoryId) {
    Feature feature = new Feature();
    feature.getProperties().put("categoryid", categoryId);
    feature.getProperties().put("display", "Coffee Bar");
    return feature;
  }

  /** G1: start loads the asset style.json as the default style. */
  @Test
  public void startLoadsTheAssetStyle() {
    MapEngine.start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
    Style style = MapEngine.getStyleManager(MapEngine.DEFAULT_STYLE_NAME);
    assertNotNull(style);
    assertEquals(Color.parseColor("#F2F3F5"), style.getBackgroundColor());
    // A null feature asks for the layer's own style, without a category.
    StyleData.PolygonStyleData frame = style.getPolygonStyle("frame", null);
    assertTrue(frame.enableOutLine);
    assertEquals(2f, frame.outLineWidth, 0);
    StyleData.IconStyleData line = style.getIconStyle("line2");
    assertEquals("route/line_green.png", line.name);
    assertEquals(1.2f, line.offsetX, 1e-6);
  }

  /** An area's style is picked by its categoryid and laid over the default; unknown ids get the default. */
  @Test
  public void styleResolvesByProperty() {
    MapEngine.start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
    Style style = MapEngine.getStyleManager(MapEngine.DEFAULT_STYLE_NAME);

    StyleData.PolygonStyleData food = style.getPolygonStyle("area", feature("11000000"));
    assertEquals(Color.parseColor("#FFE3C2"), food.fillColor);
    assertEquals(1f, food.height, 0);
    assertTrue(food.enableOutLine);
    // An unknown category falls back to the area layer's default fill.
    StyleData.PolygonStyleData other = style.getPolygonStyle("area", feature("99"));
    assertEquals(Color.parseColor("#E4E8EE"), other.fillColor);

    // Category 24000000 hides its area label. Category 13000000 shows it and reads the text from
    // the display property.
    assertFalse(style.getTextStyle("areaText", feature("24000000")).visible);
    StyleData.TextStyleData label = style.getTextStyle("areaText", feature("13000000"));
    assertTrue(label.visible);
    assertEquals("display", label.displayKey);

    StyleData.TextStyleData elevator = style.getTextStyle("facility", feature("23063000"));
    assertTrue(elevator.isValid());
    assertEquals("icons/elevator.png", elevator.logoField);
    // The facility layer's default is hidden, so a facility with an unknown category gets no
    // label.
    assertFalse(style.getTextStyle("facility", feature("1")).visible);
  }

  /** A style file that cannot be read leaves the earlier style under that name. */
  @Test
  public void missingStyleKeepsTheEarlierOne() {
    MapEngine.start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
    Style before = MapEngine.getStyleManager(MapEngine.DEFAULT_STYLE_NAME);
    // Loading a file that does not exist must leave the default style object unchanged.
    MapEngine.loadStyle(RuntimeEnvironment.getApplication(), MapEngine.DEFAULT_STYLE_NAME, "no-such-style.json");
    assertEquals(before, MapEngine.getStyleManager(MapEngine.DEFAULT_STYLE_NAME));
    // A name that was never loaded gives null rather than a default.
    assertNull(MapEngine.getStyleManager("never-loaded"));
  }
}
