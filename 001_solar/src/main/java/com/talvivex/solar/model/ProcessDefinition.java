package com.talvivex.solar.model;

/**
 * 处理逻辑类
 */
public class ProcessDefinition extends ProcessorDefinition {

	
}
