package com.midaza.gl.plugin;

import com.midaza.gl.layer.Layer;

/**
 * 模型加载
 */
public interface IModelLoader {

    /**
     * Selects where filePath is read from: the app's assets or the sdcard.
     */
    enum  ModelSource{
        Assets,
        Sdcard
    }

    /**
     * 加载模型数据
     * @param data 数据来源
     * @param filePath 文件夹路径
     * @param fileName 文件名
     * @param loadAll 是否加载整个文件目录
     * @return 模型的Layer
     */
    Layer loadModel(ModelSource data, String filePath, String fileName, boolean loadAll);
}
