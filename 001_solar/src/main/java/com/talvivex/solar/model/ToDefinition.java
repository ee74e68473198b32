package com.talvivex.solar.model;

/**
 * 发送到终端
 */
public class ToDefinition extends ProcessorDefinition {

}
