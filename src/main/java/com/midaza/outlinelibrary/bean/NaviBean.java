/*
 * Holds one product's shop data together with its shelf position and floor, and renders it two
 * ways: toString for readable text and toJson for a JSON string. The barcode lives in one field,
 * reached through both the key and the upc accessor pairs. Both renderings read the fields
 * directly, and some fields reach neither.
 */
package com.midaza.outlinelibrary.bean;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public class NaviBean {

    /**
     * Shared by getKey/getUpc and setKey/setUpc; the constructor does not set it, so it stays null
     * until one of those setters runs.
     */
    private String key; // 条形码
    private String departmentId;
    private String itemId;
    private int maxQuantity;
    private String name; // 名称
    /**
     * price and unitPrice are separate doubles; nothing derives one from the other or from
     * savingsAmount.
     */
    private double price; // 现价格
    private String restrictionType;
    private double savingsAmount;// 折现
    private String savingsDescription;
    private String thumbnailUrl;
    private String type;
    private double unitPrice; // 原价格
    private int unitQuantity;
    private String unitType;
    /**
     * Kept only through its getter and setter; neither toString nor toJson includes it.
     */
    private Drawable drawable;
    /**
     * x and y default to 0.0 and are written to both renderings as plain numbers.
     */
    private double x;
    private double y;


    // 货架信息
    private String level;
    private String rowflag;
    private String mapShelfId;
    /**
     * Starts as an empty string at its declaration rather than in the constructor; like drawable,
     * it is absent from both toString and toJson.
     */
    private String floorId = "";

    /**
     * Sets most string fields to empty strings so the renderings show '' instead of null; key and
     * drawable stay null, and the numbers stay 0.
     */
    public NaviBean(){
        this.departmentId = "";
        this.itemId = "";
        this.name = "";
        this.restrictionType = "";
        this.savingsDescription = "";
        this.thumbnailUrl = "";
        this.type = "";
        this.unitType = "";
        this.level = "";
        this.rowflag = "";
        this.mapShelfId = "";
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * @return 楼ID
     */
    public String getFloorId() {
        return this.floorId;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * @return 条形码信息
     */
    public String getKey() {
        return key;
    }

    public String getLevel() {
        return level;
    }

    public String getMapshelfId() {
        return mapShelfId;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getRestrictionType() {
        return restrictionType;
    }

    public String getRowflag() {
        return rowflag;
    }

    public double getSavingsAmount() {

        return savingsAmount;
    }

    public String getSavingsDescription() {
        return savingsDescription;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * @return 类型
     */
    public String getType() {
        return type;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    @Override
    public String toString() {
        // Starts null and is used only on the success path, since the catch returns an empty
        // string before reaching it.
        StringBuffer stringBuffer = null;
        try {
            stringBuffer = new StringBuffer("NaviBean{");
            // The barcode is labelled upc here, matching the key that toJson uses.
            stringBuffer.append("upc='").append(key).append('\'');
            stringBuffer.append(", departmentId='").append(departmentId).append('\'');
            stringBuffer.append(", itemId='").append(itemId).append('\'');
            stringBuffer.append(", maxQuantity=").append(maxQuantity);
            stringBuffer.append(", name='").append(name).append('\'');
            stringBuffer.append(", price=").append(price);
            stringBuffer.append(", restrictionType='").append(restrictionType).append('\'');
            stringBuffer.append(", savingsAmount=").append(savingsAmount);
            stringBuffer.append(", savingsDescription='").append(savingsDescription).append('\'');
            stringBuffer.append(", thumbnailUrl='").append(thumbnailUrl).append('\'');
            stringBuffer.append(", type='").append(type).append('\'');
            stringBuffer.append(", unitPrice=").append(unitPrice);
            stringBuffer.append(", unitQuantity=").append(unitQuantity);
            stringBuffer.append(", unitType='").append(unitType).append('\'');
            stringBuffer.append(", x=").append(x);
            stringBuffer.append(", y=").append(y);
            stringBuffer.append(", level=").append(level);
            stringBuffer.append(", rowflag=").append(rowflag);
            stringBuffer.append(", mapshelfid=").append(mapShelfId);
            stringBuffer.append('}');
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
        return stringBuffer.toString();
    }

    /**
     * Puts each field under a fixed name and returns the JSON text; unitQuantity, floorId and
     * drawable are not written.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // If key is null, org.json's put with a null value removes the name, so the result has
            // no upc entry.
            jsonObject.put("upc", this.key);
            jsonObject.put("departmentId", this.departmentId);
            jsonObject.put("itemId", this.itemId);
            jsonObject.put("maxQuantity", this.maxQuantity);
            jsonObject.put("name", this.name);
            // put with a double throws JSONException for NaN or infinite values; for example,
            // price = NaN stops here, leaving only the entries already written.
            jsonObject.put("price", this.price);
            jsonObject.put("restrictionType", this.restrictionType);
            jsonObject.put("savingsAmount", this.savingsAmount);
            jsonObject.put("savingsDescription", this.savingsDescription);
            jsonObject.put("thumbnailUrl", this.thumbnailUrl);
            jsonObject.put("type", this.type);
            jsonObject.put("unitPrice", this.unitPrice);
            jsonObject.put("unitType", this.unitType);
            jsonObject.put("x", this.x);
            jsonObject.put("y", this.y);
            jsonObject.put("level", this.level);
            jsonObject.put("rowflag", this.rowflag);
            jsonObject.put("mapshelfid", this.mapShelfId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public int getUnitQuantity() {
        return unitQuantity;
    }

    public String getUnitType() {
        return unitType;
    }

    /**
     * @return 商品的UPC码
     * @see #getKey()
     */
    public String getUpc() {
        return key;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * @param floorId 楼Id
     */
    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * @param key 条形码
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Writes the field that getMapshelfId returns; it is emitted as mapshelfid in both toJson and
     * toString.
     */
    public void setMapshelfid(String mapshelfid) {
        this.mapShelfId = mapshelfid;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRestrictionType(String restrictionType) {
        this.restrictionType = restrictionType;
    }

    public void setRowflag(String rowflag) {
        this.rowflag = rowflag;
    }

    public void setSavingsAmount(double savingsAmount) {
        this.savingsAmount = savingsAmount;
    }

    public void setSavingsDescription(String savingsDescription) {
        this.savingsDescription = savingsDescription;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setUnitQuantity(int unitQuantity) {
        this.unitQuantity = unitQuantity;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    /**
     * @param upc UPC码
     * @see #setKey(String)
     */
    public void setUpc(String upc) {
        this.key = upc;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
