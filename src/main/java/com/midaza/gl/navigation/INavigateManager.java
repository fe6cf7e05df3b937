package com.midaza.gl.navigation;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.model.Feature;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.navigation.entity.NodeInfo;
import com.midaza.gl.navigation.entity.PartInfo;
import com.midaza.gl.navigation.listener.OnNavigateRequestListener;
import com.midaza.gl.navigation.listener.OnNavigateUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Route planning and guidance. NavigateFactory returns a NaviManager for this interface.
 */
public interface INavigateManager {

	/**
	 * OnLine is what createNavigateManager uses, with no data. Local is what
	 * createLocalNavigateManager uses, with the caller's data string.
	 */
	enum NavigateMode {
		OnLine,
		Local
	}

	/**
	 * 销毁该路径计算器
	 */
	void destroy();

	/**
	 * 校验路径计算器是否初始化
	 */
	boolean validateInit();

	/**
	 * 添加路径更新监听器
	 *
	 * @param listener 路径更新监听器
	 */
	void addNavigateUpdateListener(OnNavigateUpdateListener listener);

	/**
	 * 删除路径更新监听器
	 *
	 * @param listener 路径更新监听器
	 */
	void removeNavigateUpdateListener(OnNavigateUpdateListener listener);


	/**
	 * 设置路径请求监听
	 *
	 * @param navigateRequestlistener 路径请求监听
	 */
	void setNavigateRequestListener(OnNavigateRequestListener navigateRequestlistener);


	/**
	 * 路径规划
	 *
	 * @param startX     起始点X
	 * @param startY     起始点Y
	 * @param startfloor 起始点楼层
	 * @param endX       目的点X
	 * @param endY       目的点Y
	 * @param endfloor   目的点楼层
	 */
	void requestRoute(double startX, double startY, String startfloor, double endX, double endY, String endfloor);


	/**
	 * 按途径点顺序导航
	 *
	 * @param startPoint   起始点
	 * @param startFloorId 起始点楼层
	 * @param passPoints   途径点
	 * @param endFloorId   终点楼层
	 */
	void requestPassRoute(Coordinate startPoint, String startFloorId, List<Coordinate> passPoints,
							String endFloorId);


	/**
	 * 路径规划
	 *
	 * @param startPoint 起始点
	 * @param startfloor 起始点楼层
	 * @param endPoint   目的点
	 * @param endfloor   目的点楼层
	 */
	void requestRoute(Coordinate startPoint, String startfloor, List<Coordinate> endPoint, String endfloor);

	/**
	 * 获取路径图形数组
	 *
	 * @return 路径图形
	 */
	ArrayList<Feature> getFeatures();


	/**
	 * 根据楼层获取路径图形 含背景和路径
	 *
	 * @param floorId 根据楼层ID获取对应的路径
	 * @param partId  part id
	 * @return fc
	 */
	FeatureCollection getRouteByFloorId(String floorId, String partId);


	/**
	 * 根据楼层获取路径图形 含背景，但不含路径
	 *
	 * @param floorId 根据楼层ID获取对应的路径
	 * @return fc
	 */
	FeatureCollection getRouteByFloorId(String floorId);


	/**
	 * 获取经过点集合
	 *
	 * @return 经过点集合
	 */
	ArrayList<Feature> getPassFeatures();


	/**
	 * 开始引导
	 *
	 * @param mockEnabled  是否启动模拟导航
	 * @param speed        模拟速度 计算的导航速度间隔距离
	 * @param timeInterval 时间间隔
	 */
	void start(boolean mockEnabled, double speed, long timeInterval);


	/**
	 * 停止引导
	 */
	void stop();

	/**
	 * 暂停引导
	 *
	 * @param isGotolocation 是否回到定位点
	 * @param timeInterval   时间间隔
	 */
	void pause(boolean isGotolocation, long timeInterval);


	/**
	 * Continues guidance after pause.
	 */
	void resume();


	/**
	 * 更新定位点
	 *
	 * @param floorID   所在楼层
	 * @param positionX 坐标x
	 * @param positionY 坐标y
	 * @param accuracy  精度
	 */
	void updatePosition(String floorID, double positionX, double positionY, double accuracy);


	/**
	 * 获取所有 partInfo
	 *
	 * @return part info
	 */
	List<PartInfo> getAllPartInfo();

	/**
	 * 根据 feature 更新partInfo
	 *
	 * @param editedFeature new feature
	 */
	void updatePartInfoByFeature(Feature editedFeature);


	/**
	 * 是否在导航状态
	 */
	boolean isNavigating();


	/**
	 * 根据距离间隔数，生成模拟点位列表
	 */
	List<NodeInfo> makeMockPointArray(double distance);


	/**
	 * 是否正在暂停
	 */
	boolean isPause();


	/**
	 * 设置模拟时间间隔
	 */
	void setMockTimeDuration(long timeDuration);

	/**
	 * Time interval used between mock navigation steps.
	 */
	long getTimeDuration();

	/**
	 * 清除路径
	 */
	void clear();

	/**
	 * 得到路径数据
	 */
	ArrayList<FeatureCollection> getFeatureCollections();

	/**
	 * 获取路径顺序列表
	 */
	ArrayList<Integer> getOrderList();

	/**
	 * Floor ids covered by the current route.
	 */
	List<String> getAllFloorId();

	/**
	 * 获取楼层之间路径
	 *
	 * @param startFloorId 起始楼层
	 * @param endFloorId   终点楼层
	 */
	FeatureCollection getPassRoute(String startFloorId, String endFloorId);
}
