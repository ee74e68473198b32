/*
 * Calls a service bean chosen from message values. With a wrapped processor it only delegates.
 * Otherwise it joins the values at each path into a bean name, maps that name through routeTable,
 * and fetches the bean. It then either runs the bean as a Processor or invokes one of its methods
 * with message arguments, storing the return value under the result key.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.impl.SOLAR;
import com.talvivex.solar.model.CallDefinition;
import com.talvivex.solar.remoting.RemotingConstants;
import com.talvivex.solar.util.SolarEventUtils;
import com.talvivex.solar.utils.parsing.MethodParser;

import java.lang.reflect.Method;
import java.util.Map;

@SuppressWarnings("unchecked")



public class CallProcessor extends DefaultDelegateProcessor {


  private String[] path;
  private Map<String,String> routeTable;

  @Override
  public void process(SolarEvent event) throws Exception {
    if(processor!=null){
      SOLAR.LOG.debug("service[{}] <call> [{}]",event.getEventId(),path);
      processor.process(event);
    }else{
      StringBuilder sb = new StringBuilder();
      // Path values are joined with no separator and null values are skipped; "user" and "Service"
      // give "userService".
      for(String ss:path){
        Object o=SolarEventUtils.getValue(event,ss, null);
        if(o!=null) sb.append(o);
      }

      // An empty name means no path had a value, so the call stops here.
      if(sb.length()==0){
        throw new CoreException("service[{}] <call> no value[{}] in message! ",
            event.getEventId(),
            ((CallDefinition)definition).getPath()
        );
      }

      String key = sb.toString();
      Object bean=null;

      // routeTable can swap a computed name for another; names without an entry stay as they are.
      if(routeTable!=null){
        String routed=routeTable.get(key);
        if(routed!=null) key=routed;
      }
      try{
        bean = beanFactory.getBean(key);
      }catch(Exception e){
        // fall back to the bean name before '!'
        int pos = key.indexOf('!');
        if(pos>0){
          try{
            bean = beanFactory.getBean(key.substring(0,pos));
          }catch(Exception ex){
            throw new CoreException("service[{}] <call> bean[{}] not exist.",
                event.getEventId(),
                key.substring(0,pos)
            );
          }
        }

      }


      if(bean==null){
        throw new CoreException("service[{}] <call> bean[{}] not exist.",
            event.getEventId(),
            key
        );
      }else{
        if(bean instanceof Processor){
          SOLAR.LOG.debug("service[{}] <call> [{}] Processor[{}]",event.getEventId(),path,key);
          ((Processor)bean).process(event);
        }else{
          Method method=null;
          String parameters[] = null;
          String result=null;

          // A method name found in the message takes precedence over the text after '!'.
          Object methodName = SolarEventUtils.getValue(event,'@'+ RemotingConstants.METHOD_KEY, null);
          if(methodName==null){
            SOLAR.LOG.warn("service[{}] <call> no {} in message",
                event.getEventId(),
                RemotingConstants.METHOD_KEY
            );
            // Without a '!', indexOf gives -1, so the whole key becomes the method name.
            methodName=key.substring(key.indexOf('!')+1);
          }
          method = MethodParser.parse(bean,methodName.toString());
          if(method==null){
            throw new CoreException("service[{}] <call> method[{}] not exist.",
                event.getEventId(),
                methodName
            );
          }
          Class<?>[] parCls = method.getParameterTypes();
          parameters = new String[parCls.length];
          // One argument name is made per declared parameter, so a two-parameter method reads
          // "@"+ARG+"0" and "@"+ARG+"1".
          for(int i=0; i<parameters.length; i++){
            parameters[i] = "@" + RemotingConstants.ARG + i;
          }
          result=RemotingConstants.RESULT_KEY;


          SOLAR.LOG.debug("service[{}] <call> [{}] Bean[{}={}.{}({})].",new Object[]{event.getEventId(),path,result,key,methodName,parameters.length});
          SolarEventUtils.invokeMethod(event,bean,method,null,parameters,result);
        }
      }
    }
  }


  public void setPath(String[] path) {
    this.path = path;
  }

  public Map<String, String> getRouteTable() {
    return routeTable;
  }

  public void setRouteTable(Map<String, String> routeTable) {
    this.routeTable = routeTable;
  }

}
