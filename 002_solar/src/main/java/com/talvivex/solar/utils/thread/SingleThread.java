/*
 * Creates named threads whose uncaught exceptions are logged and, on request, answered by starting
 * a fresh thread on the same Runnable. A shared static map counts the threads made per base name:
 * createThread seeds the count, and createNewName reads and bumps it to build names such as
 * "job:1" and "job:2". Each thread's handler calls back into createAndStartThread, so every
 * restart goes through the same naming and counting path.
 */
package com.talvivex.solar.utils.thread;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.UtilsExceptionInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description:执行单线程程序,具有自动重启功能,重启次数超过限制时告警
 * <p/>
 */
public class SingleThread {

    /**
     * 日志
     */
    private static final Log LOGGER = LogFactory.getLogger(SingleThread.class);

    /**
     * 线程序号管理
     */
    private static final Map<String, Integer> THREADIDX = new ConcurrentHashMap<String, Integer>();

    /**
     * 线程重启次数限制
     */
    private static final int RESTART_LIMIT = 5;

    /**
     * 创建线程
     *
     * @param target       线程任务
     * @param name         线程名
     * @param needRestart  是否需要重启
     * @return 线程
     */
    public static Thread createThread(Runnable target, String name, boolean needRestart) {

        // A name is seeded only on its first use, so restarts keep counting up instead of going
        // back to 0; createNewName relies on this entry existing because it unboxes the map value.
        if (!THREADIDX.containsKey(name)) {
            THREADIDX.put(name, 0);
        }

        // Example: the first thread for "job" sees count 0 and is named "job:1", and the third is
        // named "job:3".
        Thread thread = new Thread(target, createNewName(name));

        // Each thread gets its own handler holding the original Runnable and the base name rather
        // than the numbered one, which is what a restart needs to rebuild the thread.
        ThreadExceptionHandler handler = new ThreadExceptionHandler();
        handler.setTarget(target);
        handler.setName(name);

        // With needRestart false, a failure is only logged and the thread ends.
        if (needRestart) {
            handler.setType(ThreadExceptionHandler.TYPE_LOG_AND_RESTART);
        } else {
            handler.setType(ThreadExceptionHandler.TYPE_JUST_LOG);
        }

        thread.setUncaughtExceptionHandler(handler);
        return thread;
    }

    /**
     * 创建线程并开启线程
     *
     * @param target       线程任务
     * @param name         线程名
     * @param needRestart  是否需要重启
     */
    public static void createAndStartThread(Runnable target, String name, boolean needRestart) {
        createThread(target, name, needRestart).start();
    }

    /**
     * 根据重启次数定义新名
     *
     * @param name 线程名
     * @return 带序号的新线程名
     */
    private static String createNewName(String name) {
        StringBuilder sb = new StringBuilder();
        // 获得 名字对应的 线程序号
        int idx = THREADIDX.get(name);
        // 重启次数超过限制时告警
        if (idx > RESTART_LIMIT) {
            // The check uses the count before it is incremented, and that count includes every
            // createThread call for the name. With RESTART_LIMIT 5, the warning first fires on the
            // seventh thread (idx 6) and again on each one after it.
            LOGGER.warn("\u7ebf\u7a0b[{}]\u5df2\u7d2f\u8ba1\u91cd\u542f[{}]\u6b21\uff0c\u9700\u8981\u518d\u6b21\u91cd\u542f\uff0c\u8bf7\u5173\u6ce8",
                    new Object[]{name, Integer.valueOf(idx)});
        }
        //线程序号 递加1
        idx++;
        // 更新已计算 线程序号
        THREADIDX.put(name, idx);

        // 修改 线程名
        sb.append(name).append(":").append(idx);
        return sb.toString();
    }

    /**
     * 线程异常处理器
     */
    private static class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

        /**
         * 仅记录异常
         */
        private static final int TYPE_JUST_LOG = 0;

        /**
         * 记录异常，并重启线程
         */
        private static final int TYPE_LOG_AND_RESTART = 1;

        /**
         * 默认类型
         */
        private static final int DEFAULT_TYPE = TYPE_JUST_LOG;

        /**
         * 等待线程终止的时间
         */
        private static final long JOIN_WAIT_TIME = 1000;

        /**
         * 线程任务
         */
        private Runnable target;

        /**
         * 线程名字
         */
        private String name;

        /**
         * 异常处理方式
         */
        private int type = DEFAULT_TYPE;

        public void setTarget(Runnable target) {
            this.target = target;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        /*
         *异常处理逻辑
         * (non-Javadoc)
         * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
         */
        @Override
        public void uncaughtException(Thread t, Throwable e) {

            switch (type) {
                case TYPE_JUST_LOG:
                    LOGGER.warn("\u7ebf\u7a0b[{}]\u53d1\u751f\u5f02\u5e38[{}]", new Object[]{t, e});
                    LOGGER.warn(e.getMessage(), e);

                    break;
                case TYPE_LOG_AND_RESTART:
                    LOGGER.warn("\u7ebf\u7a0b[{}]\u53d1\u751f\u5f02\u5e38[{}]", new Object[]{t, e});
                    LOGGER.warn(e.getMessage(), e);

                    // This handler runs on thread t itself, so the join returns after at most
                    // JOIN_WAIT_TIME milliseconds, which delays the restart by up to one second.
                    try {
                        // 等待异常线程终止
                        t.join(JOIN_WAIT_TIME);
                    } catch (InterruptedException ie) {
                        LOGGER.warn(e.getMessage(), e);
                    }
                    //刷新线程名，并重新启动线程
                    createAndStartThread(target, name, true);
                    // The restart passes true again, so a replacement thread stays restartable
                    // with no cap; repeated failures show up only as the warning in createNewName.
                    LOGGER.info("\u7ebf\u7a0b[{}]\u5df2\u88ab\u91cd\u542f", new Object[]{name});
                    break;
                default:
                    LOGGER.warn("\u672a\u77e5\u7c7b\u578b:{}", new Object[]{Integer.valueOf(type)});
                    // The JVM ignores any exception thrown by an uncaught-exception handler, so
                    // this throw only ends the handler.
                    throw new UtilsException(UtilsExceptionInfo.unknown_type);
            }

        }
    }
}
