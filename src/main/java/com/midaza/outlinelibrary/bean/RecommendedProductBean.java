/*
 * Models a response envelope: an int code, a message, and a DataBean holding a count and a list of
 * entries. Each entry links a record to a CxLocationBean position and a TgoodsBean product. Every
 * class only stores and returns values; nothing checks the code, ties the count to the list, or
 * converts the Object-typed fields. Readers walk getData, then getList, then each entry's
 * getCxLocation or getTgoods, and any step can yield null when that part was never set.
 */
package com.midaza.outlinelibrary.bean;

import java.util.ArrayList;

public class RecommendedProductBean {

    /**
     * An unset code reads 0, so a missing value and a real 0 look the same to callers.
     */
    private int code;
    /**
     * Null until setData runs, so a caller must check it before calling getList.
     */
    private DataBean data;
    private String msg;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Wraps the count and the list; they default to 0 and null.
     */
    public static class DataBean {

        /**
         * Stored independently of the list and not computed from list.size(), so the two can
         * differ, for example a count of 5 with a list of 2.
         */
        private int count;
        /**
         * The setter keeps the caller's ArrayList itself, so later changes to that list are
         * visible here.
         */
        private ArrayList<ListBean> list;

        public int getCount() {
            return count;
        }

        public ArrayList<ListBean> getList() {
            return list;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setList(ArrayList<ListBean> list) {
            this.list = list;
        }

        /**
         * One entry: int fields for ids, type, status and trigger count; time, price, picture and
         * URL values kept as Object; and two nested objects.
         */
        public static class ListBean {

            /**
             * These Object fields start null and have no fixed type.
             */
            private Object abbreviation;
            private Object advertisementUrl;
            private Object createTime;
            private CxLocationBean cxLocation;
            /**
             * An int with no named constants in this class; unset it reads 0.
             */
            private int cxType;
            private Object discountPrice;
            private Object endTime;
            private Object eventPicture;
            /**
             * goodId, id and locationId are separate ints; this class does not link goodId to
             * tgoods.getId() or locationId to cxLocation.getId().
             */
            private int goodId;
            private int id;
            private int locationId;
            private Object radius;
            private Object startTime;
            /**
             * status is a plain int with no checks; unset it reads 0.
             */
            private int status;
            private TgoodsBean tgoods;
            /**
             * triggerCount is stored as given with no range check, so negative values pass
             * through.
             */
            private int triggerCount;

            public Object getAbbreviation() {
                return abbreviation;
            }

            public Object getAdvertisementUrl() {
                return advertisementUrl;
            }

            public Object getCreateTime() {
                return createTime;
            }

            public CxLocationBean getCxLocation() {
                return cxLocation;
            }

            public int getCxType() {
                return cxType;
            }

            public Object getDiscountPrice() {
                return discountPrice;
            }

            public Object getEndTime() {
                return endTime;
            }

            public Object getEventPicture() {
                return eventPicture;
            }

            public int getGoodId() {
                return goodId;
            }

            public int getId() {
                return id;
            }

            public int getLocationId() {
                return locationId;
            }

            public Object getRadius() {
                return radius;
            }

            public Object getStartTime() {
                return startTime;
            }

            public int getStatus() {
                return status;
            }

            public TgoodsBean getTgoods() {
                return tgoods;
            }

            public int getTriggerCount() {
                return triggerCount;
            }

            /**
             * Each Object setter stores any reference unchanged, including null, so a later getter
             * may return a String, a Number or whatever else was set.
             */
            public void setAbbreviation(Object abbreviation) {
                this.abbreviation = abbreviation;
            }

            public void setAdvertisementUrl(Object advertisementUrl) {
                this.advertisementUrl = advertisementUrl;
            }

            public void setCreateTime(Object createTime) {
                this.createTime = createTime;
            }

            public void setCxLocation(CxLocationBean cxLocation) {
                this.cxLocation = cxLocation;
            }

            public void setCxType(int cxType) {
                this.cxType = cxType;
            }

            public void setDiscountPrice(Object discountPrice) {
                this.discountPrice = discountPrice;
            }

            public void setEndTime(Object endTime) {
                this.endTime = endTime;
            }

            public void setEventPicture(Object eventPicture) {
                this.eventPicture = eventPicture;
            }

            public void setGoodId(int goodId) {
                this.goodId = goodId;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setLocationId(int locationId) {
                this.locationId = locationId;
            }

            public void setRadius(Object radius) {
                this.radius = radius;
            }

            public void setStartTime(Object startTime) {
                this.startTime = startTime;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setTgoods(TgoodsBean tgoods) {
                this.tgoods = tgoods;
            }

            public void setTriggerCount(int triggerCount) {
                this.triggerCount = triggerCount;
            }

            /**
             * Holds a position as a building id, a floor id, its own int id, and x and y doubles.
             * RequestH5NavBean's positions have the same floorId, x and y shape, though no code
             * here converts between them.
             */
            public static class CxLocationBean {

                private String bdId;
                private String floorId;
                private int id;
                /**
                 * x and y default to 0.0 when unset, so an unset position reads as the origin.
                 */
                private double x;
                private double y;

                public String getBdId() {
                    return bdId;
                }

                public String getFloorId() {
                    return floorId;
                }

                public int getId() {
                    return id;
                }

                public double getX() {
                    return x;
                }

                public double getY() {
                    return y;
                }

                public void setBdId(String bdId) {
                    this.bdId = bdId;
                }

                public void setFloorId(String floorId) {
                    this.floorId = floorId;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setX(double x) {
                    this.x = x;
                }

                public void setY(double y) {
                    this.y = y;
                }
            }

            /**
             * Describes a product with mixed typing: counts and prices are ints, while code,
             * model, producer, type and unit are Object.
             */
            public static class TgoodsBean {

                /**
                 * This code is an Object, unlike the outer response's int code; the two are
                 * separate fields.
                 */
                private Object code;
                private Object codeOrName;
                private int id;
                /**
                 * inventoryQuantity and saleTotal are independent ints; this class does not
                 * subtract sales from inventory.
                 */
                private int inventoryQuantity;
                /**
                 * Prices are ints, so no fractional value fits; passing 12.5 to a setter needs a
                 * cast, which truncates it to 12.
                 */
                private int lastPurchasingPrice;
                /**
                 * minNum is only stored; no code compares it with inventoryQuantity.
                 */
                private int minNum;
                private Object model;
                private String name;
                private Object producer;
                private int purchasingPrice;
                private String remarks;
                private int saleTotal;
                /**
                 * sellingPrice, purchasingPrice and lastPurchasingPrice are stored separately;
                 * nothing here computes a margin or compares them.
                 */
                private int sellingPrice;
                /**
                 * state is an int that is read back unchanged; unset it reads 0.
                 */
                private int state;
                private Object type;
                private Object unit;

                public Object getCode() {
                    return code;
                }

                public Object getCodeOrName() {
                    return codeOrName;
                }

                public int getId() {
                    return id;
                }

                public int getInventoryQuantity() {
                    return inventoryQuantity;
                }

                public int getLastPurchasingPrice() {
                    return lastPurchasingPrice;
                }

                public int getMinNum() {
                    return minNum;
                }

                public Object getModel() {
                    return model;
                }

                /**
                 * name and remarks are the only String fields here, and they are null when unset.
                 */
                public String getName() {
                    return name;
                }

                public Object getProducer() {
                    return producer;
                }

                public int getPurchasingPrice() {
                    return purchasingPrice;
                }

                public String getRemarks() {
                    return remarks;
                }

                public int getSaleTotal() {
                    return saleTotal;
                }

                public int getSellingPrice() {
                    return sellingPrice;
                }

                public int getState() {
                    return state;
                }

                public Object getType() {
                    return type;
                }

                public Object getUnit() {
                    return unit;
                }

                /**
                 * Accepts any object, so after setCode("A1") getCode returns that String, and a
                 * caller that casts it to Integer gets a ClassCastException.
                 */
                public void setCode(Object code) {
                    this.code = code;
                }

                public void setCodeOrName(Object codeOrName) {
                    this.codeOrName = codeOrName;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setInventoryQuantity(int inventoryQuantity) {
                    this.inventoryQuantity = inventoryQuantity;
                }

                public void setLastPurchasingPrice(int lastPurchasingPrice) {
                    this.lastPurchasingPrice = lastPurchasingPrice;
                }

                public void setMinNum(int minNum) {
                    this.minNum = minNum;
                }

                public void setModel(Object model) {
                    this.model = model;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setProducer(Object producer) {
                    this.producer = producer;
                }

                public void setPurchasingPrice(int purchasingPrice) {
                    this.purchasingPrice = purchasingPrice;
                }

                public void setRemarks(String remarks) {
                    this.remarks = remarks;
                }

                public void setSaleTotal(int saleTotal) {
                    this.saleTotal = saleTotal;
                }

                public void setSellingPrice(int sellingPrice) {
                    this.sellingPrice = sellingPrice;
                }

                public void setState(int state) {
                    this.state = state;
                }

                public void setType(Object type) {
                    this.type = type;
                }

                /**
                 * unit, like type and model, is returned exactly as set, with no conversion to
                 * text.
                 */
                public void setUnit(Object unit) {
                    this.unit = unit;
                }
            }
        }
    }
}
