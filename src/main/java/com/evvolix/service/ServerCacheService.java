/*
 * Registered as an IoC bean, and it declares no members of its own.
 */
package com.evvolix.service;

import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class ServerCacheService {

}
