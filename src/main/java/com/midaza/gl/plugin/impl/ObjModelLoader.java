/*
 * Reads a Wavefront OBJ model and its MTL material file, from app assets or the file system, and
 * builds a Layer from them. loadModel reads the OBJ line by line: it collects positions, texture
 * coordinates and normals, and turns faces into triangle index lists, one list per usemtl group.
 * addVertexIndex merges repeated position/texture/normal triples into one shared vertex table, so
 * every group's indices point into a single interleaved attribute array that is built at the end.
 * An mtllib line calls loadMaterials, and the model is rejected with null if no library was loaded
 * or any step throws.
 */
package com.midaza.gl.plugin.impl;

import android.content.Context;

import com.midaza.gl.layer.KeyedStore;
import com.midaza.gl.layer.Layer;
import com.midaza.gl.layer.ListLayer;
import com.midaza.gl.layer.MaterialLibrary;
import com.midaza.gl.layer.Node;
import com.midaza.gl.layer.Node.Cell;
import com.midaza.gl.layer.Node.Vec3;
import com.midaza.gl.plugin.IModelLoader;
import com.midaza.gl.utils.Logger2;
import com.midaza.gl.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Loads OBJ text through IModelLoader; its only state is the Context, which is used to reach the
 * AssetManager when the source is Assets.
 */
public class ObjModelLoader implements IModelLoader {

    private Context context;

    public ObjModelLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns null if the file cannot be opened or a read fails; otherwise it returns a library
     * that holds every newmtl block, even ones with no properties. Each material's texture field
     * is set to the model source, so its texture is later looked up in the same place as the
     * model.
     */
    private MaterialLibrary loadMaterials(ModelSource modelSource, String path, String name) {
        InputStream inputStream = null;
        // Load via Android's AssetManager
        if (modelSource.equals(ModelSource.Assets)) {
            try {
                // path and name are joined directly, so path must already end with a separator.
                inputStream = context.getAssets().open(path + name);

            } catch (IOException e) {
                Logger2.logDebug("Could not open file " + path + name);
                return null;
            }
        } else {
            File file = new File(path + name);
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Logger2.logDebug("Could not open file " + path + name);
                return null;
            }
        }
        MaterialLibrary materialLibrary;
        try {
            materialLibrary = new MaterialLibrary();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            MaterialLibrary.Material curMaterial = null;

            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();

                // Splits only on runs of spaces, so "Kd 0.8 0.5 0.2" gives five tokens;
                // tab-separated values would stay joined in one token.
                String tokens[] = line.split("[ ]+");
                // The material is registered under its name before its properties are read; the
                // lines after it fill it in until the next newmtl.
                if (line.startsWith("newmtl")) {
                    curMaterial = new MaterialLibrary.Material();
                    curMaterial.texture = modelSource;
                    materialLibrary.add(tokens[1], curMaterial);
                    continue;
                }

                // Property lines that come before the first newmtl have no material to apply to
                // and are ignored.
                if (curMaterial == null) {
                    continue;
                }

                // Only NumberFormatException is caught here: it is printed, the rest of that line
                // is skipped, and the material keeps any values it already had.
                try {
                    if (line.startsWith("Ka")) {
                        curMaterial.ambient = new float[]{
                                Float.parseFloat(tokens[1]),
                                Float.parseFloat(tokens[2]),
                                Float.parseFloat(tokens[3])
                        };
                    }

                    if (line.startsWith("Kd")) {
                        curMaterial.diffuse = new float[]{
                                Float.parseFloat(tokens[1]),
                                Float.parseFloat(tokens[2]),
                                Float.parseFloat(tokens[3])
                        };
                    }

                    if (line.startsWith("Ks")) {
                        curMaterial.specular = new float[]{
                                Float.parseFloat(tokens[1]),
                                Float.parseFloat(tokens[2]),
                                Float.parseFloat(tokens[3])
                        };
                    }

                    // Emission color
                    if (line.startsWith("Ke")) {
                        curMaterial.emissive = new float[]{
                                Float.parseFloat(tokens[1]),
                                Float.parseFloat(tokens[2]),
                                Float.parseFloat(tokens[3])
                        };
                    }

                    if (line.startsWith("illum")) {
                        curMaterial.illumination = Integer.parseInt(tokens[1]);
                    }

                    // Texture mapping
                    if (line.startsWith("map_Kd")) {
                        // The texture file name is prefixed with the model's directory, so map_Kd
                        // paths are taken as relative to the MTL location.
                        curMaterial.mapName = path + tokens[1];
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return materialLibrary;
    }

    /**
     * Gives each distinct cell key a dense index, 0, 1, 2 and so on, in order of first use, and
     * appends that index to the current group's list. For faces 1/1/1 2/2/2 3/3/3 and then 1/1/1
     * 3/3/3 4/4/4, the list becomes 0,1,2,0,2,3.
     */
    private void addVertexIndex(Cell cell, LinkedHashMap<String, Cell> cellMap, ArrayList<Integer> indices) {
        int index = -1;
        String key = cell.toKey();
        if (cellMap.get(key) != null) index = cellMap.get(key).index;
        if (index == -1) {
            // The map size is the next free index; this matches the LinkedHashMap's insertion
            // order, which the attribute array in loadModel depends on.
            index = cellMap.size();
            cell.index = index;
            cellMap.put(key, cell);
        }
        indices.add(index);
    }

    @Override
    public Layer loadModel(ModelSource modelSource, String path, String name, boolean strip) {

        // An empty path returns null before any stream is opened.
        if (StringUtils.isEmpty(path)) return null;
        InputStream inputStream = null;
        // Load via Android's AssetManager
        if (modelSource.equals(ModelSource.Assets)) {
            try {
                inputStream = context.getAssets().open(path + name);

            } catch (IOException e) {
                Logger2.logDebug("Could not open file " + path + name);
                return null;
            }
        } else {
            File file = new File(path + name);
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Logger2.logDebug("Could not open file " + path + name);
                return null;
            }
        }

        ArrayList<Node.Vec3> vertexes = new ArrayList<>();
        ArrayList<Node.Vec3> texture_vertexes = new ArrayList<>();
        ArrayList<Node.Vec3> normal_vertexes = new ArrayList<>();
        ArrayList<Integer> indices = new ArrayList<>();
        LinkedHashMap<String, Cell> cellMap = new LinkedHashMap<>();

        Node node = null;
        // strip picks a KeyedStore; otherwise a ListLayer is used.
        Layer layer = strip ? new KeyedStore() : new ListLayer();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // The raw line is split without trimming, and the v and f checks below also test
                // the raw line, so lines with leading whitespace are ignored by them.
                String[] params = line.split("[ ]+");
                // material
                if (line.trim().startsWith("mtllib")) {
                    // The MTL file is looked up under the same path; if it fails to load, the
                    // library stays null and the final check rejects the model.
                    layer.setLibrary(loadMaterials(modelSource, path, params[1]));
                } else if (line.trim().startsWith("usemtl")) {
                    // A new usemtl closes the current group: its indices become the node's index
                    // buffer, and setLevel receives the index count. cellMap is not reset, so all
                    // groups share one vertex table.
                    if (null != node) {
                        int len = indices.size();
                        short[] vertInd = new short[len];
                        for (int i = 0; i < len; i++) {
                            vertInd[i] = indices.get(i).shortValue();
                        }
                        node.setLevel(len);
                        node.setIndices(vertInd);
                        indices.clear();
                        layer.add(node);
                    }
                    // Each usemtl group becomes its own Node, with the material name as its id.
                    node = new Node(layer);
                    node.setId(params[1]);
                    continue;
                } else if (line.startsWith("v")) {
                    // The second character separates texture coordinates (vt) and normals (vn)
                    // from positions (v followed by a space).
                    char c = line.charAt(1);
                    if (c == 't') {
                        Vec3 vec = new Node.Vec3();
                        vec.values[0] = Float.parseFloat(params[1]);
                        // The second texture coordinate is negated, so a V of 0.25 is stored as
                        // -0.25.
                        vec.values[1] = -Float.parseFloat(params[2]);
                        texture_vertexes.add(vec);
                    } else if (c == 'n') {
                        Vec3 vec = new Node.Vec3();
                        vec.values[0] = Float.parseFloat(params[1]);
                        vec.values[1] = Float.parseFloat(params[2]);
                        vec.values[2] = Float.parseFloat(params[3]);
                        normal_vertexes.add(vec);
                    } else {
                        Vec3 vec = new Node.Vec3();
                        vec.values[0] = Float.parseFloat(params[1]);
                        vec.values[1] = Float.parseFloat(params[2]);
                        vec.values[2] = Float.parseFloat(params[3]);
                        // Only positions widen the layer bounds; texture coordinates and normals
                        // do not.
                        layer.expandBounds(vec.values[0], vec.values[1], vec.values[2]);
                        vertexes.add(vec);
                    }
                }
                // faces: triangles, quads split into two triangles
                if (line.startsWith("f")) {
                    // Faces with more than four vertices throw; the outer catch turns this into a
                    // null result.
                    if (params.length > 5) {
                        throw new IllegalArgumentException("the model face vertex is Too much " + (params.length - 1) + ".Could not resolve. " + line);
                    }

                    if (params.length == 4) {
                        for (int i = 1; i < 4; i++) {
                            // Each face vertex must have the full v/vt/vn form; a form such as
                            // 5//3 yields an empty field, parseInt throws, and the model is
                            // rejected.
                            String[] subParams = params[i].trim().split("/");
                            int a = Integer.parseInt(subParams[0]);
                            int d = Integer.parseInt(subParams[1]);
                            int b = Integer.parseInt(subParams[2]);
                            Cell newCell = new Node.Cell();
                            // OBJ indices start at 1, so 1/1/1 maps to entry 0 of each list.
                            newCell.vertexIndex = a - 1;
                            newCell.textureIndex = d - 1;
                            newCell.normalIndex = b - 1;
                            addVertexIndex(newCell, cellMap, indices);
                        }
                    }

                    // A quad 1,2,3,4 is split into the triangles (1,2,3) and (1,3,4), which keeps
                    // the original winding order.
                    if (params.length == 5) {
                        String[] subParams1 = params[1].trim().split("/");
                        String[] subParams2 = params[2].trim().split("/");
                        String[] subParams3 = params[3].trim().split("/");
                        String[] subParams4 = params[4].trim().split("/");
                        int a1 = Integer.parseInt(subParams1[0]);
                        int d1 = Integer.parseInt(subParams1[1]);
                        int b1 = Integer.parseInt(subParams1[2]);
                        int a2 = Integer.parseInt(subParams2[0]);
                        int d2 = Integer.parseInt(subParams2[1]);
                        int b2 = Integer.parseInt(subParams2[2]);
                        int a3 = Integer.parseInt(subParams3[0]);
                        int d3 = Integer.parseInt(subParams3[1]);
                        int b3 = Integer.parseInt(subParams3[2]);
                        int a4 = Integer.parseInt(subParams4[0]);
                        int d4 = Integer.parseInt(subParams4[1]);
                        int b4 = Integer.parseInt(subParams4[2]);
                        Cell newCell1 = new Cell();
                        newCell1.vertexIndex = a1 - 1;
                        newCell1.textureIndex = d1 - 1;
                        newCell1.normalIndex = b1 - 1;
                        Cell newCell2 = new Cell();
                        newCell2.vertexIndex = a2 - 1;
                        newCell2.textureIndex = d2 - 1;
                        newCell2.normalIndex = b2 - 1;
                        Cell newCell3 = new Cell();
                        newCell3.vertexIndex = a3 - 1;
                        newCell3.textureIndex = d3 - 1;
                        newCell3.normalIndex = b3 - 1;
                        Cell newCell4 = new Cell();
                        newCell4.vertexIndex = a4 - 1;
                        newCell4.textureIndex = d4 - 1;
                        newCell4.normalIndex = b4 - 1;
                        addVertexIndex(newCell1, cellMap, indices);
                        addVertexIndex(newCell2, cellMap, indices);
                        addVertexIndex(newCell3, cellMap, indices);
                        addVertexIndex(newCell1, cellMap, indices);
                        addVertexIndex(newCell3, cellMap, indices);
                        addVertexIndex(newCell4, cellMap, indices);
                    }
                }
            }

            // The library check runs only after the whole file has been read, so a model with no
            // usable mtllib is parsed in full and then discarded.
            if (layer.getLibrary() == null) {
                Logger2.logDebug("Could not find obj mtlLib.");
                return null;
            }

            // The last group has no usemtl after it, so it is flushed here.
            if (null != node) {
                int len = indices.size();
                short[] vertInd = new short[len];
                for (int i = 0; i < len; i++) {
                    // Values up to 32767 fit in a short unchanged.
                    vertInd[i] = indices.get(i).shortValue();
                }
                node.setLevel(len);
                node.setIndices(vertInd);
                indices.clear();
                layer.add(node);
            }

            // Each unique cell takes 8 floats in this order: position x,y,z, texture u,v, normal
            // x,y,z. For example, 3 cells give 24 floats, and the cell with index 2 starts at
            // offset 16.
            int len = cellMap.size();
            int i = 0;
            float[] attributes = new float[len * 8];
            // The key set is iterated in insertion order, which equals each cell's assigned index,
            // so offset j*8 lines up with index j in the index buffers.
            Object[] set = cellMap.keySet().toArray();
            for (int j = 0; j < len; j++) {
                Cell newCell = cellMap.get(set[j].toString());
                attributes[i++] = vertexes.get(newCell.vertexIndex).values[0];
                attributes[i++] = vertexes.get(newCell.vertexIndex).values[1];
                attributes[i++] = vertexes.get(newCell.vertexIndex).values[2];
                // Texture coordinates only use two components; the third Vec3 slot is never read.
                attributes[i++] = texture_vertexes.get(newCell.textureIndex).values[0];
                attributes[i++] = texture_vertexes.get(newCell.textureIndex).values[1];
                attributes[i++] = normal_vertexes.get(newCell.normalIndex).values[0];
                attributes[i++] = normal_vertexes.get(newCell.normalIndex).values[1];
                attributes[i++] = normal_vertexes.get(newCell.normalIndex).values[2];
            }
            layer.setMatrix(attributes);
            return layer;
        } catch (Exception e) {
            Logger2.logDebug("model data error." + e);
            return null;
        } finally {
            // The model stream is closed on every exit path after it was opened.
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }
}
