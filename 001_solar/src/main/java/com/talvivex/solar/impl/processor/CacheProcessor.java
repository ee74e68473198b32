/*
 * Caches the message produced by the wrapped processor under a key built from event values.
 * Caching is on when needBuffer is true, and a message id listed in filters flips that choice.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.util.SolarEventUtils;
import com.google.common.cache.Cache;

import java.util.Map;
import java.util.concurrent.Callable;

public class CacheProcessor extends DefaultDelegateProcessor {

  protected String[] keys;

  protected Map<String,Boolean> filters;

  protected Cache<String,Object> cache;

  protected boolean needBuffer=false;


  @Override
  public void process(final SolarEvent event) throws Exception {
    boolean useCache=needBuffer;
    if(filters!=null&&filters.containsKey(event.getMessage().getMessageId())){
      // Example: with needBuffer false and the id present in filters, useCache becomes true. Only
      // the filter keys are read, not their Boolean values.
      useCache=!useCache;
    }
    if(!useCache){
      processor.process(event);
    }else{
      StringBuilder sb = new StringBuilder();
      boolean append=false;
      // Values are joined with '_' in key order, so keys a and b with values 1 and 2 give "1_2".
      for(int i=0;i<keys.length;i++){
        if(append) sb.append('_');
        Object o=SolarEventUtils.getValue(event,keys[i],null);
        if(o!=null){
          sb.append(o);
          append=true;
        }
      }
      final String  key=sb.toString();
      // On a miss the cache runs the wrapped processor and stores its message. On a hit the stored
      // message replaces the event's message and the processor does not run.
      Object cached=cache.get(key, new Callable<Object>(){
        @Override
        public Object call() throws Exception {
          processor.process(event);
          return event.getMessage();
        }
      });
      event.setMessage((SolarMessage)cached);

    }



  }

  public void setKeys(String[] keys) {
    this.keys = keys;
  }

public void setCache(Cache<String, Object> cache) {
		this.cache = cache;
	}

  public Map<String, Boolean> getFilters() {
    return filters;
  }

  public void setFilters(Map<String, Boolean> filters) {
    this.filters = filters;
  }

  public void setNeedBuffer(boolean needBuffer) {
		this.needBuffer = needBuffer;
	}
}
