/*
 * Runs ParamTask jobs on a thread pool. Each job is wrapped in a FutureTask that stays in
 * runningTasks until it finishes, so cancelAll can cancel the ones still tracked. A CountDownLatch
 * either gates the start of a task (postBlocking) or is counted down when it ends (postWithLatch),
 * letting callers chain work. One ReentrantLock guards submission, removal, cancellation and
 * shutdown.
 */
package com.midaza.gl.resource.impl;

import android.util.Log;

import com.midaza.gl.resource.ParamTask;
import com.midaza.gl.resource.TaskDispatcher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 一个任务定制器
 * - post：任务可以通过post函数提交到线程池
 * - blocking：任务等待 latch 计数归零之后才会执行
 * - cancel：每个任务都可以随时被取消掉
 *
 */
public class ThreadPoolDispatcher implements TaskDispatcher {

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            // Threads are named TaskDispatcher #1, #2 and so on across all dispatcher instances,
            // because the factory is static.
            return new Thread(r, "TaskDispatcher #" + counter.getAndIncrement());
        }
    };

    /**
     * With the default unbounded deque the pool never grows past corePoolSize, and extra tasks
     * wait in the queue.
     */
    private static int corePoolSize = 5;
    private static int maximumPoolSize = 30;
    private static int keepAliveSeconds = 15;

    private ExecutorService executor;
    private final LinkedBlockingQueue<TaskFuture> runningTasks = new LinkedBlockingQueue<>();
    private final ReentrantLock lock = new ReentrantLock();
    private final BlockingQueue<Runnable> workQueue;

    public ThreadPoolDispatcher() {
        this(new LinkedBlockingDeque<Runnable>());
    }

    public ThreadPoolDispatcher(BlockingQueue<Runnable> taskQueue){
        this.workQueue = taskQueue;
        initExecutor();
        Log.e("当前手机线程数量",Runtime.getRuntime().availableProcessors() + "");
    }

    private <Param> TaskFuture newTask(final ParamTask<Param> task, final Param param, final CountDownLatch latch, final boolean async){

        return new TaskFuture(task, new ParamCallable<Param>(param){

            @Override
            public Void call() throws Exception {
                if(async){
                    // Blocks this worker thread until the latch reaches zero. cancel(true)
                    // interrupts the wait, and the task then never runs.
                    latch.await();
                }
                try {
                    task.run(this.param);
                } catch (Exception e){

                }
                return null;
            }
        }){
            @Override
            protected void done() {
                // done runs after normal completion and after cancellation alike. The task is
                // therefore always untracked, and for postWithLatch the latch is counted down even
                // when the task is cancelled.
                removeTask(this);
               if(!async){
                   if(latch != null){
                       latch.countDown();
                   }
               }
            }
        };
    }

    private void submit(TaskFuture taskFuture) {
        lock.lock();
        try{
            // The task is added after execute while the lock is held. A worker that finishes early
            // blocks in removeTask until this add is done, so a finished task is not left tracked.
            executor.execute(taskFuture);
            runningTasks.add(taskFuture);
        } finally {
            lock.unlock();
        }
    }

    private void removeTask(TaskFuture task) {
        lock.lock();
        try {
            runningTasks.remove(task);
        } finally {
            lock.unlock();
        }
    }

    private void initExecutor(){
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveSeconds, TimeUnit.SECONDS,
                workQueue,
                threadFactory
        );
        // Core threads also exit after 15 idle seconds.
        executor.allowCoreThreadTimeOut(true);
        this.executor = executor;
    }

    @Override
    public void cancelAll() {
        lock.lock();
        try {
            for (TaskFuture future : runningTasks) {
                // cancel(true) interrupts a running worker and calls done on this thread. Because
                // the lock is reentrant, removeTask inside done does not deadlock.
                future.cancel(true);
            }
            runningTasks.clear();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public <Param> void post(ParamTask<Param> paramTask, Param param) {
        submit(newTask(paramTask,param,null,false));
    }

    @Override
    public <Param> void postWithLatch(ParamTask<Param> paramTask, Param param, CountDownLatch lock) {
        submit(newTask(paramTask,param,lock,false));
    }

    @Override
    public void shutdown() {
        lock.lock();
        try {
            // cancelAll takes the same reentrant lock again, which this thread already holds.
            cancelAll();
            this.executor.shutdownNow();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public <Param> void postBlocking(ParamTask<Param> paramTask, Param param, CountDownLatch lock) {
        submit(newTask(paramTask,param,lock,true));
    }

    private static class TaskFuture extends FutureTask<Void> {

        final ParamTask task;

        private TaskFuture(ParamTask task, ParamCallable callable) {
            super(callable);
            this.task = task;
        }
    }

    private static abstract class ParamCallable<Param> implements Callable<Void>{
        final Param param;

        public ParamCallable(Param param){
            this.param = param;
        }

    }
}
