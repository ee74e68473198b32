package com.talvivex.solar.model;

/**
 * script 脚本引擎
 */
public class ScriptDefinition extends ProcessorDefinition {

}
