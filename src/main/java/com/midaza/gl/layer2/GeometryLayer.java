/*
 * Holds circles and polylines added by id and draws each one as a single-colour GL line strip over
 * the map. addCircle and addLine convert coordinates to the map's normalized space at once and
 * store them in a vertex buffer. removeById, hasGeometry and clearAll work on the same list by id.
 * onDraw binds the shared colour program and sets the map's matrices once; each item then sets its
 * buffer, colour, opacity and line width before drawing. Ids need not be unique, so several items
 * can share one.
 */
package com.midaza.gl.layer2;

import android.opengl.GLES20;
import android.support.annotation.ColorInt;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.buffer.VertexBuffer;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.shader.ColorProgram;
import com.midaza.gl.render.feature.StyledRenderer;
import com.midaza.gl.utils.ColorUtils;
import com.midaza.gl.utils.GeometryUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 几何图形图层
 */
public class GeometryLayer extends AbstractOverlay {
    private List<GeometryItem> items = new ArrayList<>();
    private ColorProgram program;

    public GeometryLayer(AbstractMapView mapView) {
        super(mapView, "GeometryLayer");
        // The vertex shader only transforms positions. Colour comes entirely from uniforms, so one
        // program serves every item, each with its own colour and opacity.
        String vs = "uniform mat4 viewMatrix;\n" +
                "uniform mat4 projectionMatrix;\n" +
                "uniform mat4 modelMatrix;\n" +
                "attribute vec4 a_Position;\n" +
                "void main()\n" +
                "{\n" +
                "    mat4 mvpMatrix = projectionMatrix*viewMatrix*modelMatrix;\n" +
                "    gl_Position = mvpMatrix*a_Position;\n" +
                "}";

        // The final alpha is the colour's alpha times u_Opacity; red, green and blue pass through
        // unchanged.
        String fs = "precision mediump float;\n" +
                "uniform float u_Opacity;\n" +
                "uniform vec4 u_Color;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = vec4(u_Color.x,u_Color.y,u_Color.z,u_Color.w*u_Opacity);\n" +
                "}";
        program = new ColorProgram(vs, fs);

    }


    public void addCircle(int id, Coordinate coord, double radius, float lineWidth, @ColorInt int lineColor) {
        // The circle is approximated by 64 points computed around (coord.x, coord.y) at the given
        // radius. A larger count gives a smoother outline and a bigger buffer.
        int numPoint = 64;
        org.locationtech.jts.geom.Coordinate[] points = GeometryUtils.createCircle(numPoint, coord.x, coord.y, radius);
        PolygonItem polygonItem = new PolygonItem(points, lineColor, lineWidth, this,id);
        items.add(polygonItem);
    }

    /**
     * Uses the same line-strip item as circles, so points are joined in the given order. The path
     * closes only if the last point repeats the first.
     */
    public void addLine(int id, Coordinate[] coord,float lineWidth,@ColorInt int lineColor){
        PolygonItem Item = new PolygonItem(coord, lineColor, lineWidth, this,id);
        items.add(Item);
    }

    /**
     * Removes every item with this id, not just the first. Each one gets remove() before it is
     * taken out through the iterator, which avoids changing the list during the loop. Returns
     * false when nothing matched.
     */
    public boolean removeById(int id) {
        Iterator<GeometryItem> iterator = items.iterator();
        boolean updated = false;
        while (iterator.hasNext()) {
            GeometryItem item = iterator.next();
            if (item.id == id) {
                item.remove();
                iterator.remove();
                updated = true;
            }
        }
        return updated;
    }

    public boolean hasGeometry(int id) {
        for (GeometryItem item : items) {
            if (item.id == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(AbstractMapView mapView) {
        // Depth testing is turned off, so these lines are drawn over earlier content whatever its
        // depth.
        mapView.disableDepthTest();
        program.useProgram();
        program.setMatrices(mapView.getProjectionMatrix(), mapView.getCamera().getMatrix(), mapView.getModelMatrix());
        for (GeometryItem item : items) {
            item.draw(mapView);
        }
    }

    @Override
    public void release() {
        super.release();
        program.deleteProgram();
    }

    //删除该图层的所有图形
    public boolean clearAll() {
        // Returns true only when at least one item existed, so an empty layer reports false.
        boolean updated = false;
        Iterator<GeometryItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            iterator.next().remove();
            iterator.remove();
            updated = true;
        }
        return updated;
    }


    /**
     * Base for the items of this layer. It keeps the caller's id for lookup, the owning layer for
     * its program and map, and the ARGB colour.
     */
    private static abstract class GeometryItem extends StyledRenderer {
        protected int id;
        protected GeometryLayer layer;
        protected int color;

        public GeometryItem(GeometryLayer layer, int id, @ColorInt int color) {
            this.id = id;
            this.layer = layer;
            this.color = color;
        }

        /**
         * removeById and clearAll call this before an item leaves the list; by default it does
         * nothing.
         */
        public void remove() {
        }
    }

    //画线类
    private static class PolygonItem extends GeometryItem {

        private VertexBuffer buffer;
        private final float width;

        public PolygonItem(org.locationtech.jts.geom.Coordinate[] vertices, @ColorInt int color,float width, GeometryLayer layer,int id) {
            super(layer, id, color);
            this.width = width;
            int numPoints = vertices.length;
            float[] positions;
            // Two floats per vertex, x then y. For example, three vertices give [x0, y0, x1, y1,
            // x2, y2].
            positions = new float[numPoints * 2];
            int index = 0;
            for (org.locationtech.jts.geom.Coordinate vertex : vertices) {
                // Coordinates are converted with the map's toNormalizedX/Y when the item is built,
                // and only the converted floats are stored.
                positions[index++] = (float) layer.map.toNormalizedX(vertex.x);
                positions[index++] = (float) layer.map.toNormalizedY(vertex.y);
            }
            this.buffer = new VertexBuffer(positions, numPoints, null);
            // Opacity is taken from the colour's alpha channel.
            this.opacity = ColorUtils.getAlphaFraction(color);
        }

        /**
         * Same as the constructor above, but takes the library's own Coordinate type instead of
         * the JTS one.
         */
        public PolygonItem(Coordinate[] vertices, @ColorInt int color, float width, GeometryLayer layer, int id){
            super(layer, id, color);
            this.width = width;
            int numPoints = vertices.length;
            float[] positions;
            positions = new float[numPoints * 2];
            int index = 0;
            for (Coordinate vertex : vertices) {
                positions[index++] = (float) layer.map.toNormalizedX(vertex.x);
                positions[index++] = (float) layer.map.toNormalizedY(vertex.y);
            }
            this.buffer = new VertexBuffer(positions, numPoints, null);
            this.opacity = ColorUtils.getAlphaFraction(color);
        }

        @Override
        public void draw(AbstractMapView mapView) {
            // The position attribute reads 2 components per vertex, matching the x, y layout built
            // in the constructors.
            buffer.bindAttribute(0, layer.program.positionLocation, 2, 0);
            layer.program.setColor(color);
            layer.program.setOpacity(opacity);
            mapView.setLineWidth(width);
            // GL_LINE_STRIP joins each vertex to the next; the vertex count passed is
            // buffer.getStride().
            GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, buffer.getStride());

        }

    }
}
