/*
 * A Nutz IoC bean that declares no fields, routes or methods.
 */
package com.evvolix.module;

import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class SiteModule {
}
