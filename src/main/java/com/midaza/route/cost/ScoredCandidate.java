/*
 * Pairs a distance score with the route link it was computed for; equality and hash use both
 * fields, so two holders of one link differ when their scores differ.
 */
package com.midaza.route.cost;

import com.midaza.route.model.graph.RouteData;

/**
 * 评分后候选点数据结构，包含了评分和路径。
 */
public class ScoredCandidate {
    private Double score;
    private RouteData candidate;

    public ScoredCandidate(Double score, RouteData candidate) {
        this.score = score;
        this.candidate = candidate;
    }
    public Double getScore() {
        return score;
    }
    public RouteData getCandidate() {
        return candidate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScoredCandidate h = (ScoredCandidate) o;

        // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0.
        if (score != null ? !score.equals(h.score) : h.score != null) return false;
        return candidate != null ? candidate.equals(h.candidate) : h.candidate == null;
    }

    @Override
    public int hashCode() {
        int result = score != null ? score.hashCode() : 0;
        result = 31 * result + (candidate != null ? candidate.hashCode() : 0);
        return result;
    }
}
