/*
 * Writes the event to the message log. Without a pattern, the message's string form is logged at
 * DEBUG whatever level is set. With a pattern, the text built from the pattern and the event is
 * logged at the configured level, which defaults to INFO.
 */
package com.talvivex.solar.impl.processor;

import com.talvivex.solar.api.Processor;
import com.talvivex.solar.api.SolarEvent;
import com.talvivex.solar.impl.SOLAR;
import com.talvivex.solar.utils.string.StringUtils;

public class LogProcessor implements Processor {

  public enum Level{
    INFO,
    DEBUG,
    ERROR,
    WARN
  }

  private String pattern;

  private Level level=Level.INFO;


  public void process(SolarEvent event) throws Exception {
    if(pattern==null) {
      log(Level.DEBUG,event.getMessage().toString());
    } else {
      log(level,event);
    }

  }

  public void setLevel(Level level) {
    this.level = level;
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  /**
   * The pattern is filled from the event afresh on every call.
   */
  private String parse(SolarEvent event) {
    return StringUtils.parse(pattern,event);
  }

  /**
   * Both log overloads map a level to the matching log call; they differ only in whether the text
   * is given or built from the pattern.
   */
  private void log(Level level,String message) {
    switch(level) {
      case INFO:
        // The empty array passes the text with no placeholder arguments.
        SOLAR.MSGLOG.info(message,new Object[] {});
        break;
      case ERROR:
        SOLAR.MSGLOG.error(message,new Object[] {});
        break;
      case WARN:
        SOLAR.MSGLOG.warn(message,new Object[] {});
        break;
      case DEBUG:
        SOLAR.MSGLOG.debug(message,new Object[] {});
        break;
    }
  }

  private void log(Level level,SolarEvent event) {
    switch(level) {
      case INFO:
        SOLAR.MSGLOG.info(parse(event),new Object[] {});
        break;
      case ERROR:
        SOLAR.MSGLOG.error(parse(event),new Object[] {});
        break;
      case WARN:
        SOLAR.MSGLOG.warn(parse(event),new Object[] {});
        break;
      case DEBUG:
        SOLAR.MSGLOG.debug(parse(event),new Object[] {});
        break;
    }
  }
}
