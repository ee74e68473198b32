/*
 * Processor that holds another Processor, exposed through a setter and getter.
 */
package com.talvivex.solar.api;

public interface DelegateProcessor extends Processor {
    public void setProcessor(Processor aProcessor);
    
    public Processor getProcessor();
}
