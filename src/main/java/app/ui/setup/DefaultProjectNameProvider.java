/*
 * Supplies the name of the project called "Default", creating it through ProjectState's project
 * store when it doesn't exist yet. Creation also ensures a "Default" area, stores project.hiscan
 * as false and saves lift-and-shift sync settings for the project.
 */
package app.ui.setup;

import app.galnezo.SyncSettings;
import app.core.ProjectNameProvider;
import app.core.ProjectState;
import app.device.model.OperatingType;
import app.deployment.Deployment;
import app.schedule.source.ItemSource;
import app.schedule.source.ValueSource;

import java.util.Date;

/**
 * Default project name provider
 */
public class DefaultProjectNameProvider implements ProjectNameProvider {

    /**
     * Each creation step checks first, so an existing project or area is reused rather than
     * duplicated. The setting and sync settings are written on every call. The re-query after
     * createProject supplies the id, and a project that is still missing raises
     * IllegalStateException.
     */
    private Deployment<Date> createProject(String name) {
        Deployment<Date> deployment;

        ValueSource<Date> store = ProjectState.getInstance().getProjectStore();
        ItemSource dataStore = ProjectState.getInstance().getDataStore();

        // create the new deployment
        if(store.findProjectByName(name) == null) {
            store.createProject(name, OperatingType.LIFT_AND_SHIFT);
        }

        // get the deployment again
        deployment = store.findProjectByName(name);
        if(deployment == null) {

            throw new IllegalStateException("Project could not be created");
        }

        // create the default group
        if(dataStore.findAreaByProjectAndName(deployment.getId(), "Default") == null) {
            dataStore.createArea(deployment.getId(), "Default");
        }
        // set project property
        ProjectState.getInstance().storeSetting(deployment.getId(), "project.hiscan", Boolean.FALSE);

        SyncSettings settings = new SyncSettings(OperatingType.LIFT_AND_SHIFT);
        settings.save(deployment.getId());

        return deployment;
    }

    @Override
    public String getName() {
        // get the deployment by name
        ValueSource<Date> store = ProjectState.getInstance().getProjectStore();
        Deployment<Date> deployment = store.findProjectByName("Default");
        if(deployment == null) {

            deployment = createProject("Default");
        }

        return deployment.getName();
    }
}
