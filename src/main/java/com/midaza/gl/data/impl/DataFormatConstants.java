/*
 * Maps each logical floor field to the JSON key one server format uses for it, so
 * DataFormat.formatFloorData can read either format with the same code. Two shared instances are
 * exposed as interface constants: Nagrand with camelCase keys and Cindy with lowercase keys.
 */
package com.midaza.gl.data.impl;

/**
 * 数据格式化常量接口
 */

public interface DataFormatConstants {
    /**
     * Shared stateless instance; its keys are camelCase, such as "bdId" and "flId".
     */
    NagrandDataFormatConstants NagrandDataFormatConstants = new NagrandDataFormatConstants();

    /**
     * Shared stateless instance that CindyDataSourceImpl passes to formatFloorData.
     */
    CindyDataFormatConstants CindyDataFormatConstants = new CindyDataFormatConstants();

    /**
     * Key for the English floor name; formatFloorData drops entries whose value is "F0".
     */
    String nameEn();

    String seq();

    String altitude();

    String bdId();

    String floorAddress();

    String flId();

    String mapId();

    String name();

    /**
     * Key for a boolean flag; a missing value is read as false.
     */
    String defaultFloor();

    /**
     * formatFloorData does not read this key or mapName.
     */
    String floors();

    String mapName();

    final class NagrandDataFormatConstants implements DataFormatConstants {

        @Override
        public String nameEn() {
            return "nameEn";
        }

        @Override
        public String seq() {
            return "seq";
        }

        @Override
        public String altitude() {
            return "altitude";
        }

        @Override
        public String bdId() {
            return "bdId";
        }

        @Override
        public String floorAddress() {
            return "floorAddress";
        }

        @Override
        public String flId() {
            return "flId";
        }

        @Override
        public String mapId() {
            return "mapId";
        }

        @Override
        public String name() {
            return "name";
        }

        @Override
        public String defaultFloor() {
            return "defaultFloor";
        }

        @Override
        public String floors() {
            return "floors";
        }

        @Override
        public String mapName() {
            return "mapName";
        }
    }

    /**
     * Same fields as Nagrand, in lowercase: for example "bdId" becomes "bdid" and "floorAddress"
     * becomes "flooraddress", while "seq", "altitude", "name" and "floors" are the same in both.
     */
    final class CindyDataFormatConstants implements DataFormatConstants {
        @Override
        public String nameEn() {
            return "nameen";
        }

        @Override
        public String seq() {
            return "seq";
        }

        @Override
        public String altitude() {
            return "altitude";
        }

        @Override
        public String bdId() {
            return "bdid";
        }

        @Override
        public String floorAddress() {
            return "flooraddress";
        }

        @Override
        public String flId() {
            return "flid";
        }

        @Override
        public String mapId() {
            return "mapid";
        }

        @Override
        public String name() {
            return "name";
        }

        @Override
        public String defaultFloor() {
            return "defaultfloor";
        }

        @Override
        public String floors() {
            return "floors";
        }

        @Override
        public String mapName() {
            return "mapname";
        }
    }
}
