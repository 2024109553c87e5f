/*
 * Sets up app-wide project state when the process starts and installs a crash handler.
 * ProjectState is initialized, then the project named "Project1" is chosen; if it is missing,
 * ensureProject runs and the "Default" project is used instead. An area named "Area1" in that
 * project is renamed to "Default", and a missing, blank or "Area1" area selection becomes
 * "Default". onCreate creates the logger before initClientModel runs, because initClientModel logs
 * through it.
 */
package eu.alvavan.easyscan.application;

import android.content.Intent;

import androidx.multidex.MultiDexApplication;

import app.core.ProjectState;
import app.ui.setup.DefaultProjectNameProvider;
import app.deployment.Named;
import eu.alvavan.common.android.model.db.Project;
import app.schedule.source.ItemSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.ui.exception.ExceptionHandlerActivity;
import eu.alvavan.common.android.ui.exception.LoggingExceptionHandler;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

public class ESApplication extends MultiDexApplication {

	private Logger logger;


	private void initClientModel() {
		ProjectState.init(this);

		Project project = (Project) ProjectState.getInstance().getProjectStore().findProjectByName("Project1");
		// When no "Project1" exists, ensureProject is given the default name provider and the
		// project is then looked up under the name "Default".
		if (project == null) {
			ProjectState.getInstance().ensureProject(new DefaultProjectNameProvider());
			project = (Project) ProjectState.getInstance().getProjectStore().findProjectByName("Default");
		}
		ProjectState.getInstance().setProject(project.getName());
		// The rename runs before the area name is read, so a selection still set to "Area1" is
		// replaced with "Default" below.
		renameAreaToDefault(project);
		String areaname = ProjectState.getInstance().getAreaName();
		if (null == areaname || areaname.trim().isEmpty() || "Area1".equals(areaname)) {
			ProjectState.getInstance().setArea("Default");
		}
		logger.info("Client model initialized with project name :" + project.getName() + " area name : " + ProjectState.getInstance().getAreaName());
	}

	private void renameAreaToDefault(Project project) {
		ItemSource dataStore = ProjectState.getInstance().getDataStore();
		Named area = dataStore.findAreaByProjectAndName(project.getId(), "Area1");
		if (area != null) {
			area.setName("Default");
			dataStore.updateArea(area);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created once the application is attached: the log files go to its files dir.
		logger = LoggerFactory.getLogger(getClass());
		CommonAndroidUtil.logAndroidInfos(getApplicationContext());
		initClientModel();

		// The base handler logs the throwable first. The error activity is started from the
		// application context, which has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed.
		// System.exit(1) then ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler(logger, false) {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				super.uncaughtException(thread, ex);
				Intent intent = new Intent(ESApplication.this, ExceptionHandlerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				System.exit(1);
			}
		});
	}
}
