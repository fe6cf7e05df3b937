/*
 * Scores one step of the path search. A segment costs its own cost plus a penalty for how much the
 * path turns, both inside the segment and at the joint with the previous segment. A transfer costs
 * a fixed amount chosen by the user direction value and its move type. Anything else costs 0.
 */
package com.midaza.route.cost;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmoothCostModel implements CostModel {
    /**
     * With either flag value, the previous segment's second-to-last point in travel direction is
     * prepended, so the turn where the segments meet is counted along with the turns inside act.
     */
    private double pathCurvature(RouteSegment cur, RouteSegment act) {
        List<Coordinate> pList = new ArrayList<>();
        if (cur != null) {
            Coordinate cend;
            LineString g = (LineString) cur.getPath().getGeometry();
            if (cur.getReversed()) {
                g = g.reverse();
                cend = g.getCoordinateN(g.getNumPoints() - 2);
            } else {
                cend = g.getCoordinateN(g.getNumPoints() - 2);
            }
            pList.add(cend);
        }
        Coordinate[] pVetexs = act.getReversed() ? ((LineString) act.getPath().getGeometry().reverse()).getCoordinates() : act.getPath().getGeometry().getCoordinates();
        pList.addAll(Arrays.asList(pVetexs));
        return sumTurnAngles(pList);
    }

    private double sumTurnAngles(List<Coordinate> pList) {
        int i;
        // With two points or fewer there is no turn to measure.
        if (pList.size() < 3) {
            return 0;
        }
        double sumTurn = 0;
        for (i = 0; i < pList.size() - 2; i++) {
            double p1x = pList.get(i).x;
            double p1y = pList.get(i).y;
            double p2x = pList.get(i + 1).x;
            double p2y = pList.get(i + 1).y;
            double p3x = pList.get(i + 2).x;
            double p3y = pList.get(i + 2).y;
            // Each heading comes from the two-argument arctangent, so it lies in (-π, π]; the turn
            // is wrapped to [-π, π].
            // Going east then north-east gives 0 and π/4, which adds π/2 ≈ 1.57 after doubling.
            double angle1 = Math.atan2(p2y - p1y, p2x - p1x);
            double angle2 = Math.atan2(p3y - p2y, p3x - p2x);
            // For headings 3 and -3, the raw difference -6 wraps to about 0.283, which adds about
            // 0.566.
            sumTurn += Math.abs(Math.IEEEremainder(angle2 - angle1, 2 * Math.PI))*2;
        }
        return sumTurn;
    }

    @Override
    public double estimate(SearchNode current, RouteItem link, double userDirection) {
        RouteItem parentLink = null;
        if (current.getParent() != null) {
            SearchNode parent = current.getParent();
            // This is the edge used to reach current, so segment turns and repeated transfers can
            // be judged.
            parentLink = parent.getEdge(current);
        }
        if (link instanceof RouteSegment) {
            if (parentLink != null && parentLink instanceof RouteSegment) {
                return link.getCost() + pathCurvature((RouteSegment) parentLink, (RouteSegment) link);
            }
            else {
                return link.getCost() + pathCurvature(null, (RouteSegment) link);
            }
        }  else if (link instanceof TransferNode) {
            //换层还需要考虑方向
            int moveType = ((TransferNode) link).getLink().getMoveType();
            // A direction value of 0 makes every transfer cost 10000.
            if (userDirection == 0) {
                return 10000d;
            } else {
                // Above 13, only move type 1 is cheap, at 60. In the other branch, type 4 costs
                // 10000, type 1 costs 190 (or 30 right after another type 1 transfer), and all
                // other types cost 60.
                if (userDirection > 13) {
                    if (moveType != 1)
                        return 10000;
                    else
                        return 60;
                } else {
                    if (moveType == 4)
                        return 10000;
                    if (moveType == 1) {
                        //连续出现类型为1的换层时打入小惩罚
                        if (parentLink != null && parentLink instanceof TransferNode && ((TransferNode) parentLink).getLink().getMoveType() == 1)
                            return 30L;
                        else
                            return 190;
                    }
                    return 60;
                }
            }
        }
        return 0d;
    }
}
