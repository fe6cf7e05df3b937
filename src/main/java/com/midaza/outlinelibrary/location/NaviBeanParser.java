/*
 * Turns JSON text into NaviBean lists and into x/y coordinate pairs. The three public list parsers
 * all delegate to one private routine. That routine treats each top-level key of a JSON object as
 * a upc and reads the key's nested object into a new bean. String fields pass through the class's
 * static fields on the way from the JSON to the bean, so afterwards those fields hold the last
 * parsed entry's values. Malformed JSON is logged and yields null rather than a list or array.
 */
package com.midaza.outlinelibrary.location;

import com.midaza.outlinelibrary.bean.NaviBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NaviBeanParser {

    static String departmentId = "";

    static String itemId = "";

    static String name = "";

    static String restrictionType = "";
    static String savingsDescription = "";
    static String thumbnailUrl = "";
    static String type = "";

    static String unitType = "";

    static String mapshelfId = "";

    public static List<NaviBean> parseItemBeans(String data) {
        return parseNaviBeans(data);
    }


    public static List<NaviBean> parseShelfBeans(String data) {
        return parseNaviBeans(data);
    }

    public static List<NaviBean> parseBeans(String data) {
        return parseNaviBeans(data);
    }

    /**
     * optDouble gives NaN for a missing or non-numeric field, and a zero on either axis is treated
     * the same way: {"x":3.5,"y":0} returns null while {"x":3.5,"y":2} returns [3.5, 2.0].
     */
    public static double[] parseCoordinate(String data) {
        try {
            JSONObject json = new JSONObject(data);

            double x = json.optDouble("x");

            double y = json.optDouble("y");

            if (Double.isNaN(x) || Double.isNaN(y) || x == 0 || y == 0) return null;

            return new double[]{x, y};
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns an empty list for "{}", skips keys whose value is not a JSON object, and builds one
     * bean per remaining key.
     */
    private static List<NaviBean> parseNaviBeans(String data) {
        try {
            List<NaviBean> list = new ArrayList<>();

            JSONObject root = new JSONObject(data);

            Iterator<String> keys = root.keys();

            while (keys.hasNext()) {

                String upc = keys.next();

                JSONObject json = root.optJSONObject(upc);

                if (json == null) continue;

                departmentId = json.optString("departmentId");

                itemId = json.optString("itemId");

                // optInt falls back to 0 when the key is missing, so an absent maxQuantity reads
                // as 0.
                int maxQuantity = json.optInt("maxQuantity");

                name = json.optString("name");

                // price and unitPrice stay NaN when absent, unlike x, y and savingsAmount, which
                // are reset to 0 below.
                double price = json.optDouble("price");

                restrictionType = json.optString("restrictionType");

                double savingsAmount = json.optDouble("savingsAmount");

                savingsDescription = json.optString("savingsDescription");

                thumbnailUrl = json.optString("thumbnailUrl");

                type = json.optString("type");

                double unitPrice = json.optDouble("unitPrice");

                int unitQuantity = json.optInt("unitQuantity");

                unitType = json.optString("unitType");

                double x = json.optDouble("x");

                double y = json.optDouble("y");

                // This key is read in all lower case, unlike the camel-case keys above.
                mapshelfId = json.optString("mapshelfid");

                if (Double.isNaN(x)) {

                    x = 0;

                }

                if (Double.isNaN(y)) {

                    y = 0;

                }

                if (Double.isNaN(savingsAmount)) {

                    savingsAmount = 0;

                }

                NaviBean naviBean = new NaviBean();

                naviBean.setUpc(upc);
                naviBean.setDepartmentId(departmentId);
                naviBean.setItemId(itemId);
                naviBean.setMaxQuantity(maxQuantity);
                naviBean.setName(name);
                naviBean.setPrice(price);
                naviBean.setRestrictionType(restrictionType);
                naviBean.setSavingsAmount(savingsAmount);
                naviBean.setSavingsDescription(savingsDescription);
                naviBean.setThumbnailUrl(thumbnailUrl);
                naviBean.setType(type);
                naviBean.setUnitPrice(unitPrice);
                naviBean.setUnitQuantity(unitQuantity);
                naviBean.setUnitType(unitType);
                naviBean.setX(x);
                naviBean.setY(y);
                naviBean.setMapshelfid(mapshelfId);

                list.add(naviBean);
            }

            return list;
        } catch (JSONException e) {

            e.printStackTrace();
            return null;
        }
    }
}
