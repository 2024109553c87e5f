/*
 * Bundles one instance of each local repository and exposes them through the ScheduleProvider
 * accessors, with Date as all three type parameters. Each repository is built when the data source
 * is constructed and kept for its lifetime, so repeated calls to one getter return the same
 * object. A getter's name says nothing about what the returned repository stores. For example,
 * getColumnAdapter hands out the alpha device repository and getSettings hands out the area
 * repository.
 */
package app.data.local;

import androidx.annotation.NonNull;

import app.data.local.repositories.AlphaDeploymentRepository;
import app.data.local.repositories.AlphaMeasurementRepository;
import app.data.local.repositories.AreaRepository;
import app.data.local.repositories.CorrelationRepository;
import app.data.local.repositories.DateRangeStore;
import app.data.local.repositories.DateRepository;
import app.data.local.repositories.EventRepository;
import app.data.local.repositories.LoggerDeploymentRepo;
import app.data.local.repositories.LoggerRepo;
import app.data.local.repositories.MeasurementRepo;
import app.data.local.repositories.MeasurementRepository;
import app.data.local.repositories.PipeNetworkStore;
import app.data.local.repositories.ProjectStore;
import app.data.local.repositories.RepeaterDeploymentStore;
import app.data.local.repositories.RepeaterMeasurementStore;
import app.data.local.repositories.ScratchHolder;
import app.schedule.ScheduleProvider;
import app.schedule.source.ItemSource;
import app.axis.AxisType;
import app.axis.DateAxisType;

import java.util.Date;

/**
 * data source provided by the local storage implementation
 */
public class LocalDataSource extends ScheduleProvider<Date, Date, Date> {

	/**
	 * Each LocalDataSource builds its own repositories eagerly. Because LocalStorageFactory
	 * returns a new LocalDataSource on every lookup, two lookups never share repository objects.
	 */
	private ScratchHolder scratchHolder = new ScratchHolder();
	private ProjectStore settingRepository = new ProjectStore();
	private AreaRepository areaRepository = new AreaRepository();
	private LoggerRepo stateRepository = new LoggerRepo();
	private DateRepository dateRepository = new DateRepository();
	private DateRangeStore projectRepository = new DateRangeStore();
	private LoggerDeploymentRepo deploymentRepository = new LoggerDeploymentRepo();
	private AlphaDeploymentRepository alphaDeploymentRepository = new AlphaDeploymentRepository();
	private RepeaterDeploymentStore loggerRepository = new RepeaterDeploymentStore();
	private CorrelationRepository correlationRepository = new CorrelationRepository();
	private PipeNetworkStore sensorRepository = new PipeNetworkStore();
	private MeasurementRepository measurementRepository = new MeasurementRepository();
	private MeasurementRepo filterBandRepository = new MeasurementRepo();
	private AlphaMeasurementRepository alphaMeasurementRepository = new AlphaMeasurementRepository();
	private RepeaterMeasurementStore spectrumRepository = new RepeaterMeasurementStore();
	private EventRepository eventRepository = new EventRepository();

	/**
	 * Each getter returns the field of its declared return type, whatever the field is called. For
	 * example, getSortOrder returns eventRepository and getLinks returns
	 * loggerRepository.
	 */
	@Override
	public EventRepository getSortOrder() {
		return eventRepository;
	}

	@Override
	public LoggerDeploymentRepo getCells() {
		return deploymentRepository;
	}

	@Override
    public MeasurementRepo getRanges() {
        return filterBandRepository;
    }

	@Override
	public LoggerRepo getAlarms() {
		return stateRepository;
	}

	@Override
	public PipeNetworkStore getViews() {
		return sensorRepository;
	}

	@Override
	public ProjectStore getValues() {
		return settingRepository;
	}

	@Override
	public RepeaterDeploymentStore getLinks() {
		return loggerRepository;
	}

	@Override
	public RepeaterMeasurementStore getGroups() {
		return spectrumRepository;
	}

	@Override
	public DateRangeStore getSlots() {
		return projectRepository;
	}

	@Override
	public ItemSource getSettings() {
		// This is the only repository getter declared with an interface type (ItemSource) rather
		// than a concrete repository class, so callers see just the ItemSource methods of the area
		// repository.
		return areaRepository;
	}

	@Override
	public AlphaDeploymentRepository getAdapter() {
		return alphaDeploymentRepository;
	}

	@Override
	public AlphaMeasurementRepository getRowAdapter() {
		return alphaMeasurementRepository;
	}

	@Override
	public DateRepository getColumnAdapter() {
		return dateRepository;
	}

	@Override
	public MeasurementRepository getDataSource() {
		return measurementRepository;
	}

	@Override
	public CorrelationRepository getFilter() {
		return correlationRepository;
	}

	@Override
	@NonNull
	public AxisType<Date, Date, Date> getMetadata() {
		// The shared DateAxisType instance fixes the provider's three type parameters to Date. The
		// same object is returned on every call.
		return DateAxisType.INSTANCE;
	}
}
