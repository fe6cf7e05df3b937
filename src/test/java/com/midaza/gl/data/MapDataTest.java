/*
 * Checks the map data layer against a floor asset and StubServer. It covers parsing a floor's JSON
 * into a PlanarGraph of named feature collections, listing a building's floors and fetching a
 * floor's graph through the data source MapEngine creates, the floor order of CindyDataSourceImpl,
 * and keyword POI search. Each asynchronous call reports through a callback that puts either its
 * result or its exception into one AtomicReference, which Await.result then reads.
 */
package com.midaza.gl.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.midaza.gl.Await;
import com.midaza.gl.MapEngine;
import com.midaza.gl.data.impl.CindyDataSourceImpl;
import com.midaza.gl.data.impl.DataFormat;
import com.midaza.gl.data.model.FloorDataModel;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.model.Feature;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.utils.TextResourceReader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapDataTest {

  /**
   * Runs once before any test in the class, so every server-backed test here shares one running
   * StubServer.
   */
  @BeforeClass
  public static void server() throws Exception {
    StubServer.start();
  }

  /**
   * Adapts a CallBack to the AtomicReference the tests wait on. Success and failure share the
   * slot, so a failed request puts an Exception where a list or graph is expected, and the test's
   * cast of the Await.result value then throws instead of passing.
   */
  private static <T> CallBack<T> into(AtomicReference<Object> ref) {
    return new CallBack<T>() {
      @Override
      public void onResponse(T t) {
        ref.set(t);
      }

      @Override
      public void onFailure(Exception e) {
        ref.set(e);
      }
    };
  }

  /** G2: a floor's asset graph is parsed into layers of Features with geometry and properties. */
  @Test
  public void assetGraphBecomesFeatures() {
    // Reads the floor straight from the bundled assets, with no server involved, so this test
    // depends only on the asset file.
    String json = TextResourceReader.readTextFileFromAssets(RuntimeEnvironment.getApplication(), "localMap/06EG02F05_MP.json");
    // The floor id given here is the id the parsed features are tagged with.
    PlanarGraph graph = DataFormat.formatPlanarGraph("06EG02F05", json);

    FeatureCollection areas = graph.getFeatureCollectionByName("area");
    Feature coffee = areas.getFeatures().get(0);
    assertEquals("06EG02F05-A01", coffee.getId());
    assertEquals("Coffee Bar F05", coffee.getDisplay());
    assertEquals("Polygon", coffee.getGeometry().getGeometryType());
    Coordinate center = coffee.getCenter();
    // Only x is checked: the centre of the first area, taken from the parsed feature.
    assertEquals(13524008.0, center.x, 1e-6);
    assertEquals("Point", graph.getFeatureCollectionByName("facility").getFeatures().get(0).getGeometry().getGeometryType());
    // the envelope is the frame: 60 x 40 m, centred
    assertEquals(13524030.0, graph.getMapCenterX(), 1e-6);
    // bottom minus top gives the frame's 40 m height, which is positive only if bottom holds the
    // larger y.
    assertEquals(40.0, graph.getEnvelopeRect().bottom - graph.getEnvelopeRect().top, 1e-6);
  }

  /** G2: the data source MapEngine makes lists a building's floors and fetches a floor's graph from the server. */
  @Test
  public void serverFloorsAndGraph() throws Exception {
    // The data source is made by MapEngine, so the engine has to be started with the application
    // context before createDataSource is called.
    MapEngine.start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
    IDataSource source = MapEngine.createDataSource();

    AtomicReference<Object> floors = new AtomicReference<>();
    // The floors answer comes back through the callback, and Await.result reads it from the shared
    // reference.
    source.requestFloorWithBuilding("05NU02", into(floors));
    @SuppressWarnings("unchecked")
    List<FloorDataModel> list = (List<FloorDataModel>) Await.result(floors);
    // The list comes back highest floor first: F02 at index 0 and the basement B01 at index 2.
    assertEquals("05NU02F02", list.get(0).getFloorId());
    assertEquals("05NU02B01", list.get(2).getFloorId());

    AtomicReference<Object> graph = new AtomicReference<>();
    source.requestPlanarGraph("05NU02B01", into(graph));
    // The graph is fetched for the basement floor listed above, so the area's floor id must match
    // the requested id.
    PlanarGraph b01 = (PlanarGraph) Await.result(graph);
    Feature first = b01.getFeatureCollectionByName("area").getFeatures().get(0);
    assertEquals("Coffee Bar B01", first.getDisplay());
    assertNotNull(first.getGeometry());
    assertEquals("05NU02B01", first.getFloorId());
  }

  /** The other server form (lower-case keys) gives the same floors, highest first, default floor marked. */
  @Test
  public void cindyFloorsAreOrdered() throws Exception {
    AtomicReference<Object> floors = new AtomicReference<>();
    // Built directly with a null argument rather than through MapEngine, so this path needs no
    // started engine.
    new CindyDataSourceImpl(null).requestFloorWithBuilding("05NU02", into(floors));
    @SuppressWarnings("unchecked")
    List<FloorDataModel> list = (List<FloorDataModel>) Await.result(floors);
    assertEquals(3, list.size());
    // seq 2 at the top and -1 at the bottom confirm descending order, and the floor in between is
    // the one marked default.
    assertEquals(2, list.get(0).getSeq());
    assertTrue(list.get(1).isDefaultFloor());
    assertEquals(-1, list.get(2).getSeq());
  }

  /** G5: POI search by keyword over the building's floors. */
  @Test
  public void poiSearch() throws Exception {
    MapEngine.start(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY");
    AtomicReference<Object> hits = new AtomicReference<>();
    // The search covers the whole building 05NU02, not one floor, which is how three hits can come
    // back.
    MapEngine.createDataSource().searchPoi("05NU02", "coffee", into(hits));
    @SuppressWarnings("unchecked")
    List<Feature> features = (List<Feature>) Await.result(hits);
    assertEquals(3, features.size());
    Feature hit = features.get(0);
    assertTrue(hit.getId().endsWith("-A01"));
    // Category ids come back as strings, so they are read with getStringProperty.
    assertEquals("11000000", hit.getStringProperty("categoryid"));
    // Hits carry their properties without a "shape" entry.
    assertFalse(hit.getProperties().containsKey("shape"));
  }
}
