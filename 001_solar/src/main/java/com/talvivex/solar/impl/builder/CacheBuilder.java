/*
 * Builds a caching processor from a CacheDefinition by choosing the backing Guava cache, the key
 * expressions and the filter settings. The ref bean, if given, supplies the cache; otherwise a
 * bounded cache local to this processor is created.
 */
package com.talvivex.solar.impl.builder;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.impl.ServiceRoute;
import com.talvivex.solar.impl.processor.CacheProcessor;
import com.talvivex.solar.model.CacheDefinition;
import com.talvivex.solar.model.ProcessorDefinition;
import com.talvivex.solar.utils.string.StringUtils;
import com.google.common.cache.Cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.context.ApplicationContext;

public class CacheBuilder implements ProcessorBuilder {

    protected ApplicationContext context;
    protected ServiceRoute serviceRoute;

    public CacheBuilder(ApplicationContext context, ServiceRoute serviceRoute) {
        this.context = context;
        this.serviceRoute = serviceRoute;
    }

    @Override
    public Processor build(ProcessorDefinition definition) {
        CacheProcessor cache = new CacheProcessor();
        CacheDefinition cacheDefinition = (CacheDefinition) definition;

        // A ref bean that is not a Guava Cache is rejected with the definition's XML in the
        // message.
        if (definition.getRef() != null) {
            Object bean = context.getBean(definition.getRef());
            if (bean instanceof Cache) {
                cache.setCache((Cache) bean);
            } else {
                throw new CoreException("cache must implements Cache[{}]", definition.getXml());
            }
        } else { //using default
            // The default cache holds at most 10000 entries, and each one expires timeToLive
            // seconds after it is written.
            Cache<String, Object> c = com.google.common.cache.CacheBuilder.newBuilder()
                    .maximumSize(10000)
                    .expireAfterWrite(cacheDefinition.getTimeToLive(), TimeUnit.SECONDS)
                    .build();

            cache.setCache(c);
        }

        String key = cacheDefinition.getKey();
        // Without a key the message id is used. A key such as a|b becomes the two keys a and b.
        if (key == null) {
            cache.setKeys(new String[]{"@messageId"});
        } else {
            cache.setKeys(StringUtils.split(key, '|'));
        }

        if (cacheDefinition.getFilter() != null) {
            String filterText = cacheDefinition.getFilter();
            // The filter text must be non-empty because its first character is read. A leading !
            // sets needBuffer and is stripped, so !x,y gives needBuffer true with filters x and y,
            // while x,y gives needBuffer false.
            if (filterText.charAt(0) == '!') {
                cache.setNeedBuffer(true);
                filterText = filterText.substring(1);
            } else {
                cache.setNeedBuffer(false);
            }

            String[] parts = StringUtils.split(filterText, ',');
            Map<String, Boolean> filters = new HashMap<String, Boolean>();
            for (String part : parts) {
                filters.put(part, true);
            }
            cache.setFilters(filters);
        } else {
            cache.setNeedBuffer(true);
        }

        cache.setDefinition(definition);
        return cache;
    }
}
