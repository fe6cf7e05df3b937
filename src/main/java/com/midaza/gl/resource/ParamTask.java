package com.midaza.gl.resource;

/**
 * run runs on a pool worker thread, so slow work here holds that worker from other queued tasks.
 */
public interface ParamTask<Param> {

    /**
     * 注意，当前方法是在子线程中运行的，效率要高，否则，会影响到性能
     */
    void run(Param param);
}
