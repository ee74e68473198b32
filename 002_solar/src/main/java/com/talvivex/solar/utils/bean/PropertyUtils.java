/*
 * Commons BeanUtils PropertyUtils exposed under this package with no added behavior.
 */
package com.talvivex.solar.utils.bean;

public class PropertyUtils extends org.apache.commons.beanutils.PropertyUtils {

}
