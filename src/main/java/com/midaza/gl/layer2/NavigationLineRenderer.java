/*
 * Turns navigation line features into textured triangle meshes and draws them over the map.
 * drawNavigationLine reads an icon style for a key, uses its offsetX as the line width and its
 * offsetY as depth, loads the style's bitmap as a cached texture, then passes the feature to
 * addNavigationSegments. That method records the feature in features and picks a builder by
 * joinType. Each builder walks the merged line one span at a time. It emits a four-vertex strip
 * per span, plus a corner piece (a wedge triangle or an arc fan) at each interior vertex, and
 * appends all of them to segments. onDraw draws the stored segments in insertion order with one
 * texture shader, and removeById and clearAll drop them by feature id or all at once.
 */
package com.midaza.gl.layer2;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.linemerge.LineMerger;
import com.midaza.gl.AbstractMapView;
import com.midaza.gl.MapEngine;
import com.midaza.gl.buffer.VertexBuffer;
import com.midaza.gl.math.Matrix4;
import com.midaza.gl.math.vector.Vec2;
import com.midaza.gl.math.vector.Vec4;
import com.midaza.gl.model.Feature;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.shader.MatrixTextureProgram;
import com.midaza.gl.style.StyleData.IconStyleData;
import com.midaza.gl.utils.BitmapLoader;
import com.midaza.gl.utils.Logger2;
import com.midaza.gl.utils.StringUtils;
import com.midaza.gl.utils.TextureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Vertex positions are stored already shifted by the map offset and divided by the map scale read
 * at build time. Each segment's mesh therefore holds map-local coordinates rather than the raw
 * line coordinates.
 */
public class NavigationLineRenderer extends AbstractOverlay {

    /**
     * Keyed by the style's image name, so lines that share a style reuse one GL texture and the
     * bitmap asset is loaded only on the first request for that name.
     */
    private final HashMap<String, TextureInfo> textureCache = new HashMap<>();

    /**
     * Byte size of one vertex record: six floats of four bytes each, namely x, y, z, w and then
     * the two texture coordinates. Every attribute binding below uses it.
     */
    private int stride = 6 * 4;

    /**
     * Every mesh built so far, for all features, in creation order. onDraw draws them in this
     * order, and because depth testing is off, later ones paint over earlier ones.
     */
    private ArrayList<Renderable> segments = new ArrayList<>();

    /**
     * Selects the corner builder in addNavigationSegments. Only TRIANGLE leads to
     * addTriangleSegments; this ROUND default leads to addRoundSegments.
     */
    private JoinType joinType = JoinType.ROUND;

    /**
     * Features whose geometry has been built. It is kept alongside segments and trimmed by
     * removeById and clearAll.
     */
    private FeatureCollection features = new FeatureCollection();

    // Textured line shader
    private MatrixTextureProgram shader = new MatrixTextureProgram("uniform mat4 viewMatrix;\nuniform mat4 projectionMatrix;\nuniform mat4 modelMatrix;\nattribute vec4 a_Position;\nattribute vec2 a_TextureCoor;\nattribute vec3 a_Color;\nvarying vec2 v_TextureCoor;\nvoid main()\n{\n    v_TextureCoor = a_TextureCoor;\n    gl_Position = projectionMatrix*viewMatrix*modelMatrix*a_Position;\n}\n",
            "precision mediump float; \nuniform sampler2D u_TextureUnit;\nvarying vec4 v_Color;\nvarying vec2 v_TextureCoor;\nvoid main()\n{\n     gl_FragColor = texture2D(u_TextureUnit, v_TextureCoor);\n}");

    public NavigationLineRenderer(AbstractMapView view, String layerId) {
        super(view, layerId);
    }

    /**
     * 计算向量
     */
    private Vec2 vectorBetween(Coordinate a, Coordinate b) {
        // The difference b − a is turned perpendicular and then normalized, giving the span's unit
        // normal. Scaled by half the line width, it is the offset from the centre line to one
        // edge. For (0,0)→(10,0) the result has length 1 and lies along the y axis.
        Vec2 v = new Vec2((float) (b.x - a.x), (float) (b.y - a.y));
        v = Vec2.perpendicular(v);
        return Vec2.normalize(v);
    }

    /**
     * Builds bevel-style joins. Each span A→B becomes a four-vertex strip; at a corner, one end of
     * that strip stops at the point where the two spans' band edges cross. Each interior vertex
     * also gets a triangle that fills the wedge on the other side. lastVertex and lastLeftTurn
     * chain the spans, so the next strip starts on the previous join point.
     */
    private void addTriangleSegments(Feature feature, TextureInfo tex, float width, float z) {
        // The texture's width-to-height ratio fixes how much line length one unit of u covers:
        // 2·width/texRatio. A 64×32 image (ratio 2) on a width-10 line repeats every 10 units.
        float texRatio = (float) tex.width / (float) tex.height;
        int texture = tex.textureId;

        double offsetX = map.getOffsetX();
        double offsetY = map.getOffsetY();
        float mapScale = map.getMapScale();
        String featureId = feature.getId();

        // Serves as the w component of every position and as the v coordinate on the +d edge. v is
        // 0 on the −d edge, so the image's height spans the line's width.
        float verticalRep = 1.0f;
        LineString line = (LineString) feature.getGeometry();
        LineMerger lineMerger;
        lineMerger = new LineMerger();
        lineMerger.add(line);

        // Only the first element of the list returned by the line merger is used. An empty list
        // makes ArrayList.get(0) throw IndexOutOfBoundsException. With fewer than two coordinates
        // the loop below never runs and nothing is added.
        Coordinate[] coordinates = ((LineString) ((ArrayList) lineMerger.getMergedLineStrings()).get(0)).getCoordinates();
        int lastIndex = coordinates.length - 1;

        // join point of the previous corner, null for the first segment
        Coordinate lastVertex = null;
        boolean lastLeftTurn = false;

        // Each pass handles the span from coordinates[i] to coordinates[i+1]. The last span (i =
        // lastIndex − 1) has no following vertex and leaves the method through the return in the
        // cVertex == null branch.
        for (int i = 0; i < lastIndex; i++) {
            Coordinate aVertex = coordinates[i];
            Coordinate bVertex = coordinates[i + 1];
            Coordinate cVertex = null;

            double z12 = bVertex.distance(aVertex);

            // u at the far end of a square span is fillRate·0.5 = texRatio·z12/(2·width). For
            // example, ratio 2, width 10 and a span of length 50 give fillRate 10 and
            // fillRateFloat 5, so the texture repeats five times along the span.
            double fillRate = texRatio / (width / z12);

            float fillRateFloat = (float) fillRate * 0.5f;

            // cVertex stays null only on the last span, which selects the plain end-cap branch
            // below.
            if (i != lastIndex - 1) {
                cVertex = coordinates[i + 2];
            }
            Vec2 vectorAB = vectorBetween(aVertex, bVertex);

            // dx, dy is the half-width offset along AB's normal. A ± (dx, dy) and B ± (dx, dy) are
            // the four corners of the span's band, and rectAB is that band as a closed ring.
            float halfWidth = width / 2.0f;
            double dx = halfWidth * vectorAB.getX();
            double dy = vectorAB.getY() * halfWidth;

            //B的左上角
            Coordinate bLeftPoint = new Coordinate(bVertex.x + dx, bVertex.y + dy);
            //B的右下角
            Coordinate bRightPoint = new Coordinate(bVertex.x - dx, bVertex.y - dy);

            //构成了长方形
            Polygon rectAB = MapEngine.GEOMETRY_FACTORY.createPolygon(new Coordinate[]{
                    new Coordinate(aVertex.x - dx, aVertex.y - dy),
                    new Coordinate(aVertex.x + dx, aVertex.y + dy),
                    bLeftPoint,
                    bRightPoint,
                    new Coordinate(aVertex.x - dx, aVertex.y - dy)
            });

            // Last span: the strip ends square at B's two edge points, and no corner piece is
            // added at B.
            if (cVertex == null) {
                float[] vertices = new float[24];
                // With no earlier corner, the strip starts square at A's two edge points with u =
                // 0.
                if (lastVertex == null) {
                    vertices[0] = (float) (aVertex.x - dx - offsetX) / mapScale;
                    vertices[1] = (float) (aVertex.y - dy - offsetY) / mapScale;
                    vertices[2] = z;
                    vertices[3] = verticalRep;
                    vertices[4] = 0;
                    vertices[5] = 0;

                    vertices[6] = (float) (aVertex.x + dx - offsetX) / mapScale;
                    vertices[7] = (float) (aVertex.y + dy - offsetY) / mapScale;
                    vertices[8] = z;
                    vertices[9] = verticalRep;
                    vertices[10] = 0;
                    vertices[11] = verticalRep;

                } else {
                    // After a corner, one start vertex is the previous join point and the other
                    // stays at A's edge point. totalDistance is the span length minus the gap from
                    // A's edge point on the join side to the join point. The join vertex then gets
                    // u = fillRateFloat − fillRateFloats = texRatio·|v|/(2·width); for ratio 2,
                    // width 10 and a gap of 3, that is 0.3.
                    float vx;
                    float vy;
                    if (lastLeftTurn) {
                        vx = (float) (aVertex.x + dx - lastVertex.x);
                        vy = (float) (aVertex.y + dy - lastVertex.y);
                    } else {
                        vx = (float) (aVertex.x - dx - lastVertex.x);
                        vy = (float) (aVertex.y - dy - lastVertex.y);
                    }
                    Vec2 v = new Vec2(vx, vy);
                    double totalDistance = z12 - v.length();

                    float fillRateFloats = (float) (texRatio / (width / totalDistance)) * 0.5f;
                    // After a left turn, A − d is the v 0 corner and the join point is the v 1
                    // corner. Otherwise the join point is the v 0 corner and A + d is the v 1
                    // corner. These are the same sides on which the previous strip ended.
                    if (lastLeftTurn) {
                        vertices[0] = (float) (aVertex.x - dx - offsetX) / mapScale;
                        vertices[1] = (float) (aVertex.y - dy - offsetY) / mapScale;
                        vertices[2] = z;
                        vertices[3] = verticalRep;
                        vertices[4] = 0;
                        vertices[5] = 0;


                        vertices[6] = (float) (lastVertex.x - offsetX) / mapScale;
                        vertices[7] = (float) (lastVertex.y - offsetY) / mapScale;
                        vertices[8] = z;
                        vertices[9] = verticalRep;
                        vertices[10] = fillRateFloat - fillRateFloats;
                        vertices[11] = verticalRep;

                    } else {

                        vertices[0] = (float) (lastVertex.x - offsetX) / mapScale;
                        vertices[1] = (float) (lastVertex.y - offsetY) / mapScale;
                        vertices[2] = z;
                        vertices[3] = verticalRep;
                        vertices[4] = fillRateFloat - fillRateFloats;
                        vertices[5] = 0;

                        vertices[6] = (float) (aVertex.x + dx - offsetX) / mapScale;
                        vertices[7] = (float) (aVertex.y + dy - offsetY) / mapScale;
                        vertices[8] = z;
                        vertices[9] = verticalRep;
                        vertices[10] = 0;
                        vertices[11] = verticalRep;
                    }

                }
                // Both far vertices sit on B's edge points with u = fillRateFloat, so the end cap
                // is square.
                vertices[12] = (float) (bVertex.x - dx - offsetX) / mapScale;
                vertices[13] = (float) (bVertex.y - dy - offsetY) / mapScale;
                vertices[14] = z;
                vertices[15] = verticalRep;
                vertices[16] = fillRateFloat;
                vertices[17] = 0;

                vertices[18] = (float) (bVertex.x + dx - offsetX) / mapScale;
                vertices[19] = (float) (bVertex.y + dy - offsetY) / mapScale;
                vertices[20] = z;
                vertices[21] = verticalRep;
                vertices[22] = fillRateFloat;
                vertices[23] = verticalRep;

                // The four records form a triangle strip in the order −d start, +d start, −d end,
                // +d end, which gives two triangles covering the span.
                segments.add(new RenderSegment(texture, featureId, vertices, 4, null) {
                    @Override
                    public void draw() {
                        // Binds this segment's texture. The position attribute reads the first
                        // four floats of each 24-byte record and the texture coordinate reads the
                        // next two, then the strip is drawn.
                        shader.bindTexture(textureId);
                        mesh.bindAttribute(0, shader.positionLocation, 4, stride);
                        mesh.bindAttribute(4, shader.textureCoordinatesLocation, 2, stride);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.getStride());
                    }
                });
                // Nothing follows the last span, so the method ends here instead of looking for a
                // corner.
                return;
            }

            Vec2 vectorBC = vectorBetween(bVertex, cVertex);

            // The bearing difference is folded into −180..180, so a raw difference of 350 becomes
            // −10. A positive result is handled as a left turn.
            double angle = vectorBC.bearing() - vectorAB.bearing();
            if (angle > 180) {
                angle -= 360;
            } else if (angle < -180) {
                angle += 360;
            }

            boolean leftTurn = angle > 0;

            // dx2, dy2 is the half-width offset along BC's normal. B ± (dx2, dy2) are the BC
            // band's corners at B, and C ± (dx2, dy2) are its corners at C.
            double dx2 = halfWidth * vectorBC.getX();
            double dy2 = vectorBC.getY() * halfWidth;


            Coordinate dLeftPoint = new Coordinate(bVertex.x - dx2, bVertex.y - dy2);
            Coordinate dRightPoint = new Coordinate(bVertex.x + dx2, bVertex.y + dy2);

            Coordinate cLeftPoint = new Coordinate(cVertex.x + dx2, cVertex.y + dy2);
            Coordinate cRightPoint = new Coordinate(cVertex.x - dx2, cVertex.y - dy2);

            //交点
            Coordinate[] vertices = MapEngine.GEOMETRY_FACTORY.createPolygon(new Coordinate[]{dLeftPoint, dRightPoint, cLeftPoint, cRightPoint, dLeftPoint}).intersection(rectAB).getCoordinates();
            // The coordinates scanned below come from intersecting the BC band with rectAB, i.e.
            // the overlap of the two bands around B. The last coordinate is skipped because a
            // polygon ring repeats its first point. Points exactly equal to one of the four B-end
            // corners, or to B itself, are passed over, and the last remaining point, where edges
            // of the two bands cross, becomes joinsVertex.
            ArrayList<Coordinate> vertexList = new ArrayList<>();

            vertexList.add(bLeftPoint);
            vertexList.add(bRightPoint);
            vertexList.add(dLeftPoint);
            vertexList.add(dRightPoint);
            Coordinate joinsVertex = null;
            for (int k = 0; k < vertices.length - 1; k++) {
                Coordinate item = vertices[k];
                if (item.equals(bLeftPoint)) {
                    vertexList.remove(bLeftPoint);
                } else if (item.equals(bRightPoint)) {
                    vertexList.remove(bRightPoint);
                } else if (item.equals(dLeftPoint)) {
                    vertexList.remove(dLeftPoint);
                } else if (item.equals(dRightPoint)) {
                    vertexList.remove(dRightPoint);
                } else {
                    if (!bVertex.equals(item)) {
                        vertexList.add(item);
                        joinsVertex = item;
                    }
                }
            }
            // When the scan leaves no crossing point, B's edge point on the turn side stands in: B
            // + d for a left turn, B − d otherwise.
            if (joinsVertex == null) {
                joinsVertex = leftTurn ? bLeftPoint : bRightPoint;
            }
            float[] vertices1 = new float[24];

            // The start of this strip follows the same rules as the end-cap case above: square at
            // A for the first span, otherwise anchored on the previous join point.
            if (lastVertex == null) {
                vertices1[0] = (float) (aVertex.x - dx - offsetX) / mapScale;
                vertices1[1] = (float) (aVertex.y - dy - offsetY) / mapScale;
                vertices1[2] = z;
                vertices1[3] = verticalRep;
                vertices1[4] = 0;
                vertices1[5] = 0;

                vertices1[6] = (float) (aVertex.x + dx - offsetX) / mapScale;
                vertices1[7] = (float) (aVertex.y + dy - offsetY) / mapScale;
                vertices1[8] = z;
                vertices1[9] = verticalRep;
                vertices1[10] = 0;
                vertices1[11] = verticalRep;

            } else {
                float vx;
                float vy;
                if (lastLeftTurn) {
                    vx = (float) (aVertex.x + dx - lastVertex.x);
                    vy = (float) (aVertex.y + dy - lastVertex.y);
                } else {
                    vx = (float) (aVertex.x - dx - lastVertex.x);
                    vy = (float) (aVertex.y - dy - lastVertex.y);
                }
                Vec2 v = new Vec2(vx, vy);
                double totalDistance = z12 - v.length();

                float fillRateFloats = (float) (texRatio / (width / totalDistance)) * 0.5f;
                if (lastLeftTurn) {
                    vertices1[0] = (float) (aVertex.x - dx - offsetX) / mapScale;
                    vertices1[1] = (float) (aVertex.y - dy - offsetY) / mapScale;
                    vertices1[2] = z;
                    vertices1[3] = verticalRep;
                    vertices1[4] = 0;
                    vertices1[5] = 0;


                    vertices1[6] = (float) (lastVertex.x - offsetX) / mapScale;
                    vertices1[7] = (float) (lastVertex.y - offsetY) / mapScale;
                    vertices1[8] = z;
                    vertices1[9] = verticalRep;
                    vertices1[10] = fillRateFloat - fillRateFloats;
                    vertices1[11] = verticalRep;

                } else {

                    vertices1[0] = (float) (lastVertex.x - offsetX) / mapScale;
                    vertices1[1] = (float) (lastVertex.y - offsetY) / mapScale;
                    vertices1[2] = z;
                    vertices1[3] = verticalRep;
                    vertices1[4] = fillRateFloat - fillRateFloats;
                    vertices1[5] = 0;

                    vertices1[6] = (float) (aVertex.x + dx - offsetX) / mapScale;
                    vertices1[7] = (float) (aVertex.y + dy - offsetY) / mapScale;
                    vertices1[8] = z;
                    vertices1[9] = verticalRep;
                    vertices1[10] = 0;
                    vertices1[11] = verticalRep;
                }
            }

            // The turn-side edge of this span ends at joinsVertex rather than at B ± d, and is
            // shorter by the length of toJoin. joinFillRate is the u there, texRatio·(z12 −
            // |toJoin|)/(2·width). With ratio 2, width 10, z12 50 and |toJoin| 4, this gives 4.6
            // instead of 5.
            float jx;
            float jy;
            if (leftTurn) {
                jx = (float) (bVertex.x + dx - joinsVertex.x);
                jy = (float) (bVertex.y + dy - joinsVertex.y);
            } else {
                jx = (float) (bVertex.x - dx - joinsVertex.x);
                jy = (float) (bVertex.y - dy - joinsVertex.y);
            }
            Vec2 toJoin = new Vec2(jx, jy);
            double joinDistance = z12 - toJoin.length();
            float joinFillRate = (float) (texRatio / (width / joinDistance)) * 0.5f;

            // On a left turn the strip ends at B − d (v 0) and at the join point (v 1). On a right
            // turn it ends at the join point (v 0) and at B + d (v 1). So the +d edge is cut short
            // on left turns and the −d edge on right turns.
            if (leftTurn) {
                vertices1[12] = (float) (bVertex.x - dx - offsetX) / mapScale;
                vertices1[13] = (float) (bVertex.y - dy - offsetY) / mapScale;
                vertices1[14] = z;
                vertices1[15] = verticalRep;
                vertices1[16] = fillRateFloat;
                vertices1[17] = 0;

                vertices1[18] = (float) (joinsVertex.x - offsetX) / mapScale;
                vertices1[19] = (float) (joinsVertex.y - offsetY) / mapScale;
                vertices1[20] = z;
                vertices1[21] = verticalRep;
                vertices1[22] = joinFillRate;
                vertices1[23] = verticalRep;
            } else {
                vertices1[12] = (float) (joinsVertex.x - offsetX) / mapScale;
                vertices1[13] = (float) (joinsVertex.y - offsetY) / mapScale;
                vertices1[14] = z;
                vertices1[15] = verticalRep;
                vertices1[16] = joinFillRate;
                vertices1[17] = 0;

                vertices1[18] = (float) (bVertex.x + dx - offsetX) / mapScale;
                vertices1[19] = (float) (bVertex.y + dy - offsetY) / mapScale;
                vertices1[20] = z;
                vertices1[21] = verticalRep;
                vertices1[22] = fillRateFloat;
                vertices1[23] = verticalRep;
            }

            segments.add(new RenderSegment(texture, featureId, vertices1, 4, null) {
                @Override
                public void draw() {
                    shader.bindTexture(textureId);
                    mesh.bindAttribute(0, shader.positionLocation, 4, stride);
                    mesh.bindAttribute(4, shader.textureCoordinatesLocation, 2, stride);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.getStride());
                }
            });

            // The triangle joins the join point with two edge points on the side away from the
            // join. These are B − d and B − d2 on a left turn, and B + d2 and B + d on a right
            // turn. They are the end of AB's band and the start of BC's band on that side, so the
            // wedge between the two strips is closed.
            Coordinate left = null;
            Coordinate right = null;

            if (leftTurn) {
                left = new Coordinate(bVertex.x - dx, bVertex.y - dy);
            } else {
                left = new Coordinate(bVertex.x + dx2, bVertex.y + dy2);
            }

            if (leftTurn) {
                right = new Coordinate(bVertex.x - dx2, bVertex.y - dy2);
            } else {
                right = new Coordinate(bVertex.x + dx, bVertex.y + dy);
            }

            addTriangle(feature, tex, z, joinsVertex, left, right);
            // The join point and the turn direction carry into the next span, whose strip start is
            // anchored on this point on the same side.
            lastVertex = joinsVertex;
            lastLeftTurn = leftTurn;
        }
    }

    /**
     * Adds one triangle drawn with GL_TRIANGLES. Vertex a gets v = 1, while b and c get v = 0, and
     * all three use u = 0. The triangle therefore samples a single texture column from its bottom
     * to its top edge.
     */
    private void addTriangle(Feature feature, TextureInfo tex, float z, Coordinate a, Coordinate b, Coordinate c) {
        int texture = tex.textureId;
        double offsetX = map.getOffsetX();
        double offsetY = map.getOffsetY();
        float mapScale = map.getMapScale();
        String featureId = feature.getId();
        float u = 0;

        float[] vertices = new float[]{
                (float) (b.x - offsetX) / mapScale, (float) (b.y - offsetY) / mapScale, z, 1, u, 0,
                (float) (a.x - offsetX) / mapScale, (float) (a.y - offsetY) / mapScale, z, 1, u, 1,
                (float) (c.x - offsetX) / mapScale, (float) (c.y - offsetY) / mapScale, z, 1, u, 0
        };

        segments.add(new RenderSegment(texture, featureId, vertices, 3, null) {
            @Override
            public void draw() {
                shader.bindTexture(textureId);
                mesh.bindAttribute(0, shader.positionLocation, 4, stride);
                mesh.bindAttribute(4, shader.textureCoordinatesLocation, 2, stride);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mesh.getStride());
            }
        });
    }

    /**
     * Builds a triangle fan centred on center that sweeps from start towards end, with left
     * choosing the direction of rotation. Each rim point is start rotated about center, so it lies
     * at start's distance from center; the fan closes on end itself.
     */
    private void addArcSegments(Feature feature, TextureInfo texInfo, float z, boolean left, Coordinate center, Coordinate start, Coordinate end) {

        int texture = texInfo.textureId;
        double offsetX = map.getOffsetX();
        double offsetY = map.getOffsetY();
        float mapScale = map.getMapScale();
        String featureId = feature.getId();
        Vec2 a = new Vec2((float) (start.x - center.x), (float) (start.y - center.y));
        Vec2 b = new Vec2((float) (end.x - center.x), (float) (end.y - center.y));
        // The fan uses the whole-degree part of this angle as its step count.
        double degrees = Vec2.angleDegrees(a, b);
        Logger2.logInfo("拐角角度是 :" + degrees);
        // one fan step per degree
        int segments = (int) (degrees / 1);
        // Records are the centre, the start, one per whole degree, and the end, giving segments +
        // 3 vertices. For example, 45.7° gives 45 steps and 48 vertices, with the last rotated
        // point at 45° followed by end.
        float[] vertices = new float[6 * (segments + 3)];
        float u = 0;
        vertices[0] = (float) ((center.x - offsetX) / mapScale);
        vertices[1] = (float) ((center.y - offsetY) / mapScale);
        vertices[2] = z;
        vertices[3] = 1;
        vertices[4] = u;
        vertices[5] = 1;
        vertices[6] = (float) ((start.x - offsetX) / mapScale);
        vertices[7] = (float) ((start.y - offsetY) / mapScale);
        vertices[8] = z;
        vertices[9] = 1;
        vertices[10] = u;
        vertices[11] = 0;

        int j = 12;
        for (int i = 0; i < segments; i++) {
            float step = i + 1;
            // Step i+1 rotates by −(i+1) degrees, and the sign is flipped when left is false, so
            // the two turn directions sweep opposite ways.
            float angle = -1f * step;
            Matrix4 rotation = new Matrix4();
            if (!left) {
                angle = -angle;
            }
            rotation.rotate(angle, 0, 0, 1);
            // With w = 0 only the matrix's rotation acts on the offset vector a, so its length is
            // kept. The centre is added back when the position is written.
            Vec4 rotated = rotation.multiplyVec4(new Vec4(a.getX(), a.getY(), 0, 0));
            vertices[j++] = (float) ((rotated.getX() + center.x - offsetX) / mapScale);
            vertices[j++] = (float) ((rotated.getY() + center.y - offsetY) / mapScale);
            vertices[j++] = z;
            vertices[j++] = 1;
            vertices[j++] = u;
            vertices[j++] = 0;
        }


        vertices[j++] = (float) ((end.x - offsetX) / mapScale);
        vertices[j++] = (float) ((end.y - offsetY) / mapScale);
        vertices[j++] = z;
        vertices[j++] = 1;
        vertices[j++] = u;
        vertices[j] = 0;

        // The local step count shadows the field of the same name, so the list is reached through
        // this.segments; the vertex count passed here matches the records written above.
        this.segments.add(new RenderSegment(texture, featureId, vertices, segments + 3, null) {
            @Override
            public void draw() {
                shader.bindTexture(textureId);
                mesh.bindAttribute(0, shader.positionLocation, 4, stride);
                mesh.bindAttribute(4, shader.textureCoordinatesLocation, 2, stride);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, mesh.getStride());
            }
        });
    }

    /**
     * Round joins: each span's strip ends at the join point with the full width on one side.
     * An arc fan of radius width centered on the join point fills the corner.
     */
    private void addRoundSegments(Feature feature, TextureInfo texInfo, float width, float z) {

        // ratio plays the same part as texRatio in addTriangleSegments: one unit of u covers
        // 2·width/ratio of line length.
        float ratio = (float) texInfo.width / (float) texInfo.height;
        int texture = texInfo.textureId;
        double offsetX = map.getOffsetX();
        double offsetY = map.getOffsetY();
        float mapScale = map.getMapScale();
        String featureId = feature.getId();

        // Holds 1 and is written as the w component and as the v coordinate on the +d edge. The
        // texture's u coordinate goes in the fifth float of each record.
        float u = 1.0f;

        LineString line = (LineString) feature.getGeometry();

        LineMerger lineMerger;
        lineMerger = new LineMerger();
        lineMerger.add(line);

        // As in addTriangleSegments, only the first merged line is turned into geometry.
        Coordinate[] coordinates = ((LineString) ((ArrayList) lineMerger.getMergedLineStrings()).get(0)).getCoordinates();


        int lastIndex = coordinates.length - 1;
        boolean lastLeftTurn = false;
        Coordinate lastCorner = null;

        for (int i = 0; i < lastIndex; i++) {
            Coordinate a = coordinates[i];
            Coordinate b = coordinates[i + 1];
            Coordinate c = null;
            if (i != lastIndex - 1) {
                c = coordinates[i + 2];
            }

            Vec2 vectorAB = vectorBetween(a, b);
            float d = width / 2.0f;
            double dx = d * vectorAB.getX();
            double dy = d * vectorAB.getY();

            // da and db are A's edge points on the −d and +d sides. dc and dd are B's edge points
            // on the +d and −d sides. Together with a repeat of A − d, they close the span's band
            // as a ring.
            Coordinate da = new Coordinate(a.x - dx, a.y - dy);
            Coordinate db = new Coordinate(a.x + dx, a.y + dy);

            Coordinate dc = new Coordinate(b.x + dx, b.y + dy);
            Coordinate dd = new Coordinate(b.x - dx, b.y - dy);

            Polygon rectangle = MapEngine.GEOMETRY_FACTORY.createPolygon(new Coordinate[]{
                    da, db, dc, dd, new Coordinate(a.x - dx, a.y - dy)
            });

            if (c == null) {
                float[] vertices = new float[24];
                if (lastCorner == null) {
                    vertices[0] = (float) (a.x - dx - offsetX) / mapScale;
                    vertices[1] = (float) (a.y - dy - offsetY) / mapScale;
                    vertices[2] = z;
                    vertices[3] = u;
                    vertices[4] = 0;
                    vertices[5] = 0;

                    vertices[6] = (float) (a.x + dx - offsetX) / mapScale;
                    vertices[7] = (float) (a.y + dy - offsetY) / mapScale;
                    vertices[8] = z;
                    vertices[9] = u;
                    vertices[10] = 0;
                    vertices[11] = u;

                } else {

                    // After a corner, the strip starts at full width beside the previous join
                    // point: from lastCorner − 2d to lastCorner after a left turn, and from
                    // lastCorner to lastCorner + 2d after a right turn. Here d's offset is along
                    // this span's normal, which is the previous span's BC normal, so the start
                    // matches the previous strip's end.
                    if (lastLeftTurn) {
                        vertices[0] = (float) (lastCorner.x - dx * 2 - offsetX) / mapScale;
                        vertices[1] = (float) (lastCorner.y - dy * 2 - offsetY) / mapScale;
                        vertices[2] = z;
                        vertices[3] = u;

                        vertices[4] = 0;
                        vertices[5] = 0;

                        vertices[6] = (float) (lastCorner.x - offsetX) / mapScale;
                        vertices[7] = (float) (lastCorner.y - offsetY) / mapScale;
                        vertices[8] = z;
                        vertices[9] = u;

                        vertices[10] = 0;
                        vertices[11] = u;
                    } else {
                        vertices[0] = (float) (lastCorner.x - offsetX) / mapScale;
                        vertices[1] = (float) (lastCorner.y - offsetY) / mapScale;
                        vertices[2] = z;
                        vertices[3] = u;
                        vertices[4] = 0;
                        vertices[5] = 0;

                        vertices[6] = (float) (lastCorner.x + dx * 2 - offsetX) / mapScale;
                        vertices[7] = (float) (lastCorner.y + dy * 2 - offsetY) / mapScale;
                        vertices[8] = z;
                        vertices[9] = u;

                        vertices[10] = 0;
                        vertices[11] = u;
                    }
                }

                // u at the end comes from the length from the strip's actual start (the previous
                // join point, or A) to B. Values below 1 are set to 0. With ratio 2 and width 10,
                // a length of 8 gives 1.6 → 0.8 → 0, so such a short span samples one texture
                // column.
                double val = ratio / (width / (lastCorner != null ? lastCorner : a).distance(b));
                float x = (float) val * 0.5f;
                if (x < 1.0f) {
                    x = 0;
                }

                vertices[12] = (float) (b.x - dx - offsetX) / mapScale;
                vertices[13] = (float) (b.y - dy - offsetY) / mapScale;
                vertices[14] = z;
                vertices[15] = u;

                vertices[16] = x;
                vertices[17] = 0;

                vertices[18] = (float) (b.x + dx - offsetX) / mapScale;
                vertices[19] = (float) (b.y + dy - offsetY) / mapScale;
                vertices[20] = z;
                vertices[21] = u;
                vertices[22] = x;
                vertices[23] = u;

                segments.add(new RenderSegment(texture, featureId, vertices, 4, null) {
                    @Override
                    public void draw() {
                        shader.bindTexture(textureId);
                        mesh.bindAttribute(0, shader.positionLocation, 4, stride);
                        mesh.bindAttribute(4, shader.textureCoordinatesLocation, 2, stride);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.getStride());
                    }
                });
                return;

            } else {

                // The turn is detected the same way as in addTriangleSegments: a bearing
                // difference folded into −180..180, with a positive value treated as left.
                Vec2 vectorBC = vectorBetween(b, c);
                double angle = vectorBC.bearing() - vectorAB.bearing();
                if (angle > 180) {
                    angle -= 360;
                } else if (angle < -180) {
                    angle += 360;
                }

                boolean leftTurn = angle > 0;
                double dx2 = d * vectorBC.getX();
                double dy2 = vectorBC.getY() * d;

                // ea and ee are the BC band's corners at B on the −d2 and +d2 sides, and ec and ef
                // are its corners at C.
                Coordinate ea = new Coordinate(b.x - dx2, b.y - dy2);
                Coordinate ee = new Coordinate(b.x + dx2, b.y + dy2);
                Coordinate ec = new Coordinate(c.x + dx2, c.y + dy2);
                Coordinate ef = new Coordinate(c.x - dx2, c.y - dy2);

                // The overlap of the BC band with this span's band is scanned as in
                // addTriangleSegments. Corners of either band at B, and B itself, are passed over;
                // the last other point, a crossing of band edges, becomes joinPoint.
                Coordinate[] bends = MapEngine.GEOMETRY_FACTORY.createPolygon(new Coordinate[]{ea, ee, ec, ef, ea}).intersection(rectangle).getCoordinates();

                ArrayList<Coordinate> bendList = new ArrayList<>();
                bendList.add(dc);
                bendList.add(dd);
                bendList.add(ea);
                bendList.add(ee);
                Coordinate joinPoint = null;
                for (int k = 0; k < bends.length - 1; k++) {
                    Coordinate item = bends[k];
                    if (item.equals(dc)) {
                        bendList.remove(dc);
                    } else if (item.equals(dd)) {
                        bendList.remove(dd);
                    } else if (item.equals(ea)) {
                        bendList.remove(ea);
                    } else if (item.equals(ee)) {
                        bendList.remove(ee);
                    } else {
                        if (!b.equals(item)) {
                            bendList.add(item);
                            joinPoint = item;
                        }
                    }
                }


                float[] vertices = new float[24];

                if (lastCorner == null) {
                    vertices[0] = (float) (a.x - dx - offsetX) / mapScale;
                    vertices[1] = (float) (a.y - dy - offsetY) / mapScale;
                    vertices[2] = z;
                    vertices[3] = u;
                    vertices[4] = 0;
                    vertices[5] = 0;

                    vertices[6] = (float) (a.x + dx - offsetX) / mapScale;
                    vertices[7] = (float) (a.y + dy - offsetY) / mapScale;
                    vertices[8] = z;
                    vertices[9] = u;
                    vertices[10] = 0;
                    vertices[11] = u;

                } else {

                    if (lastLeftTurn) {
                        vertices[0] = (float) (lastCorner.x - dx * 2 - offsetX) / mapScale;
                        vertices[1] = (float) (lastCorner.y - dy * 2 - offsetY) / mapScale;
                        vertices[2] = z;
                        vertices[3] = u;

                        vertices[4] = 0;
                        vertices[5] = 0;

                        vertices[6] = (float) (lastCorner.x - offsetX) / mapScale;
                        vertices[7] = (float) (lastCorner.y - offsetY) / mapScale;
                        vertices[8] = z;
                        vertices[9] = u;

                        vertices[10] = 0;
                        vertices[11] = u;
                    } else {
                        vertices[0] = (float) (lastCorner.x - offsetX) / mapScale;
                        vertices[1] = (float) (lastCorner.y - offsetY) / mapScale;
                        vertices[2] = z;
                        vertices[3] = u;
                        vertices[4] = 0;
                        vertices[5] = 0;

                        vertices[6] = (float) (lastCorner.x + dx * 2 - offsetX) / mapScale;
                        vertices[7] = (float) (lastCorner.y + dy * 2 - offsetY) / mapScale;
                        vertices[8] = z;
                        vertices[9] = u;

                        vertices[10] = 0;
                        vertices[11] = u;
                    }
                }
                // If no join point was found, the B corner on the joining side is used instead.
                if (joinPoint == null) joinPoint = leftTurn ? dc : dd;
                // From here on, a names the strip's real start, so u is measured from the previous
                // join point whenever there was one.
                if (lastCorner != null) {
                    a = lastCorner;
                }

                // For example, ratio 2, width 10 and a length of 24 to joinPoint give 4.8 → 2.4; a
                // result under 1 would be dropped to 0 as in the end-cap case.
                double val = ratio / (width / a.distance(joinPoint));
                float x = (float) val * 0.5f;

                if (x < 1) {
                    x = 0;
                }


                // The strip ends on the full-width pair joinPoint and joinPoint ∓ 2d, matching the
                // way the next span starts at lastCorner.
                if (leftTurn) {
                    vertices[12] = (float) (joinPoint.x - dx * 2 - offsetX) / mapScale;
                    vertices[13] = (float) (joinPoint.y - dy * 2 - offsetY) / mapScale;
                    vertices[14] = z;
                    vertices[15] = u;
                    vertices[16] = x;
                    vertices[17] = 0;
                    vertices[18] = (float) (joinPoint.x - offsetX) / mapScale;
                    vertices[19] = (float) (joinPoint.y - offsetY) / mapScale;
                    vertices[20] = z;
                    vertices[21] = u;
                    vertices[22] = x;
                    vertices[23] = u;

                } else {
                    vertices[12] = (float) (joinPoint.x - offsetX) / mapScale;
                    vertices[13] = (float) (joinPoint.y - offsetY) / mapScale;
                    vertices[14] = z;
                    vertices[15] = u;

                    vertices[16] = x;
                    vertices[17] = 0;

                    vertices[18] = (float) (joinPoint.x + dx * 2 - offsetX) / mapScale;
                    vertices[19] = (float) (joinPoint.y + dy * 2 - offsetY) / mapScale;
                    vertices[20] = z;
                    vertices[21] = u;
                    vertices[22] = x;
                    vertices[23] = u;
                }

                segments.add(new RenderSegment(texture, featureId, vertices, 4, null) {
                    @Override
                    public void draw() {
                        shader.bindTexture(textureId);
                        mesh.bindAttribute(0, shader.positionLocation, 4, stride);
                        mesh.bindAttribute(4, shader.textureCoordinatesLocation, 2, stride);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.getStride());
                    }
                });

                // Arc endpoints lie at distance 2d (= width) from joinPoint, along AB's and BC's
                // normals, so the fan closes the gap between the two strips' outer edges.
                Coordinate leftA = null;
                Coordinate rightB = null;
                if (leftTurn) {
                    leftA = new Coordinate(joinPoint.x - dx * 2, joinPoint.y - dy * 2);
                } else {
                    leftA = new Coordinate(joinPoint.x + dx * 2, joinPoint.y + dy * 2);
                }

                if (leftTurn) {
                    rightB = new Coordinate(joinPoint.x - dx2 * 2, joinPoint.y - dy2 * 2);
                } else {
                    rightB = new Coordinate(joinPoint.x + dx2 * 2, joinPoint.y + dy2 * 2);
                }

                // joinPoint is passed as the centre, so the fan's radius is 2d, the full line
                // width. leftTurn selects the sweep direction from AB's normal to BC's normal.
                addArcSegments(feature, texInfo, z, leftTurn, joinPoint, leftA, rightB);

                // Remembered so the next span's strip starts at full width beside this join point.
                lastCorner = joinPoint;
                lastLeftTurn = leftTurn;
            }
        }
    }

    /**
     * Records the feature and appends its meshes. Calling this again for the same feature adds
     * another set of segments next to the existing ones, because nothing is removed first.
     */
    private void addNavigationSegments(Feature feature, TextureInfo texInfo, float width, float z) {
        if (features == null) {
            features = new FeatureCollection();
        }
        features.addFeature(feature);
        // Calling equals on the constant keeps this comparison valid even if joinType were null;
        // any value other than TRIANGLE takes the round path.
        if (JoinType.TRIANGLE.equals(joinType)) {
            addTriangleSegments(feature, texInfo, width, z);
        } else {
            addRoundSegments(feature, texInfo, width, z);
        }
    }

    /**
     * Nothing is drawn at once: the built meshes join segments and show up on the next onDraw. The
     * method returns without building anything when there is no style manager, no style for the
     * key, a width of zero or less, or no bitmap for the style's image name.
     */
    public void drawNavigationLine(Feature line, String navigationKey) {

        if (map.getStyleManager() == null) {
            return;
        }
        IconStyleData iconStyleData = map.getStyleManager().getIconStyle(navigationKey);
        if (iconStyleData == null) {
            Logger2.logInfo("Could not renderer " + navigationKey + "navigationLine. Checkout your style.json.");
            return;
        }
        // The style's offsetX is used as the line width in line units before scaling.
        if (iconStyleData.offsetX <= 0) {
            return;
        }
        // The style's offsetY sets the depth as offsetY/100, so 50 gives 0.5. Any negative offsetY
        // is replaced by 0.0001.
        float z;
        if (iconStyleData.offsetY < 0) {
            z = 0.0001f;
        } else {
            z = iconStyleData.offsetY / 100f;
        }

        TextureInfo navigationInfo = textureCache.get(iconStyleData.name);
        if (navigationInfo == null) {
            Bitmap image = BitmapLoader.loadAssetBitmap(map.getContext(), iconStyleData.name);
            if (image == null) {
                Logger2.logInfo("navigation image is null.");
                return;
            }

            // The bitmap size is stored with the texture id because the builders need its
            // width-to-height ratio for u.
            int width = image.getWidth();
            int height = image.getHeight();

            int texture = TextureUtils.loadTexture(image, true, true);

            navigationInfo = new TextureInfo(texture, width, height);
            textureCache.put(iconStyleData.name, navigationInfo);

            addNavigationSegments(line, navigationInfo, iconStyleData.offsetX, z);
        } else {
            addNavigationSegments(line, navigationInfo, iconStyleData.offsetX, z);
        }
    }

    /**
     * Removes the feature from features and every segment carrying its id, calling release on each
     * one. Returns true when at least one segment was removed. When there are no segments at all,
     * it returns false without touching features.
     */
    public boolean removeById(String id) {
        if (segments == null || segments.size() == 0) {
            return false;
        }
        if (features != null) {
            features.removeFeature(id);
        }
        // Removing through the iterator lets the list shrink while it is being walked.
        Iterator<Renderable> iterator = segments.iterator();

        boolean deleted = false;
        while (iterator.hasNext()) {
            Renderable renderable = iterator.next();
            if (StringUtils.equals(renderable.getId(), id)) {
                renderable.release();
                iterator.remove();
                deleted = true;
            }
        }
        return deleted;
    }

    /**
     * Depth testing is turned off, so overlaps between segments resolve purely by draw order. The
     * shared matrices are set once per frame, and each segment then binds its own texture and
     * attributes.
     */
    @Override
    protected void onDraw(AbstractMapView mapView) {

        mapView.disableDepthTest();

        shader.useProgram();
        shader.setMatrices(mapView.getProjectionMatrix(), mapView.getCamera().getMatrix(), mapView.getModelMatrix());

        for (Renderable renderable : segments) {
            renderable.draw();
        }
    }

    /**
     * Empties features, releases every segment and clears the list. Textures in textureCache are
     * kept, so later lines with the same style reuse them.
     */
    public void clearAll() {
        if (features == null) {
            features = new FeatureCollection();
        } else {
            features.clearAllFeature();
        }
        for (Renderable renderable : segments) {
            renderable.release();
        }
        segments.clear();
    }

    /**
     * Returns the collection itself, so callers see later additions and removals.
     */
    public FeatureCollection getFeatures() {
        return features;
    }

    /**
     * Corner styles chosen through joinType: TRIANGLE for bevel triangles, ROUND for arc fans.
     */
    public enum JoinType {
        TRIANGLE,
        ROUND
    }

    /**
     * What segments holds. getId must return the feature id, because removeById matches on it.
     */
    private interface Renderable {
        void draw();

        String getId();

        void release();
    }

    /**
     * A GL texture id together with the source bitmap's pixel size, whose width-to-height ratio
     * sets how often the texture repeats along a line.
     */
    private static class TextureInfo {

        public int textureId;
        public int width;
        public int height;

        public TextureInfo(int texture, int w, int h) {
            this.textureId = texture;
            this.width = w;
            this.height = h;
        }
    }

    /**
     * uvs is always passed as null here because u and v are interleaved in the vertex records.
     */
    private abstract static class RenderSegment implements Renderable {

        /**
         * Built from one interleaved record array of six floats per vertex, laid out as the draw
         * methods' attribute bindings expect.
         */
        protected VertexBuffer mesh;
        protected String featureId;
        protected int textureId;

        /**
         * numberOfVertices must match the records in vertices: 4 for strips, 3 for triangles and
         * segments + 3 for fans, since the draw call takes its count from the mesh.
         */
        protected RenderSegment(int textureId, String featureId, float[] vertices, int numberOfVertices, float[] uvs) {
            this.mesh = new VertexBuffer(vertices, numberOfVertices, uvs);
            this.featureId = featureId;
            this.textureId = textureId;
        }

        @Override
        public String getId() {
            return featureId;
        }

        /**
         * Does nothing in this class; removeById and clearAll call it on each segment before
         * dropping it.
         */
        @Override
        public void release() {
        }
    }
}
