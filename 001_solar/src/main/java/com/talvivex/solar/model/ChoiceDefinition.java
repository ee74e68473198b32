/*
 * Adds no fields or methods beyond ProcessorDefinition; only the type differs.
 */
package com.talvivex.solar.model;

public class ChoiceDefinition extends ProcessorDefinition {

}
