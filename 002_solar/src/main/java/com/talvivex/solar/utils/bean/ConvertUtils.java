/*
 * Commons BeanUtils ConvertUtils exposed under this package with no added behavior.
 */
package com.talvivex.solar.utils.bean;

public class ConvertUtils extends org.apache.commons.beanutils.ConvertUtils {

}
