package app.ui.setup;

import app.galnezo.SyncSettings;
import app.core.ProjectNameProvider;
import app.core.ProjectState;
import app.device.model.OperatingType;
import app.deployment.Deployment;
import platform.store.source.DataStore;
import platform.store.source.ProjectStore;

import java.util.Date;

/**
 * Default project name provider
 */
public class DefaultProjectNameProvider implements ProjectNameProvider {

    /**
     * Safe to call repeatedly: the project and the "Default" group are created only if missing.
     * The hiscan property and the sync settings are written again on every call.
     */
    private Deployment<Date> createProject(String name) {
        Deployment<Date> deployment;

        ProjectStore<Date> store = ProjectState.getInstance().getProjectStore();
        DataStore dataStore = ProjectState.getInstance().getDataStore();

        // create the new deployment
        if(store.findByName(name) == null) {
            store.create(name, OperatingType.LIFT_AND_SHIFT);
        }

        // get the deployment again
        deployment = store.findByName(name);
        if(deployment == null) {

            throw new IllegalStateException("Project could not be created");
        }

        // create the default group
        if(dataStore.findGroup(deployment.getId(), "Default") == null) {
            dataStore.createGroup(deployment.getId(), "Default");
        }
        // set project property
        ProjectState.getInstance().setProjectProperty(deployment.getId(), "project.hiscan", Boolean.FALSE);

        SyncSettings settings = new SyncSettings(OperatingType.LIFT_AND_SHIFT);
        settings.save(deployment.getId());

        return deployment;
    }

    @Override
    public String getProjectName() {
        // get the deployment by name
        ProjectStore<Date> store = ProjectState.getInstance().getProjectStore();
        // On the first call the "Default" project is created; later calls just find it.
        Deployment<Date> deployment = store.findByName("Default");
        if(deployment == null) {

            deployment = createProject("Default");
        }

        return deployment.getName();
    }
}
