/*
 * Sets up the app process. On create it initializes the shared ClientModel, renames a stored area
 * named Area1 in Project1 to Default and normalizes the selected area name. It then installs a
 * default uncaught-exception handler. That handler logs through LoggingExceptionHandler, opens
 * ExceptionHandlerActivity in a new task with a content-provider authority extra, and ends the
 * process.
 */
package eu.alvavan.easyscan.application;

import android.content.Intent;
import android.support.b.b_2;

import eu.alvavan.common.android.model.client.ClientModel;
import eu.alvavan.common.android.ui.exception.ExceptionHandlerActivity;
import eu.alvavan.common.android.ui.exception.LoggingExceptionHandler;
import eu.alvavan.common.android.ui.model.UiModelProvider;
import eu.alvavan.common.persistence.entity.Area;
import eu.alvavan.common.persistence.service.api.ProjectService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android {@link Application} entry point.
 * 
 */

public class EasyScanApplication extends b_2 {

    private Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the handler is installed, so an exception during model setup is not routed
        // to ExceptionHandlerActivity.
        initModel();
        Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler(log, false) {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                super.uncaughtException(thread, e);
                Intent intent = new Intent(EasyScanApplication.this, ExceptionHandlerActivity.class);
                // This is the same authority string that EasyScanCacheFileProvider returns from
                // getAuthority.
                intent.putExtra("authority.key",
                        "eu.alvavan.easyscan.gmailattach.provider");
                // Required because the activity is started from the application context rather
                // than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EasyScanApplication.this.startActivity(intent);
                // Ends the process with status 1 right after the start request, so the app does
                // not keep running after the uncaught exception.
                System.exit(1);
            }

        });
    }


    private void initModel() {
        // Must come first, because renameDefaultArea and the getInstance calls below depend on the
        // initialized model.
        ClientModel.initialize(this, new UiModelProvider());
        this.renameDefaultArea();
        String areaName = ClientModel.getInstance().getAreaName();
        // A null name, a blank name such as "  ", or Area1 is replaced with Default, matching the
        // rename done in renameDefaultArea.
        if (areaName == null || areaName.trim().isEmpty() || "Area1".equals(areaName)) {
            ClientModel.getInstance().setAreaName("Default");
        }
        log.info("Client model initialized with area name : " + ClientModel.getInstance().getAreaName());
    }


    private void renameDefaultArea() {
        ProjectService projectService = ClientModel.getInstance().getProjectService();
        // Looks up area Area1 inside project Project1; when no such area is found, nothing is
        // renamed.
        Area dfltArea = projectService.getAreaByName(projectService.getProjectByName("Project1").getId(), "Area1");
        if (dfltArea != null){
            dfltArea.setName("Default");
            projectService.updateArea(dfltArea);
        }
    }
}
