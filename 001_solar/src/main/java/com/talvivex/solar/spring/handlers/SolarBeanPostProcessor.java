/*
 * Both callbacks return the bean they receive, so registering this processor wraps or replaces no
 * bean. solarId is only stored through its setter.
 */
package com.talvivex.solar.spring.handlers;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Post processor registered per service as "&lt;solarId&gt;:beanPostProcessor"; it hands every bean
 * back unchanged.
 */
public class SolarBeanPostProcessor implements BeanPostProcessor {

    private String solarId;

    /**
     * Spring calls this for each bean of its factory before that bean's init callbacks, and the
     * after-variant after them.
     */
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    public void setSolarId(String solarId) {
        this.solarId = solarId;
    }

}
