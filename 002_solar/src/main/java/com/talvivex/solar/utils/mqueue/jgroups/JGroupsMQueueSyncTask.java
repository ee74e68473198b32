/*
 * Buffers outgoing cluster messages and sends them from its own thread. syncIt, called by producer
 * threads, appends a Message to the list under a ReentrantLock and signals notEmpty; run loops
 * while active, and each pass takes the lock, then either waits up to a second for data or takes
 * the whole list, releases the lock and sends the batch outside it. When more than 1000 messages
 * are waiting, the oldest 800 are dropped before the new one is added. stop only clears the flag.
 */
package com.talvivex.solar.utils.mqueue.jgroups;

import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.string.StringUtils;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.jgroups.Channel;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;
import org.jgroups.Message;

/**
 * 同步连接集群
 * <p>
 * 机制为保持最新数据机制<br />
 * <br />
 * 如果处理慢，数据堆积太多，则丢弃最旧的{@link #REMOVE_LIST_SIZE}条数据
 * <p>
 * 使用的容器为非线程安全容器，但是由于所有操作在{@link ReentrantLock}锁中执行，因此不存在线程安全问题
 *
 */
public class JGroupsMQueueSyncTask implements Runnable {
    /**
     * Bounds each lock attempt, each empty-queue wait and the back-off sleep after a failed lock
     * attempt.
     */
    private static final long WAIT_TIME = 1000L;
    private static final int REMOVE_LIST_SIZE = 800;
    /**
     * Trim example: with 1001 queued, subList(800, 1001) keeps the 201 newest, and adding the new
     * message leaves 202.
     */
    private static final int THE_BIG_LIST_SIZE = 1000;
    private static final Charset MSG_CHARSET = Charset.forName("UTF-8");
    private static final Log LOGGER = LogFactory
            .getLogger(JGroupsMQueueSyncTask.class);

    /**
     * Atomic so that stop, called from another thread, is seen by the run loop.
     */
    private AtomicBoolean active = new AtomicBoolean(true);
    private Channel ch;
    private ReentrantLock lock = new ReentrantLock();
    private Condition notEmpty = lock.newCondition();
    /**
     * Touched only while the lock is held; syncIt may replace it with a trimmed list.
     */
    private List<Message> list = new LinkedList<Message>();

    protected JGroupsMQueueSyncTask(Channel ch) {
        this.ch = ch;
    }

    @Override
    public void run() {
        while (active.get()) {
            try {
                // Exceptions are logged and the loop goes on, so one failing batch does not end
                // the thread.
                syncToRemote();
            } catch (Exception e) {
                LOGGER.warn(e.getMessage(), e);
            }
        }
    }

    private void syncToRemote() {
        // On success the lock is held when getData is entered; getData releases it in its finally
        // block, not this method.
        if (tryLock()) {
            List<Message> datas = getData();
            if (datas == null) {
                // Null means the list was empty during this pass; run simply calls again.
                return;
            }
            // list中数据同步到集群中
            Iterator<Message> iterator = datas.iterator();
            while (iterator.hasNext()) {
                Message msg = iterator.next();
                try {
                    // Sending happens after the lock is released, so producers are not blocked by
                    // network I/O; not-connected and closed errors lose only that message, while
                    // any other exception skips the rest of the batch.
                    ch.send(msg);
                } catch (ChannelNotConnectedException e) {
                    LOGGER.warn(e.getMessage(), e);
                } catch (ChannelClosedException e) {
                    LOGGER.warn(e.getMessage(), e);
                }
            }
        } else {
            try {
                Thread.sleep(WAIT_TIME);
            } catch (InterruptedException e) {
                LOGGER.warn(e.getMessage(), e);
            }
        }
    }

    private List<Message> getData() {
        List<Message> datas = null;
        try {
            if (list.isEmpty()) {
                LOGGER.debug("队列为空，等待", new Object[0]);
                try {
                    // await releases the lock while waiting and takes it back before returning;
                    // even when woken by a signal this pass returns null, and the next pass
                    // collects the data.
                    notEmpty.await(WAIT_TIME, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    LOGGER.warn(e.getMessage(), e);
                }
            } else {
                int size = list.size();
                // Copying and clearing lets the lock be released before any message is sent.
                datas = new LinkedList<Message>(list);
                list.clear();
                LOGGER.info("批量同步[{}]条消息", size);
            }
        } finally {
            lock.unlock();
        }
        return datas;
    }

    /**
     * 保存数据到同步列表
     * <p>
     * 数据量超过{@link #THE_BIG_LIST_SIZE}时，先丢弃最旧的{@link #REMOVE_LIST_SIZE}条数据再添加
     *
     * @param cmdAndData 待同步的命令及数据
     */
    protected void syncIt(String cmdAndData) {
        Message msg = new Message();
        msg.setBuffer(cmdAndData.getBytes(MSG_CHARSET));
        if (tryLock()) {
            try {
                // 如果容量接近满值，丢弃一部分最旧数据
                if (list.size() > THE_BIG_LIST_SIZE) {
                    List<Message> newlist = new LinkedList<Message>();
                    newlist.addAll(list.subList(REMOVE_LIST_SIZE, list.size()));
                    list = newlist;
                    LOGGER.warn(
                            "数据超限制[{}]，为防止OOM，抛弃前[{}]条数据",
                            new Object[] { THE_BIG_LIST_SIZE, REMOVE_LIST_SIZE });
                }
                list.add(msg);
                // Wakes the sender thread if it is waiting in getData.
                notEmpty.signal();
                LOGGER.info("数据[{}]放入队列",
                        StringUtils.streamlineObject2String(cmdAndData));
            } finally {
                lock.unlock();
            }
        } else {
            // If the lock is not gotten within WAIT_TIME, the message is discarded, not retried.
            LOGGER.warn("没有获得锁，抛弃数据[{}]",
                    StringUtils.streamlineObject2String(cmdAndData));
        }
    }

    /**
     * 尝试获取锁，最多等待{@link #WAIT_TIME}毫秒，被中断时重新尝试
     *
     * @return 是否获取到锁
     */
    private boolean tryLock() {
        boolean success = false;
        while (!success) {
            try {
                // The break follows any normal return, so a timeout returns false; the loop
                // repeats only when the wait is interrupted.
                success = lock.tryLock(WAIT_TIME, TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException e) {
                continue;
            }
        }
        return success;
    }

    protected void stop() {
        active.set(false);
    }
}
