package cn.garretix.navi;

/**
 * 转向图标类型的枚举定义
 */
public enum NaviTurnType {

    // default: 不显示转向图标
    NaviIconTypeNone,

    // default: 转向图标加载默认图
    NaviIconTypeDefault,

    // default: 左转
    NaviIconTypeLeft,

    // default: 右转
    NaviIconTypeRight,

    // default: 左前方
    NaviIconTypeLeftFront,

    // default: 右前方
    NaviIconTypeRightFront,

    // default: 左后方
    NaviIconTypeLeftBack,

    // default: 右后方
    NaviIconTypeRightBack,

    // default: 左转调头
    NaviIconTypeLeftAndAround,

    // default: 直行
    NaviIconTypeStraight,

    // default: 到达途经、目的地
    NaviIconTypeArrivedWayPoint,

    // default: 进入环岛
    NaviIconTypeEnterRoundabout,

    // default: 驶离环岛
    NaviIconTypeOutRoundabout,

    // default: 到达服务区
    NaviIconTypeArrivedServiceArea,

    // default: 到达收费站
    NaviIconTypeArrivedTollGate,

    // default: 到达目的地
    NaviIconTypeArrivedDestination,

    // default: 到隧道时
    NaviIconTypeArrivedTunnel,

    // default: 进入左侧环岛
    NaviIconTypeEntryLeftRing,

    // default: 驶离左侧环岛
    NaviIconTypeLeaveLeftRing,

    // default: 右转掉头
    NaviIconTypeUTurnRight,

    // default: 特殊 形状 图标 ， 比如 右 3 连续转向
    NaviIconTypeSpecialContinue,

    // default: 进入 环岛 左转
    NaviIconTypeEntryRingLeft,

    // default: 进入 环岛 右转
    NaviIconTypeEntryRingRight,

    // default: 进入 环岛 直行
    NaviIconTypeEntryRingContinue,

    // default: 进入 环岛 掉头
    NaviIconTypeEntryRingUTurn,


    // default: 进入 左侧环岛 左转
    NaviIconTypeEntryLeftRingLeft,

    // default: 进入 左侧环岛 右转
    NaviIconTypeEntryLeftRingRight,

    // default: 进入 左侧环岛 直行
    NaviIconTypeEntryLeftRingContinue,

    // default: 进入 左侧环岛 掉头
    NaviIconTypeEntryLeftRingUTurn,


    // ------------------------|-----导航类---|------------//

    //default: 人行横道
    NaviIconTypeCrosswalk,

    //default: 飞越
    NaviIconTypeFlyover,

    //default: 地下通道
    NaviIconTypeUnderpass,

    //default: 广场
    NaviIconTypeSquare,

    //default: 公园
    NaviIconTypePark,

    //default: 阶梯
    NaviIconTypeStaircase,

    //default: 电梯
    NaviIconTypeLift,

    //default: 索道
    NaviIconTypeCableway,

    //default: 天桥
    NaviIconTypeOverheadPassage,

    //default: 通道
    NaviIconTypePassage,

    // ------------------------|-----路线规划类---|------------//

    //default: 步行
    NaviIconTypeWalks,
    //default: 游轮
    NaviIconTypeCruises,
    //default: 观光巴士
    NaviIconTypeSightseeingbus,
    //default: 滑道
    NaviIconTypeSlip,

    //default: 阶梯
    NaviIconTypeStair,

    //default: 坡道
    NaviIconTypeSlope,

    //default: 桥
    NaviIconTypeBridge,

    //default: 渡轮
    NaviIconTypeFerryboat,

    //default: 地铁
    NaviIconTypeSubway,

    //default: 从室外进入(建筑物)
    NaviIconTypeEnterBuilding,

    //default: 从室内建筑物离开到室外
    NaviIconTypeLeaveBuilding,


    //default: 乘坐电梯
    NaviIconTypeByElevator,

    //default: 乘坐楼梯
    NaviIconTypeByStair,

    //default: 电扶梯
    NaviIconTypeEscalator,

    //default: 复杂路口
    NaviIconTypeLowTrafficCross,

    //default: 简单路口
    NaviIconTypeLowCross;


}
