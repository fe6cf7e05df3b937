package com.garretix.waicproject.tools;

import cn.garretix.navi.util.LogUtil;

/**
 * The app's name for the AR SDK's debug log, {@link LogUtil}: LogUtile.d is LogUtil.d.
 */
public class LogUtile extends LogUtil {
}
