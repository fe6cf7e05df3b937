/*
 * Holds named surface materials in a map and defines the material record. A material has four RGB
 * color arrays, a shininess, an illumination mode, a texture source and three map names. Materials
 * compare by value, so two separately built records with the same contents are treated as equal.
 */
package com.midaza.gl.layer;

import com.midaza.gl.plugin.IModelLoader;

import java.util.Arrays;
import java.util.HashMap;

public class MaterialLibrary {

    private HashMap<String, Material> materials = new HashMap<String, Material>();

    public MaterialLibrary() {
    }

    /**
     * Keyed by name. Adding the same name again replaces the earlier material.
     */
    public void add(String name, Material material) {
        materials.put(name, material);
    }

    public static class Material {
        /**
         * Each color array holds three floats, all starting at zero.
         */
        public float[] ambient = new float[3];
        public float[] diffuse = new float[3];
        public float[] specular = new float[3];
        public float[] emissive = new float[3];

        public float shininess;

        public int illumination;

        public IModelLoader.ModelSource texture;
        public String mapName;
        public String specularMap;
        public String normalMap;

        public Material() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Material)) return false;

            Material material = (Material) o;

            if (Float.compare(material.shininess, shininess) != 0) return false;
            if (illumination != material.illumination) return false;
            // The texture is compared by identity rather than equals, so two materials match only
            // when they refer to the same source object; hashCode stays consistent because
            // identical objects hash alike.
            if (texture != material.texture) return false;
            if (!Arrays.equals(ambient, material.ambient)) return false;
            if (!Arrays.equals(diffuse, material.diffuse)) return false;
            if (!Arrays.equals(specular, material.specular)) return false;
            if (!Arrays.equals(emissive, material.emissive)) return false;
            // The three map names compare null-safely: two nulls match, while one null against a
            // value does not.
            if (mapName != null ? !mapName.equals(material.mapName) : material.mapName != null)
                return false;
            if (normalMap != null ? !normalMap.equals(material.normalMap) : material.normalMap != null)
                return false;
            return specularMap != null ? specularMap.equals(material.specularMap) : material.specularMap == null;
        }

        @Override
        public int hashCode() {
            int result = texture != null ? texture.hashCode() : 0;
            // Arrays hash by content, which matches the Arrays.equals checks in equals.
            result = 31 * result + Arrays.hashCode(ambient);
            result = 31 * result + Arrays.hashCode(diffuse);
            result = 31 * result + Arrays.hashCode(specular);
            result = 31 * result + Arrays.hashCode(emissive);
            // Zero shininess contributes 0; any other value contributes its raw float bits.
            result = 31 * result + (shininess != 0.0f ? Float.floatToIntBits(shininess) : 0);
            result = 31 * result + (mapName != null ? mapName.hashCode() : 0);
            result = 31 * result + (normalMap != null ? normalMap.hashCode() : 0);
            result = 31 * result + (specularMap != null ? specularMap.hashCode() : 0);
            result = 31 * result + illumination;
            return result;
        }
    }
}
