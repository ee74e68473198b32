/*
 * Repeats the wrapped processor over the items of a collection or array stored under iters, or
 * count times when iters is null. A BREAK status set during a pass ends the loop. Status is then
 * reset to null, so the break does not carry on to processors after the loop.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.api.SolarMessage;

import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings("unchecked")


public class LoopProcessor extends DefaultDelegateProcessor {
  private int count;
  private String iters;

  @Override
  public void process(SolarEvent event) throws Exception {
    if(iters!=null){
      SolarMessage message=event.getMessage();

      Object object=message.get(iters);
      if(object==null)
        throw new CoreException("iters[{}], data is null",iters);

      if(object instanceof Collection){
        Collection<?> data = (Collection<?>)object;
        Iterator<?> iter = data.iterator();
        while (iter.hasNext()) {
          Object o = iter.next();
          // Each collection item is stored under "iter", replacing the previous one.
          event.getMessage().put("iter",o);
          processor.process(event);
          if(SolarEvent.Status.BREAK.equals(event.getStatus())) break;
        }
      }else{
        if(object instanceof Object[]){
          Object[] data =(Object[])object;
          for(int i=0;i<data.length;i++){
            // For arrays the position is stored, under "iterIndex".
            event.getMessage().put("iterIndex",i);
            processor.process(event);
            if(SolarEvent.Status.BREAK.equals(event.getStatus())) {
              event.setStatus(null);
              return;
            }
          }
          event.setStatus(null);
          return;
        }

        // Any other non-null value is rejected.
        throw new CoreException("iters[{}], data must implements Collection",iters);

      }
    }else{
      // A count of zero or less runs nothing; a count of 3 gives the processor index 0, 1 and 2.
      for(int i=0;i<count;i++){
        event.getMessage().put("index",i);
        processor.process(event);
        if(SolarEvent.Status.BREAK.equals(event.getStatus())) break;
      }

    }
    event.setStatus(null);

  }

  public int getCount() {
    return count;
  }


  public void setCount(int count) {
    this.count = count;
  }

  public String getIters() {
    return iters;
  }

  public void setIters(String iters) {
    this.iters = iters;
  }


}
