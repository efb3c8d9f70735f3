/*
 * Runs a fixed batch of video crawler jobs as one Quartz job. An instance initializer fills the
 * list with eleven processors. execute walks them in that order and calls each one's execute() in
 * turn. It catches any exception, so a failing processor does not stop the ones after it.
 */
package com.evvolix.crawler.webmagic;

import com.evvolix.crawler.webmagic.video.CelebritiesProcessor;
import com.evvolix.crawler.webmagic.video.DiversifiedProcessor;
import com.evvolix.crawler.webmagic.video.DocumentaryProcessor;
import com.evvolix.crawler.webmagic.video.FemaleProcessor;
import com.evvolix.crawler.webmagic.video.FoodProcessor;
import com.evvolix.crawler.webmagic.video.FunnyProcessor;
import com.evvolix.crawler.webmagic.video.MusicProcessor;
import com.evvolix.crawler.webmagic.video.NewsProcessor;
import com.evvolix.crawler.webmagic.video.SportsProcessor;
import com.evvolix.crawler.webmagic.video.TechProcessor;
import com.evvolix.crawler.webmagic.video.TrendingProcessor;

import java.util.ArrayList;
import java.util.List;

import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class VideoProcessor implements Job {
    private static final Log log = Logs.get();
    /**
     * Filled once per VideoProcessor instance; the order of the adds below is the order in which
     * the processors run.
     */
    private List<AbstractCrawlerJop> jobClass = new ArrayList<AbstractCrawlerJop>();
    {
	jobClass.clear();
	jobClass.add(new CelebritiesProcessor());
	jobClass.add(new DiversifiedProcessor());
	jobClass.add(new DocumentaryProcessor());
	jobClass.add(new FemaleProcessor());
	jobClass.add(new FoodProcessor());
	jobClass.add(new FunnyProcessor());
	jobClass.add(new MusicProcessor());
	jobClass.add(new NewsProcessor());
	jobClass.add(new SportsProcessor());
	jobClass.add(new TechProcessor());
	jobClass.add(new TrendingProcessor());
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
	for (AbstractCrawlerJop job : jobClass) {
	    try {
		// Logs the class of the processor about to run, at error level, so each run is traced in
		// the log.
		log.error(job.getClass());
		job.execute();
	    } catch (Exception e) {
		log.error(e);
	    }
	}
    }

}
