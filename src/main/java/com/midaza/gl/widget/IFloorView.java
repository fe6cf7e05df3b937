/*
 * Contract for a floor picker: the host supplies floor models, marks the selected floor by id,
 * shows or hides the picker, and receives taps through OnItemClickListener.
 */
package com.midaza.gl.widget;

import android.widget.ListView;

import com.midaza.gl.data.model.FloorDataModel;

import java.util.List;

public interface IFloorView {
    /**
     * 刷新当前选中楼层
     *
     * @param floorId 楼层id
     */
    void refresh(String floorId);

    /**
     * 设置楼层数据
     *
     * @param floorModels 楼层数据
     */
    void setFloorModels(List<FloorDataModel> floorModels);

    /**
     * 启用或禁用
     *
     * @param enable true启用,false禁用
     */
    void setEnable(Boolean enable);

    /**
     * item响应事件
     */
    interface OnItemClickListener {
        /**
         * In FloorView the first argument is the id from the last refresh and the second is the
         * tapped floor's id.
         */
        void onItemClick(String currentFloorId, String selectedFloorId);
    }

    /**
     * 获取楼层视图
     */
    ListView getFloorView();

    void notifyFloorView();

    void setOnItemClickListener(OnItemClickListener onItemClickListener);


}
