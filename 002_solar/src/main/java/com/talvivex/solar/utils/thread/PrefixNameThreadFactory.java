package com.talvivex.solar.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description: 线程工厂
 * 按期望的前缀生成线程
 */
public final class PrefixNameThreadFactory implements ThreadFactory {

    /**
     * 线程名计数
     */
    private AtomicInteger count = new AtomicInteger(0);

    /**
     * 线程名前缀
     */
    private String prefix;

    /**
     * 构造对象
     *
     * @param prefix 线程名前缀
     */
    public PrefixNameThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    /**
     * 生成新线程
     *
     * @param r 任务
     * @return 线程
     */
    @Override
    public Thread newThread(Runnable r) {
        // The counter starts at 0 and increments before use, so threads are named prefix_pool_1,
        // prefix_pool_2, and so on.
        int current = count.incrementAndGet();
        // 设置线程名
        return new Thread(r, prefix + "_pool_" + current);
    }
}
