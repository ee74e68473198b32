/*
 * Connects this node to a JGroups cluster over a TCP_NIO protocol stack built from the bind
 * settings, and exchanges UTF-8 text messages whose first character names a JGroupsMQueueCommand.
 * Outgoing text from send, sendAndNotify and acknowledgements goes through sendToCluster into a
 * JGroupsMQueueSyncTask queue, which the background thread started by init drains onto the
 * channel. Incoming messages arrive in receive and are dispatched by command: A and B payloads go
 * to the Observers, B also queues a C reply carrying the observer's return value, and a C reply
 * fires the callback that sendAndNotify stored under the same UUID. The setters only take effect
 * if called before init, and the send methods need init to have created the sync task.
 */
package com.talvivex.solar.utils.mqueue.jgroups;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.UtilsException;
import com.talvivex.solar.utils.mqueue.MQueue;
import com.talvivex.solar.utils.mqueue.MQueueCallback;
import com.talvivex.solar.utils.mqueue.MQueueExchange;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;

import org.jgroups.Address;
import org.jgroups.Channel;
import org.jgroups.ChannelException;
import org.jgroups.ChannelListener;
import org.jgroups.JChannel;
import org.jgroups.MembershipListener;
import org.jgroups.Message;
import org.jgroups.MessageListener;
import org.jgroups.Receiver;
import org.jgroups.View;

/**
 * 基于J-Groups的消息队列实现
 * <p>
 * <p>
 * 采用TCP_NIO的实现方式 <br />
 * <p>
 * 消息格式为<command><uuid>\0<msg>
 * <p>
 * command取值只能为{@link JGroupsMQueueCommand}的取值范围<br />
 * <p>
 * 具备消息队列同步缓冲, 异步发送的能力 <br />
 * <p>
 * 具备消息通知能力，以供调用方了解消息收发情况<br />
 * <p>
 * 发送数据使用send和sendAndNotify两种方式 <br />
 * <p>
 * 两者区别在于接收到数据后是否发送回执 <br />
 */
public class JGroupsMQueueImpl extends Observable implements MQueue,
        MessageListener, MembershipListener, ChannelListener, Receiver {
    private static final Log LOGGER = LogFactory
            .getLogger(JGroupsMQueueImpl.class);
    /**
     * Number of one-second polls of isConnected that init makes after connect before it gives up.
     */
    private static final int TRYCOUNT = 5;
    private static final Charset MSG_CHARSET = Charset.forName("UTF-8");

    private static final String DEFAULT_PORT_RANGE = "0";
    private static final String DEFAULT_INIT_MEMBERS = "2";
    /**
     * When bindAddr, bindPort and bindHosts all equal these defaults, checkHost treats the node as
     * single-machine and skips the membership check; the hosts default is the bindAddr[bindPort]
     * form that checkHost composes from the other two.
     */
    private static final String DEFAULT_BIND_ADDR = "127.0.0.1";
    private static final String DEFAULT_BIND_PORT = "53321";
    private static final String DEFAULT_BIND_HOSTS = "127.0.0.1[53321]";

    // 集群名称
    private String clusterName;

    // 绑定IP地址
    private String bindAddr = DEFAULT_BIND_ADDR;
    // 绑定端口
    private String bindPort = DEFAULT_BIND_PORT;
    // 绑定Hosts地址和端口
    private String bindHosts = DEFAULT_BIND_HOSTS;

    /**
     * Both are inserted as-is into TCPPING's port_range and num_initial_members by genCfg.
     */
    private String portRange = DEFAULT_PORT_RANGE;
    private String initMembers = DEFAULT_INIT_MEMBERS;

    /**
     * Created and connected in init, then shared with the sync task, which does the actual sending
     * on it.
     */
    private Channel ch;
    // sendAndNotify callers put and receive threads remove
    private Map<String, MQueueCallback> callbackMap = Collections.synchronizedMap(
            new HashMap<String, MQueueCallback>(1024));

    // 同步任务
    private JGroupsMQueueSyncTask task;
    private Thread syncThread;

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public void setBindAddr(String bindAddr) {
        this.bindAddr = bindAddr;
    }

    public void setBindPort(String bindPort) {
        this.bindPort = bindPort;
    }

    public void setBindHosts(String bindHosts) {
        this.bindHosts = bindHosts;
    }

    public void setPortRange(String portRange) {
        this.portRange = portRange;
    }

    public void setInitMembers(String initMembers) {
        this.initMembers = initMembers;
    }

    /*
    *
    * 使用默认配置时直接通过检查；使用自定义配置时，要求 主机+端口 出现在集群地址中
    * */
    private void checkHost() {
        // All three values must equal their defaults; changing any one of them sends the node
        // through the custom-configuration check below.
        if(DEFAULT_BIND_ADDR.equals(this.bindAddr) && DEFAULT_BIND_PORT.equals(bindPort) && DEFAULT_BIND_HOSTS.equals(bindHosts)){
            LOGGER.info("当前系统运行在单机默认配置，主机地址[{}]/端口[{}]/集群地址[{}]", bindAddr, bindPort, bindHosts);
            return;
        }

        String localComposedHost = new StringBuilder(String.valueOf(bindAddr)).append("[").append(bindPort).append("]").toString();
        if(bindHosts.indexOf(localComposedHost) < 0){
            LOGGER.warn("当前系统运行在自定义配置，主机地址[{}]/端口[{}]/集群地址[{}]，检查发现主机地址及端口未在集群地址中出现", bindAddr, bindPort, bindHosts);
            throw new UtilsException(
                    "当前系统运行在自定义配置，主机地址[{}]/端口[{}]/集群地址[{}]，检查发现主机地址及端口未在集群地址中出现", bindAddr, bindPort,
                    bindHosts);
        }

        LOGGER.info("当前系统运行在自定义配置，主机地址[{}]/端口[{}]/集群地址[{}]，通过集群地址检查", bindAddr, bindPort, bindHosts);
    }

    @Override
    public void init() throws UtilsException {
        LOGGER.info("设置java.net.preferIPv4Stack为true，屏蔽IPv6", new Object[0]);
        // Set before the JChannel is built so its sockets are created after the IPv4 preference is
        // in place.
        System.setProperty("java.net.preferIPv4Stack", "true");

        // A host that is missing from bindHosts throws here, before any channel is created.
        checkHost();

        try {
            ch = new JChannel(genCfg());
            // With LOCAL off the sender is not handed its own messages, so a node never runs its
            // own A or B traffic through processCmdAndData.
            ch.setOpt(Channel.LOCAL, false);
            ch.addChannelListener(this);
            ch.setReceiver(this);
            ch.connect(clusterName);
        } catch (ChannelException e) {
            LOGGER.warn("JGroups连接发生异常", e);
            // task is still null at this point, so destroy only closes the channel.
            destroy();
            throw new UtilsException("JGroups连接发生异常", e);
        }
        // Each pass sleeps a second before checking, so init waits at least one second; times
        // reaches TRYCOUNT only when no pass hit the break.
        int times = 0;
        for (; times < TRYCOUNT; times++) {
            sleepThread(1000L);
            if (ch.isConnected()) {
                LOGGER.info("已连接集群", new Object[0]);
                break;
            }
            LOGGER.info("尚未连接上集群，尝试再次连接", new Object[0]);
        }
        if (times == TRYCOUNT) {
            LOGGER.warn("尚未连接上集群，尝试5次后退出", new Object[0]);
            destroy();
            throw new UtilsException("尚未连接上集群，尝试5次后退出");
        }
        // The task exists only from here on; sendToCluster called before this point would
        // dereference a null task.
        task = new JGroupsMQueueSyncTask(ch);
        // The thread name joins the class name and the task's hash code, e.g.
        // "JGroupsMQueueSyncTask_12345".
        syncThread = new Thread(task, new StringBuilder(
                JGroupsMQueueSyncTask.class.getSimpleName()).append("_")
                .append(task.hashCode()).toString());
        syncThread.start();
    }

    /**
     * Returns the JGroups stack string with the ${mqueue-...} placeholders replaced by the current
     * field values; the jgroups.tcpping.initial_hosts placeholder stays in the string with
     * bindHosts as the default after its colon.
     */
    private String genCfg() {
        // TCP_NIO组件
        String prop = "TCP_NIO(bind_addr=${mqueue-addr};bind_port=${mqueue-port};enable_diagnostics=false;loopback=true;"
                + "recv_buf_size=20000000;send_buf_size=640000;"
                + "discard_incompatible_packets=true;max_bundle_size=64000;max_bundle_timeout=30;"
                + "enable_bundling=true;use_send_queues=true;sock_conn_timeout=300;"
                + "thread_pool.enabled=true;thread_pool.min_threads=1;thread_pool.max_threads=25;thread_pool.keep_alive_time=5000;"
                + "thread_pool.queue_enabled=false;thread_pool.queue_max_size=100;thread_pool.rejection_policy=Run;"
                + "oob_thread_pool.enabled=true;oob_thread_pool.min_threads=1;oob_thread_pool.max_threads=8;"
                + "oob_thread_pool.keep_alive_time=5000;oob_thread_pool.queue_enabled=false;oob_thread_pool.queue_max_size=100;oob_thread_pool.rejection_policy=Run;"
                + "reader_threads=3;writer_threads=3;"
                + "processor_threads=0;processor_minThreads=0;processor_maxThreads=0;processor_queueSize=100;processor_keepAliveTime=9223372036854775807):"
                // --TCPPING组件
                + "TCPPING(timeout=3000;initial_hosts=${jgroups.tcpping.initial_hosts:${mqueue-hosts}};"
                + "port_range=${mqueue-port-range};num_initial_members=${mqueue-init-members}):"
                + "MERGE2(max_interval=100000;min_interval=20000):FD_SOCK(bind_addr=${mqueue-addr}):FD(timeout=10000;max_tries=5):"
                + "VERIFY_SUSPECT(bind_addr=${mqueue-addr};timeout=1500):"
                // --NAKACK组件
                + "pbcast.NAKACK(use_mcast_xmit=false;gc_lag=0;retransmit_timeout=300,600,1200,2400,4800;discard_delivered_msgs=true):"
                + "UNICAST(timeout=300,600,1200 ):"
                + "pbcast.STABLE(stability_delay=1000;desired_avg_gossip=50000;max_bytes=4m):"
                + "pbcast.GMS(print_local_addr=true;join_timeout=3000;view_bundling=true):"
                + "FRAG2(frag_size=60000):"
                + "pbcast.STREAMING_STATE_TRANSFER(bind_addr=${mqueue-addr})";
        prop = prop.replaceAll("\\$\\{mqueue-addr\\}", bindAddr);
        prop = prop.replaceAll("\\$\\{mqueue-port\\}", bindPort);
        prop = prop.replaceAll("\\$\\{mqueue-hosts\\}", bindHosts);
        prop = prop.replaceAll("\\$\\{mqueue-port-range\\}", portRange);
        prop = prop.replaceAll("\\$\\{mqueue-init-members\\}", initMembers);
        return prop;
    }

    @Override
    public void destroy() throws UtilsException {
        // init连接失败时同步任务尚未创建
        if (task != null) {
            // stop only clears the run flag; the sync thread ends after its current pass, which
            // can wait about a second.
            task.stop();
        }
        // The isOpen check lets destroy run more than once, or after a failed init, and then only
        // logs.
        if (ch != null && ch.isOpen()) {
            ch.close();
            LOGGER.info("关闭连接成功", new Object[0]);
        } else {
            LOGGER.info("连接已关闭", new Object[0]);
        }
    }

    /**
     * Does not send directly: the text is queued in the sync task and transmitted later by its
     * thread, so this returns without waiting on the network.
     */
    private void sendToCluster(String cmdAndData) {
        Message msg = new Message();
        msg.setBuffer(cmdAndData.getBytes(MSG_CHARSET));

        long start = 0;
        if (LOGGER.isDebugEnabled()) {
            start = System.currentTimeMillis();
        }

        // The message can be dropped here, either when the lock is not obtained within a second or
        // as part of the oldest batch trimmed once more than 1000 are waiting.
        task.syncIt(cmdAndData);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("放入待同步队列消息耗时[{}]ms", System.currentTimeMillis() - start);
        }
    }

    @Override
    public void send(String data) {
        StringBuilder buf = new StringBuilder();
        // Wire form "A" followed by the data, e.g. "Ahello"; it relies on the command's string
        // form being the one character that processCmdAndData reads back with valueOf.
        buf.append(JGroupsMQueueCommand.A).append(data);
        sendToCluster(buf.toString());
    }

    @Override
    public void sendAndNotify(String data, MQueueCallback target) {
        String uuid = UUID.randomUUID().toString();
        // The callback is registered before the message is queued, so a reply cannot arrive ahead
        // of it; the entry is removed only when a matching C reply arrives.
        callbackMap.put(uuid, target);
        // 消息格式为<command><uuid>\0<msg>
        StringBuilder buf = new StringBuilder();
        // Example wire form: "B" + uuid + '\0' + "hello"; checkSplit on the receiving side expects
        // exactly this one separator.
        buf.append(JGroupsMQueueCommand.B).append(uuid).append('\0')
                .append(data);

        sendToCluster(buf.toString());
    }

    @Override
    public byte[] getState() {
        // Only an empty array is offered as state, so a state transfer carries no data.
        return new byte[0];
    }

    @Override
    public void receive(Message msg) {
        long start = 0;
        if (LOGGER.isDebugEnabled()) {
            start = System.currentTimeMillis();
        }
        byte[] payload = msg.getBuffer();
        // A null buffer is treated as an empty string, so it takes the warning path instead of
        // failing.
        String cmdAndData = payload == null ? "" : new String(payload, MSG_CHARSET);
        if (cmdAndData.length() < 1) {
            LOGGER.warn("接收到的消息不正确[{}]", cmdAndData);
        } else {
            processCmdAndData(cmdAndData);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("从集群中获取到数据[{}]耗时[{}]ms", cmdAndData,
                    System.currentTimeMillis() - start);
        }
    }

    private void processCmdAndData(String cmdAndData) {
        // valueOf throws IllegalArgumentException when the first character is not a command name,
        // and that exception leaves receive.
        JGroupsMQueueCommand command = JGroupsMQueueCommand.valueOf(Character
                .toString(cmdAndData.charAt(0)));
        String data = cmdAndData.substring(1);

        switch (command) {
            // 接收到不需回执的消息
            case A:
                LOGGER.info("收到无需回执消息[{}]", cmdAndData);
                // For A the observers receive the bare data String, without any UUID.
                tryNotifyObservers(data);
                break;
            // 接收到需要回执的消息
            case B:
                LOGGER.info("收到需回执消息[{}]", cmdAndData);
                String[] identityMsg = checkSplit(data);

                String uuid = identityMsg[0];
                String innerData = identityMsg[1];

                MQueueExchange exchange = new MQueueExchange();
                exchange.setRecvData(innerData);
                // notifyObservers runs the observers synchronously on this thread, so whatever
                // return value they set on the exchange is read back just below.
                tryNotifyObservers(exchange);

                StringBuilder buf = new StringBuilder();
                // Reply form "C" + uuid + '\0' + return value; a null return value is appended as
                // the text "null".
                buf.append(JGroupsMQueueCommand.C).append(uuid).append('\0')
                        .append(exchange.getRetValue());

                // The reply has no destination, so it goes to every member; only the member
                // holding this UUID in its callbackMap acts on it.
                sendToCluster(buf.toString());
                break;
            // 接收到回执
            case C:
                LOGGER.info("收到回执[{}]", cmdAndData);
                identityMsg = checkSplit(data);
                uuid = identityMsg[0];
                innerData = identityMsg[1];
                // Since B is broadcast and every other member answers, several C replies can
                // arrive; remove makes the callback fire only for the first of them.
                MQueueCallback callback = callbackMap.remove(uuid);
                if (callback != null) {
                    callback.callback(innerData);
                }
                break;
        }
    }

    private String[] checkSplit(String data) {
        // The limit -1 keeps a trailing empty string, so "uuid\0" (empty message) yields two parts.
        // A message containing '\0' yields more than two parts and is rejected.
        String[] identityMsg = data.split("\0", -1);
        if (identityMsg.length != 2) {
            LOGGER.warn("格式不正确:[{}]", data);
            throw new SolarException("格式不正确:[{}]", data);
        }
        return identityMsg;
    }

    private void tryNotifyObservers(Object data) {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag again afterwards, so both calls are needed on every notification.
        setChanged();
        notifyObservers(data);
    }

    @Override
    public void setState(byte[] state) {
    }

    @Override
    public void block() {
    }

    @Override
    public void suspect(Address suspectedMbr) {
    }

    @Override
    public void viewAccepted(View newView) {
        // Membership changes are only logged; they do not alter queue or callback state.
        LOGGER.info(new StringBuilder("viewAccepted:").append(newView)
                .toString(), new Object[0]);
    }

    @Override
    public void channelClosed(Channel channel) {
        LOGGER.info(
                new StringBuilder("channelClosed:").append(channel).toString(),
                new Object[0]);
    }

    @Override
    public void channelConnected(Channel channel) {
        LOGGER.info(
                new StringBuilder("channelConnected:").append(channel)
                        .toString(), new Object[0]);
    }

    @Override
    public void channelDisconnected(Channel channel) {
        LOGGER.info(
                new StringBuilder("channelConnected:").append(channel)
                        .toString(), new Object[0]);
    }

    @Override
    public void channelReconnected(Address addr) {
        LOGGER.info(
                new StringBuilder("channelReconnected:").append(addr)
                        .toString(), new Object[0]);
    }

    @Override
    public void channelShunned() {
        LOGGER.info("channelShunned", new Object[0]);
    }

    private void sleepThread(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // The interrupt is logged and the flag set again, so the caller of init still sees it.
            LOGGER.error(e.getMessage(), e);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String toString() {
        return "JGroupsMQueueImpl [clusterName=" + clusterName + ", bindAddr="
                + bindAddr + ", bindPort=" + bindPort + ", bindHosts="
                + bindHosts + ", portRange=" + portRange + ", initMembers="
                + initMembers + "]";
    }

}
