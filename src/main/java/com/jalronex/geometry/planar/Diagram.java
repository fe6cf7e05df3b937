/*
 * Base for planar diagrams holding cells, their half-edges and sites. Subclasses fill it through
 * addSite and addCell; callers look up sites by point or by edge count.
 */
package com.jalronex.geometry.planar;

import com.jalronex.geometry.model.Vertex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class Diagram {
  protected Set<Cell> cells = new HashSet<Cell>();
  protected Set<HalfEdge> edges = new HashSet<HalfEdge>();
  protected SiteMap sites = new SiteMap();

  public Diagram()
  {
  }

  public Site getSite(Vertex pt)
  {
    return sites.getSite(pt);
  }

  /**
   * A linear scan over all sites. It returns an empty list when no site has exactly n edges.
   */
  public List<Site> getSitesByEdgeCount(int n)
  {
    List<Site> result = new ArrayList<Site>();
    Iterator it = siteIterator();
    while (it.hasNext()) {
      Site site = (Site) it.next();
      if (site.getEdgeCount() == n) {
        result.add(site);
      }
    }
    return result;
  }

  // population
  protected void addEdge(HalfEdge e)
  {
    edges.add(e);
  }
  /**
   * Expects a linked cell: getEdge reads the array set by Cell.link, so both of that cell's edges
   * are registered here too.
   */
  protected void addCell(Cell c)
  {
    cells.add(c);
    addEdge(c.getEdge(0));
    addEdge(c.getEdge(1));
  }
  protected void addSite(Site site)
  {
    sites.addSite(site);
  }

  // query
  public Iterator<Site> siteIterator() {
    return sites.iterator();
  }
  public Collection<Site>  getSiteCollection() {
    return sites.values();
  }
  public Iterator<Cell> cellIterator() {
    return cells.iterator();
  }
}
