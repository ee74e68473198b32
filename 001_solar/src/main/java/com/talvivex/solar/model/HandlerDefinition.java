package com.talvivex.solar.model;

/**
 * 外围处理流程
 */
public class HandlerDefinition extends ProcessorDefinition {

	
}
