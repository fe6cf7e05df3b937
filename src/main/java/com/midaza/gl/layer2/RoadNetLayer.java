/*
 * Draws road-network items from interleaved GL buffers, each item with its own draw mode, as lines
 * or as round points. It can also recolour items whose feature matches a property. Each RoadItem
 * owns an array buffer of position and colour floats. onDraw binds the shared point program and
 * matrices once, then each item binds its buffer and issues its draw call. setColorByProperty
 * rewrites the colour data of matching items inside their buffers, and release or clearItems
 * deletes the buffers.
 */
package com.midaza.gl.layer2;

import android.opengl.GLES20;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.model.Feature;
import com.midaza.gl.shader.PointProgram;
import com.midaza.gl.scene.GlBuffer;
import com.midaza.gl.vertex.VertexCollection;
import com.midaza.gl.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

public class RoadNetLayer extends AbstractOverlay {

    private List<RoadItem> items = new ArrayList<>();
    private PointProgram program;


    public RoadNetLayer(AbstractMapView mapView) {
        super(mapView, "RoadNetLayer");
        String vs = "uniform mat4 viewMatrix;\n" +
                "uniform mat4 projectionMatrix;\n" +
                "uniform mat4 modelMatrix;\n" +
                "\n" +
                "uniform float u_PointSize;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec4 a_Color;\n" +
                "\n" +
                "varying vec4 v_Color;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    v_Color = a_Color;\n" +
                "    gl_PointSize = u_PointSize;\n" +
                "    gl_Position = projectionMatrix*viewMatrix*modelMatrix*a_Position;\n" +
                "}";

        String fs = "precision mediump float;\n" +
                "uniform bool u_IsPoint;\n" +
                "varying vec4 v_Color;\n" +
                "void main()\n" +
                "{\n" +
                "    if(u_IsPoint){\n" +
                "        if (length(gl_PointCoord - vec2(0.5)) > 0.5){\n" +
                "            discard;\n" +
                "        }else{\n" +
                "            gl_FragColor = v_Color;\n" +
                "        }\n" +
                "    }else{\n" +
                "        gl_FragColor = v_Color;\n" +
                "    }\n" +
                "}";

        program = new PointProgram(vs, fs);
    }

    /**
     * 根据属性改变颜色 key为搜索要改变的属性的键 color为最终改变成的颜色，返回值为是否修改了颜色
     *
     * @param key   要搜索的属性的键
     * @param value 要匹配的属性值
     * @param color 要改变成的颜色
     * @return 是否改变了颜色
     */
    public boolean setColorByProperty(String key, Object value, int color) {
        boolean isChanged = false;
        for (RoadItem item : items) {
            Feature feature = item.getFeature();
            // Items with no feature, or whose feature lacks the key, are skipped. A key that is
            // present with a null value is still compared.
            if (feature == null || !feature.getProperties().containsKey(key)) {
                continue;
            }

            Object propertyValue = feature.getProperties().get(key);
            // Matches by identity or equals, so null matches only null. For example, Integer 5
            // matches another Integer 5 but not Long 5.
            if (propertyValue == value || (propertyValue != null && value != null && propertyValue.equals(value))) {
                item.setColor(color);
                // isChanged records that a match was found. setColor may still leave an item as it
                // was, when the item has no colour data or already has that colour.
                isChanged = true;
            }
        }
        return isChanged;
    }

    @Override
    protected void onDraw(AbstractMapView mapView) {
        // An empty layer skips binding the program and matrices altogether.
        if (items.size() == 0) {
            return;
        }

        mapView.disableDepthTest();
        program.useProgram();
        program.setMatrices(mapView.getProjectionMatrix(), mapView.getCamera().getMatrix(), mapView.getModelMatrix());

        for (RoadItem item : items) {
            item.draw(mapView);
        }

        // Unbinds the program after drawing, so no program is left in use for the next layer.
        GLES20.glUseProgram(0);
    }

    @Override
    public void release() {
        super.release();
        Logger2.logInfo("RoadNetLayer onRemoved!");
        program.deleteProgram();
        // clearItems runs after the program is deleted and deletes each item's buffer.
        clearItems();
    }

    @Override
    public int getOrder() {
        return 7;
    }

    public static abstract class RoadItem extends GlBuffer {
        protected Feature feature;
        protected RoadNetLayer layer;
        protected int color;
        protected int index;

        private VertexCollection colorHolder;

        @Override
        public final void draw(AbstractMapView mapView) {
            // An index of -1 marks an item with no buffer; such an item draws nothing.
            if (index != -1) {
                bindArrayBuffer(index);
                // 每个顶点 8 个 float：4 个位置 + 4 个颜色
                GLES20.glEnableVertexAttribArray(layer.program.positionLocation);
                // A stride of 32 bytes is 8 floats of 4 bytes each, and colour starts 16 bytes in,
                // after the 4 position floats.
                GLES20.glVertexAttribPointer(layer.program.positionLocation, 4, GLES20.GL_FLOAT, false, 32, 0);
                GLES20.glEnableVertexAttribArray(layer.program.colorLocation);
                GLES20.glVertexAttribPointer(layer.program.colorLocation, 4, GLES20.GL_FLOAT, false, 32, 16);
                GLES20.glDrawArrays(getDrawMode(), 0, getVertexCount());
                // Binding buffer 0 afterwards leaves no array buffer bound for the next item or
                // layer.
                bindArrayBuffer(0);
            }
        }

        protected abstract int getDrawMode();

        protected abstract int getVertexCount();


        @Override
        public void onRemoved() {
            super.onRemoved();
            deleteBuffer(index);
        }

        public void setColor(int color) {
            Logger2.logInfo("updateColor !!!");
            // Re-uploads only when colour data exists and the colour actually differs, so
            // repeating the same colour costs no GL update.
            if (colorHolder != null && this.color != color) {
                this.colorHolder.setArgbColor(color);
                this.color = color;
                // The whole interleaved array is rebuilt from colorHolder and written back into
                // this item's buffer.
                this.updateFloatData(index, this.colorHolder.buildPositionTexCoordArray());
            }
        }

        public Feature getFeature() {
            return this.feature;
        }

    }

    /**
     * Calls onRemoved on every item so each deletes its buffer, then empties the list, after which
     * onDraw returns early.
     */
    public void clearItems() {
        for (RoadItem item : items) {
            item.onRemoved();
        }
        items.clear();
    }
}
