package com.midaza.route.cost;

/**
 * 起始点和结束点之间的耗散对算法。
 */
public interface PairCostModel {
    /**
     * 计算起始点和结束点之间的耗散
     */
    double cost(SearchNode start, SearchNode finish);
}
