/*
 * Indexes sites by point in a TreeMap. Iteration follows Vertex ordering, and adding a site at a
 * point already present replaces the earlier site.
 */
package com.jalronex.geometry.planar;

import com.jalronex.geometry.model.Vertex;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SiteMap {

  private Map<Vertex, Site> sites = new TreeMap<Vertex, Site>();

  public SiteMap()
  {
    super();
  }

  public Site getSite(Vertex p) {
    return sites.get(p);
  }

  public Site addSite(Site site) {
    sites.put(site.getPoint(), site);
    return site;
  }

  public Iterator<Site> iterator() {
    return sites.values().iterator();
  }
  public Collection<Site> values() {
    return sites.values();
  }
}
