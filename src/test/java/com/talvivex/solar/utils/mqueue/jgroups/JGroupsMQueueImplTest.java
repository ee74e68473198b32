/*
 * Starts two JGroups message-queue members on the loopback address in one JVM. Each member binds a
 * free port and lists both ports as the hosts to join. Member b's observer answers an
 * MQueueExchange by setting a reply and records any other argument. A plain send from a therefore
 * shows up in received. sendAndNotify returns b's reply through the callback and adds nothing to
 * received.
 */
package com.talvivex.solar.utils.mqueue.jgroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvivex.solar.utils.mqueue.MQueueCallback;
import com.talvivex.solar.utils.mqueue.MQueueExchange;

import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A14: two members on 127.0.0.1 in one JVM: send, and sendAndNotify answered by the other. */
public class JGroupsMQueueImplTest {

	/**
	 * Binding port 0 lets the system pick a free port, and the socket is closed right away so a
	 * member can bind that port.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		try {
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}

	private static JGroupsMQueueImpl member(int port, String hosts) {
		JGroupsMQueueImpl q = new JGroupsMQueueImpl();
		// The cluster name includes the host list, so runs with different ports form separate
		// clusters.
		q.setClusterName("utils-test-cluster-" + hosts);
		q.setBindAddr("127.0.0.1");
		q.setBindPort(String.valueOf(port));
		q.setBindHosts(hosts);
		return q;
	}

	@Test
	public void sendAndSendAndNotifyReachTheOtherMember() throws Exception {
		int p1 = freePort(), p2 = freePort();
		String hosts = "127.0.0.1[" + p1 + "],127.0.0.1[" + p2 + "]";
		JGroupsMQueueImpl a = member(p1, hosts), b = member(p2, hosts);
		final BlockingQueue<Object> received = new ArrayBlockingQueue<Object>(10);
		b.addObserver((o, arg) -> {
			if (arg instanceof MQueueExchange) {
				MQueueExchange ex = (MQueueExchange) arg;
				ex.setRetValue("re:" + ex.getRecvData());
			} else {
				received.add(arg);
			}
		});
		a.init();
		b.init();
		try {
			a.send("{\"k\":1}");
			assertEquals("{\"k\":1}", received.poll(20, TimeUnit.SECONDS));

			final BlockingQueue<String> replies = new ArrayBlockingQueue<String>(1);
			a.sendAndNotify("ping", new MQueueCallback() {
				public void callback(String json) {
					replies.add(json);
				}
			});
			// Each wait allows up to 20 seconds for the members to find each other and pass the
			// message.
			assertEquals("re:ping", replies.poll(20, TimeUnit.SECONDS));
			assertTrue(received.isEmpty());
		} finally {
			// Both members are destroyed in finally, so their ports and threads are freed even
			// after a failed wait.
			a.destroy();
			b.destroy();
		}
	}
}
