/*
 * Schedules crawler rules as Quartz cron jobs and keeps each rule's stored job name and on/off
 * flag in step with the scheduler. taskRun resolves the rule's job class, which is cached in
 * classMaps and loaded from task.class.dir or the application. It then deletes the rule's previous
 * job when one is recorded, registers a new job under a random name with the rule in its data map,
 * and writes task_on and that name back to the row. stop and cancel delete the job named by the
 * rule's task field and clear those columns.
 */
package com.evvolix.service;

import com.evvolix.domain.CrawlerRules;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.integration.quartz.NutQuartzCronJobFactory;
import org.nutz.integration.quartz.Quartzs;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Files;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.lang.Times;
import org.nutz.lang.random.R;
import org.nutz.lang.util.NutMap;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

@SuppressWarnings("unused")
@IocBean(fields="dao")
public class CrawlerRulesService extends BaseService<CrawlerRules> {

	/**
	 * Maps a rule's pkg string to its resolved job class; only successful lookups are stored, so a
	 * class that fails to load is tried again on every run.
	 */
	private ConcurrentHashMap<String, Class<? extends Job>> classMaps = new ConcurrentHashMap<String, Class<? extends Job>>();

	private static final Log log = Logs.get();

	@Inject
	private NutQuartzCronJobFactory nutQuartzCronJobFactory;

	@Inject
	private Scheduler scheduler;

	@Inject("java:$conf.get('task.class.dir')")
	private String taskPath;

	/**
	 * Jobs created here all go into group "DEFAULT"; a scheduler error is logged and gives an
	 * empty list.
	 */
	public List<String> tasks() {
		try {
			return scheduler.getJobGroupNames();
		} catch (SchedulerException e) {
			log.error(e);
		}
		return new ArrayList<String>();
	}

	public void depose() {
	}

	public boolean taskRun(long id) throws Exception {
		// No matching row gives a null rule, for which taskRun(rule) returns false.
		CrawlerRules rule = dao().fetch(this.getEntityClass(), Cnd.where("id", "=", id));
		return taskRun(rule);
	}

	/**
	 * Returns false, touching neither scheduler nor database, when the rule is empty, disabled, or
	 * its pkg does not resolve to a Job class.
	 */
	public boolean taskRun(CrawlerRules rule) throws Exception {
		if (Lang.isEmpty(rule)) {
			return false;
		}
		if (!rule.isEnable()) {
			return false;
		}
		String clazz = rule.getPkg();
		Class<? extends Job> c = classMaps.get(clazz);
		if (c == null) {
			c = str2Clazz(clazz);
			if (c != null) {
				classMaps.put(clazz, c);
			}
		}
		if (Lang.isEmpty(c)) {
			return false;
		}
		// Serialises runs only for callers sharing this rule instance; two instances fetched
		// separately for the same id are not locked against each other.
		synchronized (rule) {
			String cron = rule.getCron();
			// A fresh random name per run, so the existence check below only guards a name
			// collision; the rule's earlier job is removed first.
			String name = R.UU64();
			boolean isRight = true;
			if (!Strings.isBlank(rule.getTask())) {
				// Deleting the job under the stored name keeps one live job per rule; without it
				// each run would leave the previous cron job firing.
				removeTask(rule);
			}
			// With a blank cron no job is scheduled, yet the row is still marked task_on with the
			// new name.
			if (!Strings.isBlank(cron)) {
				log.debugf("job define name=%s cron=%s", clazz, cron);
				try {
					String group = "DEFAULT";
					JobKey jobKey = new JobKey(name, group);
					if (scheduler.checkExists(jobKey)) {
						scheduler.deleteJob(jobKey);
					}
					// The job receives the rule object itself under the key "rule"; the returned
					// date is the trigger's first fire time, logged below.
					Date date = scheduler.scheduleJob(Quartzs.makeJob(jobKey, c, new JobDataMap(NutMap.NEW().addv("rule", rule))),
						Quartzs.makeCronTrigger(name, group, cron));
					log.debugf("job define name=%s ext=%s", clazz, Times.sDT(date));
				} catch (SchedulerException e) {
					isRight = false;
					throw new RuntimeException(e);
				}
			}
			if (isRight) {
				// Stores the job name so that removeTask can find this job later.
				dao().update(this.getEntityClass(), Chain.make("task_on", true).add("task", name), Cnd.where("id", "=", rule.getId()));
			}
			return isRight;
		}
	}

	public boolean stop(CrawlerRules rule) {
		// The columns are cleared only after the job is deleted; a scheduler error is thrown out
		// of removeTask before this point.
		boolean isRight = removeTask(rule);
		if (isRight) {
			dao().update(this.getEntityClass(), Chain.make("task_on", false).add("task", ""), Cnd.where("id", "=", rule.getId()));
		}
		return isRight;
	}

	public boolean removeTask(CrawlerRules rule) {
		// An empty rule counts as already removed.
		if (Lang.isEmpty(rule)) {
			return true;
		}
		boolean isRight = true;
		String group = "DEFAULT";
		JobKey jobKey = new JobKey(rule.getTask(), group);
		try {
			if (scheduler.checkExists(jobKey)) {
				scheduler.deleteJob(jobKey);
			}
		} catch (SchedulerException e) {
			isRight = false;
			throw new RuntimeException(e);
		}
		return isRight;
	}

	public boolean cancel(long id) {
		CrawlerRules rule = dao().fetch(this.getEntityClass(), Cnd.where("id", "=", id));
		// A missing row is treated as already cancelled.
		if (Lang.isEmpty(rule)) {
			return true;
		}
		return stop(rule);
	}

	/**
	 * Loads the class from task.class.dir when that folder holds it, else from the application;
	 * returns it only when it is a Quartz job.
	 */
	@SuppressWarnings("unchecked")
	public Class<? extends Job> str2Clazz(String clazz) {
		try {
			Class<?> c;
			FileSystemClassLoader loader = new FileSystemClassLoader(taskPath);
			// The folder is used only when it is set and the class file exists there; otherwise
			// the class comes from the application through Lang.loadClass.
			if (!Strings.isBlank(taskPath) && new File(loader.classNameToPath(clazz)).isFile()) {
				c = loader.findClass(clazz);
			} else {
				c = Lang.loadClass(clazz);
			}
			if (Job.class.isAssignableFrom(c)) {
				return (Class<? extends Job>) c;
			}
		} catch (ClassNotFoundException | LinkageError e) {
			log.error(e);
		}
		return null;
	}

	// Loads com.evvolix classes from class files under rootDir; other classes are delegated to Lang.loadClass.
	public static class FileSystemClassLoader extends ClassLoader {

		private String rootDir;

		public FileSystemClassLoader(String rootDir) {
			this.rootDir = rootDir;
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			// Matches "com.evvolix" anywhere in the name, not only as a prefix.
			if (!StringUtils.contains(name, "com.evvolix")) {
				// Classes outside com.evvolix are not read from rootDir.
				return Lang.loadClass(name);
			} else {
				byte[] classData = getClassData(name);
				if (classData == null) {
					throw new ClassNotFoundException();
				} else {
					// str2Clazz makes a new loader per call, so each load from the folder defines
					// a new Class object; the classMaps cache keeps the first one per pkg.
					return defineClass(name, classData, 0, classData.length);
				}
			}

		}

		private byte[] getClassData(String className) {
			String path = classNameToPath(className);
			return Files.readBytes(path);
		}

		private String classNameToPath(String className) {
			// Example: rootDir "/x" and "com.evvolix.A" give "/x/com/evvolix/A.class" on a system
			// whose separator is '/'.
			return rootDir + File.separatorChar + className.replace('.', File.separatorChar) + ".class";
		}
	}

	public static void main(String[] args) {
		// Loads one class from a fixed folder and prints it.
		FileSystemClassLoader fcl = new FileSystemClassLoader("E:/workspace/rk_web_cms/target/rk_web_cms/WEB-INF/classes");
		try {
			Class<?> clazz = fcl.findClass("com.evvolix.crawler.webmagic.LayalinaJob");
			System.out.println(clazz);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
