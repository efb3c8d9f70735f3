/*
 * Stores no results: the pipeline's only effect is one debug log line per page.
 */
package com.evvolix.webmagic;

import org.nutz.log.Log;
import org.nutz.log.Logs;

import us.codecraft.webmagic.ResultItems;
import us.codecraft.webmagic.Task;
import us.codecraft.webmagic.pipeline.Pipeline;

/**
 * Logs the URL of each processed page at debug level.
 */
public class ConsolePipeline implements Pipeline {

    private static final Log log = Logs.get();

    @Override
    public void process(ResultItems resultItems, Task task) {
        // Checking the level first avoids formatting the message when debug output is off.
        if (log.isDebugEnabled()) {
            log.debugf("get page: %s", resultItems.getRequest().getUrl());
        }
    }
}
