/*
 * Creates navigation managers over an online or local route operator, and samples evenly spaced
 * points along a list of route parts. Sampling walks the parts in order, emits each part's
 * intermediate points at a fixed step and snaps to the part's end node once within one step of it.
 */
package com.midaza.gl.navigation;

import android.content.Context;

import com.midaza.gl.navigation.entity.NodeInfo;
import com.midaza.gl.navigation.entity.PartInfo;
import com.midaza.gl.navigation.route.RouteOperateFactory;

import java.util.ArrayList;
import java.util.List;

public class NavigateFactory {

	/**
	 * Plane distance between two nodes; z is ignored.
	 */
	private static double distance(NodeInfo n1, NodeInfo n2) {
		double dx = n2.getX() - n1.getX();
		double dy = n2.getY() - n1.getY();
		return Math.sqrt(dx * dx + dy * dy);
	}


    /**
     * 创建完整的navigateManager
     *
     * @param context 上下文
     * @return navigateManager
     */
	public static INavigateManager createNavigateManager(Context context) {
		// The online manager gets no local data.
		return new NaviManager(RouteOperateFactory.create(context, null, INavigateManager.NavigateMode.OnLine));
	}


    /**
     * 创建完整的本地导航manager
     *
     * @param context 上下文
     * @param data    本地导航需要的 data
     * @return navigateManager
     */
	public static INavigateManager createLocalNavigateManager(Context context, String data) {
		return new NaviManager(RouteOperateFactory.create(context, data, INavigateManager.NavigateMode.Local));
	}

	static List<NodeInfo> sampleNodes(double maxDist, List<PartInfo> partInfoList) {
		return sampleNodes(maxDist, partInfoList, false, 0);
	}

	/**
	 * Non-positive step sizes fall back to 1; when isEndDist is set, the last part in the list is
	 * stepped by endDist instead of maxDist.
	 */
	static List<NodeInfo> sampleNodes(double maxDist, List<PartInfo> partInfoList, boolean isEndDist, double endDist) {
		if (maxDist <= 0) {
			maxDist = 1;
		}
		if (isEndDist && endDist <= 0) {
			endDist = 1;
		}
		List<NodeInfo> samples = new ArrayList<NodeInfo>();

		String lastPartFloorId = "";

		for (int i = 0; i < partInfoList.size(); i++) {
			PartInfo part = partInfoList.get(i);
			if (null == part || null == part.getStartNode() || null == part.getEndNode()) {
				continue;
			}

			double dist = maxDist;
			if (isEndDist && i == partInfoList.size() - 1) {
				dist = endDist;
			}

			// For example a part of length 10 with step 3 gets ceil(10/3) = 4 slices; a
			// zero-length part gets 0 and contributes only its end node.
			int numSlices = (int) Math.ceil(part.getLength() / dist);



			// A start node is emitted only when the floor differs from the previous processed
			// part's, so parts on the same floor are joined through the earlier part's end node
			// alone.
			if (!part.getFloorId().equals(lastPartFloorId)) {
				samples.add(part.getStartNode());
			}

			if (numSlices == 0) {
				samples.add(part.getEndNode());
				continue;
			}

			if (part.getStartNode().getX() == part.getEndNode().getX()) { // 当前part 直线 Y

				double shift = dist;

				double y0 = part.getStartNode().getY();

				if (part.getEndNode().getY() - y0 < 0) {
					shift = -shift;
				}

				for (int j = 0; j < numSlices; ++j) {

					double y = y0 + shift * (j + 1);

					// Stops once the remaining distance along the step direction is under one step
					// and emits the end node instead; from y 0 to 10 with step 3 this yields 3, 6
					// and then the end node at 10.
					if (Math.signum(shift) * (part.getEndNode().getY() - y) < dist) {
						samples.add(part.getEndNode());
						break;
					}

					NodeInfo nodeInfo = new NodeInfo(part.getStartNode().getFloorId(), part.getStartNode().getX(), y, part.getStartNode().getZ());
					samples.add(nodeInfo);
				}

			} else if (part.getStartNode().getY() == part.getEndNode().getY()) { // 当前part 直线 X

				double shift = dist;

				double x0 = part.getStartNode().getX();

				if (part.getEndNode().getX() - x0 < 0) {
					shift = -shift;
				}

				for (int j = 0; j < numSlices; ++j) {

					double x = x0 + shift * (j + 1);

					// Same rule as the vertical case, applied along x.
					if (Math.signum(shift) * (part.getEndNode().getX() - x) < dist) {
						samples.add(part.getEndNode());
						break;
					}

					NodeInfo nodeInfo = new NodeInfo(part.getStartNode().getFloorId(), x, part.getStartNode().getY(), part.getStartNode().getZ());
					samples.add(nodeInfo);
				}

			} else { // 当前part 斜线，按角度取点

				for (int j = 0; j < numSlices; ++j) {

					double dis = dist * (j + 1);

					// getAngle is used in degrees, with sin for x and cos for y, so 0 points along
					// +y and 90 along +x.
					double x = part.getStartNode().getX() + dis * Math.sin(Math.toRadians(part.getAngle()));
					double y = part.getStartNode().getY() + dis * Math.cos(Math.toRadians(part.getAngle()));

					NodeInfo nodeInfo = new NodeInfo(part.getStartNode().getFloorId(), x, y, part.getStartNode().getZ());

					if (distance(part.getEndNode(), nodeInfo) < dist) {
						samples.add(part.getEndNode());
						break;
					}

					samples.add(nodeInfo);
				}

			}

			// Skipped null parts do not update the last floor.
			lastPartFloorId = part.getFloorId();
		}
		return samples;
	}
}
