/*
 * Decides which placeable items are shown so that no two shown bounds overlap, keeping the items
 * in a list guarded by one lock. Items stay sorted with visible ones first, then by ascending
 * priority number. resolveCollisions walks that order and gives each item a place unless its
 * bounds cross one already placed. It then re-sorts using the new visibility.
 */
package com.midaza.gl.scene;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CollisionManager {
    private ArrayList<Placeable> items;
    private Lock lock;
    public CollisionManager()
    {
        items = new ArrayList<Placeable>();
        lock = new ReentrantLock();
    }

    public void clear(){
        lock.lock();
        try
        {
            items.clear();
        }finally {
            lock.unlock();
        }
    }

    public void add(Placeable item)
    {
        lock.lock();
        try {
            items.add(item);
            // Sorting on every add keeps the list in the order resolveCollisions relies on.
            Collections.sort(items, priorityComparator);
        }
        finally {
            lock.unlock();
        }
    }

    public void resolveCollisions()
    {
        lock.lock();
        try {
            // Only items placed in this pass are checked, so with bounds A and B overlapping and A
            // first in the list, A shows and B hides.
            HashMap<Placeable, RectF> visibles = new HashMap();
            for (Placeable obj : items) {
                RectF rect = obj.getBounds();
                // An item without bounds is hidden and takes up no space.
                if (rect == null) {
                    obj.setVisible(false);
                } else {
                    if (visibles.size() == 0) {
                        visibles.put(obj, rect);
                        obj.setVisible(true);
                    } else {
                        boolean crossing = false;
                        for (RectF r : visibles.values()) {
                            if (RectF.intersects(rect, r)) {
                                crossing = true;
                                break;
                            }
                        }
                        if (!crossing) {
                            visibles.put(obj, rect);
                        }
                        obj.setVisible(!crossing);
                    }
                }
            }
            // Re-sorting after the pass means items shown now are checked first next time, so they
            // keep their place over newly added items whatever their priority.
            Collections.sort(items, priorityComparator);
        }finally {
            lock.unlock();
        }
    }

    // Visible items first, then by ascending priority
    public static final Comparator<Placeable> priorityComparator = new Comparator<Placeable>()
    {
        public int compareItems(Placeable a, Placeable b)
        {
            if(a.isVisible() != b.isVisible()){
                return a.isVisible() ? -1 : 1;
            }
            // Lower priority values sort earlier, for example 2 before 5, so among items of equal
            // visibility they win collisions.
            return (a.getPriority()-b.getPriority());
        }

        @Override
        public int compare(Placeable a, Placeable b)
        {
            return this.compareItems(a, b);
        }
    };

    public void remove(Placeable item) {
        lock.lock();
        try {
            items.remove(item);
        } finally {
            lock.unlock();
        }
    }
}
