/*
 * Gives planar objects a marked flag. setAllMarked walks any iterator and casts each element to
 * Flagged, so it throws ClassCastException on any other element type.
 */
package com.jalronex.geometry.planar;

import java.util.Iterator;

/**
 * A base class representing objects that can be marked.
 */
public abstract class Flagged {

  public static void setAllMarked(Iterator cells, boolean isMarked)
  {
    while (cells.hasNext()) {
      Flagged f = (Flagged) cells.next();
      f.setMarked(isMarked);
    }
  }

  protected boolean marked = false;
  protected boolean processed = false;


  public void setMarked(boolean mark) { marked = mark; }
  public boolean isMarked() {  return marked;  }

}
