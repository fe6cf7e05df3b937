/*
 * Deduplicates vertices into consecutive indices for indexed drawing and packs them into flat
 * float arrays in index order. getOrAddIndex fills an insertion-ordered map, so iterating
 * getVertices visits vertex i at step i, and every build method's array lines up with the returned
 * indices. Texture coordinates can be rewritten for all vertices or for labelled ones, which also
 * drops the cached UV array.
 */
package com.midaza.gl.vertex;

import com.midaza.gl.utils.ColorUtils;
import com.midaza.gl.utils.StringUtils;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * 顶点数据集合
 */

public class VertexCollection {

    /**
     * Only grows, one step per new vertex, so it always equals size().
     */
    private int nextIndex = 0;
    private LinkedHashMap<Vertex, Integer> indexMap = null;
    /**
     * Built lazily by getTexCoordArray and cleared by invalidateCache.
     */
    private float[] cachedTexCoords = null;

    public VertexCollection() {
        this.indexMap = new LinkedHashMap<>();
    }


    public int size() {
        return indexMap.size();
    }


    /**
     * drawElements格式的数据,如果之前没有这个顶点数据，则把顶点数据添加进vertex数据中并分配新的索引，
     * 如果已经有该顶点则返回已有的索引
     */
    public int getOrAddIndex(Vertex vertex) {
        // Adding A, B, then an equal A returns 0, 1, 0 and leaves size 2.
        if (indexMap.containsKey(vertex)) {
            return indexMap.get(vertex);
        }
        int index = nextIndex;
        nextIndex++;
        indexMap.put(vertex, index);
        return index;
    }

    /**
     * 设置整个color
     */
    public boolean setArgbColor(int argbColor) {
        // The four ColorUtils fractions go into uMin, vMin, uMax and vMax of every vertex.
        return setColorWhere(null, true, ColorUtils.getRedFraction(argbColor), ColorUtils.getGreenFraction(argbColor), ColorUtils.getBlueFraction(argbColor), ColorUtils.getAlphaFraction(argbColor));
    }


    public boolean setColorByName(String name, float u, float v, float x, float y) {
        return setColorWhere(name, false, u, v, x, y);
    }

    /**
     * 设置某个颜色
     *
     * @param useAll 是否用全部的点
     * @return 是否有更新
     */
    public boolean setColorWhere(String label, boolean useAll, float newU, float newV, float newX, float newY) {
        boolean updated = false;
        for (Vertex vertex : getVertices()) {
            // With useAll true the label is ignored.
            if (useAll || StringUtils.isEqual(vertex.label, label)) {
                vertex.uMin = newU;
                vertex.vMin = newV;
                vertex.uMax = newX;
                vertex.vMax = newY;
                updated = true;
            }
        }
        // Cleared even when nothing matched.
        invalidateCache();
        return updated;
    }

    /**
     * 返回所有顶点数据
     */
    public Collection<Vertex> getVertices() {
        // The map's live key set, in insertion order, so the position in iteration equals the
        // assigned index.
        return indexMap.keySet();
    }



    /**
     * 封装顶点数据为shader可以直接使用的格式
     * x、y、z
     * scale
     * red、green、blue
     */
    public float[] buildPositionColorArray() {
        // 7 floats per vertex, so vertex k starts at 7k; nothing is cached.
        float[] array = new float[size() * 7];
        int i = 0;
        for (Vertex vertex : getVertices()) {
            array[i++] = vertex.x;
            array[i++] = vertex.y;
            array[i++] = vertex.z;
            array[i++] = vertex.scale;
            array[i++] = vertex.red;
            array[i++] = vertex.green;
            array[i++] = vertex.blue;
        }
        return array;
    }


    /**
     * 封装顶点数据为shader可以直接使用的格式
     * x、y、z
     * scale
     * uMin,vMin,uMax,vMax
     */
    public float[] buildPositionTexCoordArray() {
        // 每个顶点分配8个分量，全部写入
        float[] array = new float[size() * 8];
        // Vertex k starts at 8k.
        int i = 0;
        for (Vertex vertex : getVertices()) {
            array[i++] = vertex.x;
            array[i++] = vertex.y;
            array[i++] = vertex.z;
            array[i++] = vertex.scale;
            array[i++] = vertex.uMin;
            array[i++] = vertex.vMin;
            array[i++] = vertex.uMax;
            array[i++] = vertex.vMax;
        }
        return array;
    }

    /**
     * 获取纹理数据数组
     */
    public float[] getTexCoordArray() {
        // Returns the same array until invalidateCache runs.
        if (cachedTexCoords != null) {
            return cachedTexCoords;
        }
        cachedTexCoords = new float[size() * 4];
        int i = 0;
        for (Vertex vertex : getVertices()) {
            cachedTexCoords[i++] = vertex.uMin;
            cachedTexCoords[i++] = vertex.vMin;
            cachedTexCoords[i++] = vertex.uMax;
            cachedTexCoords[i++] = vertex.vMax;
        }
        return cachedTexCoords;
    }

    /**
     * 无效缓存
     */
    public void invalidateCache() {
        cachedTexCoords = null;
    }
}
