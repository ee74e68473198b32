package com.talvivex.solar.model;

/**
 * 转换的标签
 */
public class TransformerDefinition extends ProcessorDefinition {

}
