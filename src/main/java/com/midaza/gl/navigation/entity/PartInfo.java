/*
 * Models one straight leg of a route between a start and an end NodeInfo on one floor, and
 * supplies the plane geometry a navigator needs: the leg's length, its heading angle, a point's
 * distance to the segment or to its infinite line, and the snap point of a position onto the leg.
 * Length, angle and line coefficients are computed lazily from the node coordinates on first use
 * and then cached. Both nodes must therefore be set before any of those getters or distance
 * methods is first called, because later node changes do not refresh the cached values. Distance,
 * floor height, category ids and next action are plain values filled in by setters.
 */
package com.midaza.gl.navigation.entity;

/**
 * 路径的组成部分
 */
public class PartInfo {

    private int mIndex;             //路径索引
    private String mFloorId;        //楼层ID
    /**
     * -1 means not computed yet; getAngle fills it from the nodes on its first call.
     */
    private float mAngle;           //角度
    /**
     * -1 means not computed yet; getLength fills it on its first call.
     */
    private double mLength;         //长度(m)
    /**
     * Set only through setDistance and never derived from the nodes.
     */
    private double mDistance;       //距离(m)
    private int mFloorHeight;       //楼层高度(m):默认为0
    private NodeInfo mStartNode;    //起始节点
    private NodeInfo mEndNode;      //结束节点
    private long mStartCategoryId;  //起点POI categoryId(默认为-1)
    private long mEndCategoryId;    //终点POI categoryId(默认为-1)

    private ActionState mNextAction;//下一动作

    /**
     * 直线方程相关参数
     */
    private EquationParam mEquationParam;

    public PartInfo() {
        init();
    }

    /**
     * Start and end nodes, when set, get new NodeInfo instances, but the cached line parameters object is
     * shared with the source.
     */
    public PartInfo(PartInfo partInfo) {
        // A null source returns before any defaults are applied, so fields keep Java defaults:
        // floor id and next action are null and category ids are 0. Angle and length are also 0,
        // which getAngle and getLength then treat as already computed.
        if (partInfo == null) {
            return;
        }
        mIndex = partInfo.mIndex;
        mFloorId = partInfo.mFloorId;
        mAngle = partInfo.mAngle;
        mLength = partInfo.mLength;
        mDistance = partInfo.mDistance;
        mFloorHeight = partInfo.mFloorHeight;
        mStartNode = partInfo.mStartNode == null ? null : new NodeInfo(partInfo.mStartNode);
        mEndNode = partInfo.mEndNode == null ? null : new NodeInfo(partInfo.mEndNode);
        mStartCategoryId = partInfo.mStartCategoryId;
        mEndCategoryId = partInfo.mEndCategoryId;
        mNextAction = partInfo.mNextAction;
        // This is null when the source never built its coefficients; the copy then builds its own
        // from its copied nodes on first use.
        mEquationParam = partInfo.mEquationParam;
    }

    /**
     * @param startX 起点x
     * @param startY 起点y
     * @param endX   终点x
     * @param endY   终点y
     * @return 长度
     */
    private double calculateLength(double startX, double startY, double endX, double endY) {
        // Euclidean distance; for example, (0,0) to (3,4) gives sqrt(9+16) = 5.
        double xSpan = endX - startX;
        double ySpan = endY - startY;
        double powSum = xSpan * xSpan + ySpan * ySpan;
        return Math.sqrt(powSum);
    }

    /**
     * Builds the line A·x + B·y + C = 0 through start and end, once. Example: start (0,0) and end
     * (2,2) give A = 2, B = -2, C = 0, which is the line y = x.
     */
    private EquationParam getEquationParam() {
        if (mEquationParam == null) {
            mEquationParam = new EquationParam();
            // With a missing node the cached coefficients stay all 0 and are not rebuilt when
            // nodes are set later, so calcDistanceFromStraightLine then returns -1.
            if (mStartNode != null && mEndNode != null) {
                mEquationParam.A = mEndNode.getY() - mStartNode.getY();
                mEquationParam.B = mStartNode.getX() - mEndNode.getX();
                mEquationParam.C = mEndNode.getX() * mStartNode.getY() - mStartNode.getX() * mEndNode.getY();
            }
        }

        return mEquationParam;
    }

    //初始化
    private void init() {
        mIndex = 0;
        mStartNode = null;
        mEndNode = null;
        mStartCategoryId = -1;
        mEndCategoryId = -1;
        mFloorId = "";
        // Negative angle and length are the sentinels that make getAngle and getLength compute
        // from the nodes.
        mAngle = -1;
        mLength = -1;
        mDistance = 0;
        mFloorHeight = 0;
        mNextAction = ActionState.UNDEFINED;
    }

    /**
     * 计算点到线段的距离
     *
     * @param nodeX 节点coordinateX
     * @param nodeY 节点coordinateY
     */
    public double calcDistanceFromSegment(double nodeX, double nodeY) {
        // Projects the point onto the segment and clamps to the endpoints; both nodes must be
        // non-null because they are read without checks.
        double startX = mStartNode.getX();
        double startY = mStartNode.getY();
        double endX = mEndNode.getX();
        double endY = mEndNode.getY();

        double A = nodeX - startX;//判断点与线段起点的XY方向距离
        double B = nodeY - startY;
        double C = endX - startX;//判断线段起点与终点的XY方向距离
        double D = endY - startY;

        // dot / len_sq is the projection parameter t along start→end; t ≤ 0 clamps to start and t
        // ≥ 1 clamps to end. Example: segment (0,0)-(4,0) and point (2,3) give dot 8, len_sq 16
        // and t 0.5, so the foot is (2,0) and the distance is 3.
        double dot = A * C + B * D;
        double len_sq = C * C + D * D;

        double xx, yy;

        // A zero-length segment gives dot = 0, so it takes this branch and the division below is
        // never reached.
        if (dot <= 0) {//在线段外，距离为点到线段起点
            xx = startX;
            yy = startY;
        } else if (dot >= len_sq) {//在线段外，距离为点到线段终点
            xx = endX;
            yy = endY;
        } else {//距离为点到线段(或延长线)距离
            double param = dot / len_sq;
            xx = startX + param * C;
            yy = startY + param * D;
        }
        double dx = nodeX - xx;
        double dy = nodeY - yy;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 计算点到直线的距离
     *
     * @param nodeX 节点coordinateX
     * @param nodeY 节点coordinateY
     */
    public double calcDistanceFromStraightLine(double nodeX, double nodeY) {
        // -1 is returned when A and B are both 0, meaning the nodes coincided or were missing when
        // the coefficients were built.
        double distance = -1;

        EquationParam equationParam = getEquationParam();
        if (!(equationParam.A == 0 && equationParam.B == 0)) {
            // |A·x + B·y + C| / sqrt(A² + B²). Example: the line y = x (A 2, B -2, C 0) and point
            // (2,0) give 4 / sqrt(8) ≈ 1.414.
            double molecule = Math.abs(equationParam.A * nodeX + equationParam.B * nodeY + equationParam.C);
            double denominator = Math.sqrt(equationParam.A * equationParam.A + equationParam.B * equationParam.B);
            distance = molecule / denominator;
        }

        return distance;
    }

    /**
     * 计算从源坐标点到目标坐标点的角度
     *
     * @param srcX  源坐标点x
     * @param srcY  源坐标点y
     * @param destX 目标坐标点x
     * @param destY 目标坐标点y
     * @return 角度（0~360）
     */
    protected float calculateAngle(double srcX, double srcY, double destX, double destY) {
        // atan2 gives the angle counter-clockwise from +x. Subtracting it from 90 measures from +y
        // turning toward +x, and the result is wrapped into [0, 360). A direction toward +y gives
        // 0, +x gives 90, -y gives 180 and -x gives 270.
        float angle = (float) Math.toDegrees(Math.atan2((destY - srcY), (destX - srcX)));
        float result = 90.0f - (angle < 0 ? angle + 360.0f : angle);

        return result < 0 ? result + 360.0f : result;
    }

    /**
     * 点到路径段的吸附点
     *
     * @param nodeX 节点coordinateX
     * @param nodeY 节点coordinateY
     * @return 吸附点坐标
     */
    public double[] getAdsorbPoint(double nodeX, double nodeY) {
        // When the segment and line distances agree within 0.01, the perpendicular foot lies on
        // the segment or within that tolerance of it, and the foot is returned. Otherwise the
        // point projects beyond an end and the nearer endpoint is returned. A degenerate leg has a
        // line distance of -1, so it always takes the endpoint branch.
        double distance = calcDistanceFromSegment(nodeX, nodeY);
        double distanceFromStraightLine = calcDistanceFromStraightLine(nodeX, nodeY);
        if (Math.abs(distance - distanceFromStraightLine) <= 0.01) {
            EquationParam equationParam = getEquationParam();
            if (equationParam.A == 0 && equationParam.B == 0) {
                return new double[]{0, 0};
            } else {
                // Foot of the perpendicular to A·x + B·y + C = 0. Example: the line y = x (A 2, B
                // -2, C 0) and point (2,0) give x = 8/8 and y = 8/8, so the result is (1,1).
                double coordinateX = (equationParam.B * equationParam.B * nodeX - equationParam.A * equationParam.B * nodeY - equationParam.A * equationParam.C) / (equationParam.A * equationParam.A + equationParam.B * equationParam.B);
                double coordinateY = (equationParam.A * equationParam.A * nodeY - equationParam.A * equationParam.B * nodeX - equationParam.B * equationParam.C) / (equationParam.A * equationParam.A + equationParam.B * equationParam.B);
                return new double[]{coordinateX, coordinateY};
            }
        } else {
            double startNodeToNodeDistance = calculateLength(nodeX, nodeY, mStartNode.getX(), mStartNode.getY());
            double endNodeToNodeDistance = calculateLength(nodeX, nodeY, mEndNode.getX(), mEndNode.getY());
            // On a tie the end node is returned.
            if (startNodeToNodeDistance < endNodeToNodeDistance) {
                return new double[]{mStartNode.getX(), mStartNode.getY()};
            } else {
                return new double[]{mEndNode.getX(), mEndNode.getY()};
            }
        }
    }

    /**
     * 获取角度
     *
     * @return 角度（0~360）
     */
    public float getAngle() {
        // The computed value is never negative, so it stays cached even if the nodes change
        // afterward.
        if (mAngle < 0 && mStartNode != null && mEndNode != null) {
            mAngle = calculateAngle(mStartNode.getX(), mStartNode.getY(), mEndNode.getX(), mEndNode.getY());
        }

        return mAngle;
    }

    /**
     * 获取距离(m)
     */
    public double getDistance() {
        return mDistance;
    }

    /**
     * 计算节点到终点的距离
     *
     * @param nodeX 节点coordinateX
     * @param nodeY 节点coordinateY
     */
    public double getDistanceFromEndNode(double nodeX, double nodeY) {
        // -1 signals a missing end node; the start node is not needed here.
        if (mEndNode == null) {
            return -1;
        }

        double xSpan = mEndNode.getX() - nodeX;
        double ySpan = mEndNode.getY() - nodeY;
        return Math.sqrt(xSpan * xSpan + ySpan * ySpan);
    }

    /**
     * 获取终点POI CategoryId
     */
    public long getEndCategoryId() {
        return mEndCategoryId;
    }

    /**
     * 获取结束节点
     */
    public NodeInfo getEndNode() {
        return mEndNode;
    }

    /**
     * 获取楼层高度
     */
    public int getFloorHeight() {
        return mFloorHeight;
    }

    /**
     * 获取楼层ID
     */
    public String getFloorId() {
        return mFloorId;
    }

    /**
     * 获取pack路径索引
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * 获取长度(m)
     */
    public double getLength() {
        // Same rule as getAngle: once a nonnegative length is stored, later node changes do not
        // update it.
        if (mLength < 0 && mStartNode != null && mEndNode != null) {
            mLength = calculateLength(mStartNode.getX(), mStartNode.getY(), mEndNode.getX(), mEndNode.getY());
        }

        return mLength;
    }

    /**
     * 获取下一动作
     */
    public ActionState getNextAction() {
        return mNextAction;
    }

    /**
     * 获取起点POI CategoryId
     */
    public long getStartCategoryId() {
        return mStartCategoryId;
    }

    /**
     * 获取开始节点
     */
    public NodeInfo getStartNode() {
        return mStartNode;
    }

    /**
     * 设置距离
     */
    public void setDistance(double distance) {
        mDistance = distance;
    }

    /**
     * 设置终点POI CategoryId
     */
    public void setEndCategoryId(long categoryId) {
        mEndCategoryId = categoryId;
    }

    /**
     * 设置结束节点
     */
    public void setEndNode(NodeInfo endNode) {
        // Does not reset the cached angle, length or line coefficients.
        mEndNode = endNode;
    }

    /**
     * 设置楼层高度
     */
    public void setFloorHeight(int height) {
        mFloorHeight = height;
    }

    /**
     * 设置楼层ID
     */
    public void setFloorId(String floorId) {
        mFloorId = floorId == null ? "" : floorId;
    }

    /**
     * 设置pack路径索引
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * 设置下一动作
     */
    public void setNextAction(ActionState nextAction) {
        mNextAction = nextAction;
    }

    /**
     * 设置起点POI CategoryId
     */
    public void setStartCategoryId(long categoryId) {
        mStartCategoryId = categoryId;
    }

    /**
     * 设置开始节点
     */
    public void setStartNode(NodeInfo startNode) {
        mStartNode = startNode;
    }

    @Override
    public String toString() {
        return "PartInfo{" +
                "mIndex=" + mIndex +
                ", mFloorId='" + mFloorId + '\'' +
                ", mAngle=" + mAngle +
                ", mLength=" + mLength +
                ", mDistance=" + mDistance +
                ", mFloorHeight=" + mFloorHeight +
                ", mStartNode=" + mStartNode +
                ", mEndNode=" + mEndNode +
                ", mStartCategoryId=" + mStartCategoryId +
                ", mEndCategoryId=" + mEndCategoryId +
                ", mNextAction=" + mNextAction +
                ", mEquationParam=" + mEquationParam +
                '}';
    }

    /**
     * 直线方程的参数
     */
    class EquationParam {
        double A;
        double B;
        double C;
    }
}
