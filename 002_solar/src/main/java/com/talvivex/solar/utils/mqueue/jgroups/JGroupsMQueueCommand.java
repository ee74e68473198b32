/*
 * Enum with three constants, used by the JGroups queue package.
 */
package com.talvivex.solar.utils.mqueue.jgroups;

public enum JGroupsMQueueCommand {
    A, B, C
}
