/*
 * Builds a local-scope Dubbo generic reference, so only providers exported in this JVM are found,
 * and init ignores its sync argument.
 */
package com.taobao.hsf.app.api.util;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.rpc.service.GenericService;

/**
 * Stand-in for the HSF consumer bean (the HSF runtime is not served): it hands on to a Dubbo 2.6
 * generic reference to a provider exported in this JVM.
 */
public class HSFApiConsumerBean {

    private final ReferenceConfig<GenericService> reference = new ReferenceConfig<GenericService>();

    private Object object;

    public void setInterfaceName(String interfaceName) {
        reference.setInterface(interfaceName);
    }

    public void setGeneric(String generic) {
        reference.setGeneric(generic);
    }

    public void setVersion(String version) {
        reference.setVersion(version);
    }

    public void setGroup(String group) {
        reference.setGroup(group);
    }

    public void setClientTimeout(int timeout) {
        reference.setTimeout(timeout);
    }

    public void setRetries(int retries) {
        reference.setRetries(retries);
    }

    /**
     * Builds the reference; throws when no provider of the service is exported in this JVM.
     */
    public void init(boolean sync) {
        reference.setApplication(new ApplicationConfig("hsf-consumer"));
        reference.setScope("local");
        object = reference.get();
    }

    public Object getObject() {
        return object;
    }
}
