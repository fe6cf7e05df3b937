package com.midaza.gl.resource;

import java.util.concurrent.CountDownLatch;

/**
 * Runs tasks on background threads and allows canceling them.
 */
public interface TaskDispatcher {

    /**
     * Cancels all pending work, returns immediately.
     */
    void cancelAll();

    /**
     * 添加一个任务，并执行
     */
    <Param> void post(ParamTask<Param> paramTask,Param param);

    /**
     * 添加一个任务，并执行，任务结束后 lock 计数减一
     * @param lock 任务结束时计数减一，可为 null
     */
    <Param> void postWithLatch(ParamTask<Param> paramTask,Param param,CountDownLatch lock);

    /**
     * Shuts down all underlying thread queue.
     */
    void shutdown();

    /**
     * 添加一个任务，等待 lock 计数归零之后，才会被执行
     * @param lock 执行前需等待的计数器
     */
    <Param> void postBlocking(ParamTask<Param> paramTask, Param param, CountDownLatch lock);
}
