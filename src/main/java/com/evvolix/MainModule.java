package com.evvolix;

import org.nutz.mvc.annotation.Encoding;
import org.nutz.mvc.annotation.IocBy;
import org.nutz.mvc.annotation.Localization;
import org.nutz.mvc.annotation.Modules;
import org.nutz.mvc.annotation.SetupBy;
import org.nutz.mvc.annotation.Views;
import org.nutz.mvc.ioc.provider.ComboIocProvider;
import org.nutz.plugins.view.freemarker.FreemarkerViewMaker;

/**
 * The web application: every module under com.evvolix, wired by the IoC container.
 */
@Modules(packages = "com.evvolix")
@IocBy(type = ComboIocProvider.class, args = { "*js", "ioc/", "*anno", "com.evvolix", "*quartz", "*async" })
@SetupBy(MainSetup.class)
@Localization(value = "msg/", defaultLocalizationKey = "zh_CN")
@Views(FreemarkerViewMaker.class)
@Encoding(input = "UTF-8", output = "UTF-8")
public class MainModule {

}
