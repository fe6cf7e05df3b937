package com.midaza.route.cost;

/**
 * The level-index gap is added to the start point's distance(...) towards the finish. Levels 1 and
 * 3 add 2.
 */
public class LinkCost  implements PairCostModel{
    @Override
    public double cost(SearchNode start, SearchNode finish) {
        //考虑到层之间的变化,对z值增加之间的差值
       return Math.abs(finish.getVertex().getLevelIndex().doubleValue() - start.getVertex().getLevelIndex().doubleValue()) + start.getVertex().getPoint().distance(finish.getVertex().getPoint());
    }
}
