package com.midaza.route.cost;

/**
 * 路径规划cost权重计算。
 */
public interface CostModel {
    /**
     * 计算当前节点的耗散费用
     */
    double estimate(SearchNode cur, RouteItem link, double userDirection);
}
