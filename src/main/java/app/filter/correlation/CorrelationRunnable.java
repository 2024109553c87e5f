/*
 * Computes the correlation for one signal pair on a worker thread and reports it to listeners. run
 * builds a correlation curve in one of two ways: in the time domain from the task's result curve
 * and raw sources, or from the task's cross and auto spectra. It then applies any pipe segments to
 * the task, lets the builder refresh the pair's correlation with the total pipe length, optionally
 * refreshes the spectrum slice with coherence, and notifies onResult. Pipe segments and the
 * spectrum flag must be set before run to take effect; any exception is logged and passed to
 * listeners as a message instead of leaving run.
 */
package app.filter.correlation;

import androidx.annotation.NonNull;

import acoustic.path.PipePathUtils;
import app.chart.Curve;
import app.chart.DataCurve;
import c.a.a.g.collect.ThreadSafeList;
import c.a.a.h.errors.DetailedException;
import app.measurement.filter.SpectrumFilter;
import app.schedule.ScheduleProvider;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.stats.Span;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import melbetix.pipe.PipeSegment2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class CorrelationRunnable<DA,DT> implements Runnable
{
	private final static Logger LOG = LoggerFactory.getLogger(CorrelationRunnable.class);

	
	@NonNull
	private final SignalPairCorrelation<DT> pipe;
	private List<? extends PipeSegment2<?>> pipeSegments;
	/**
	 * Listeners are notified by looping over an array taken from this list, not over the list
	 * itself.
	 */
	private ThreadSafeList<CorrelationListener> listeners = new ThreadSafeList<CorrelationListener>();
	
	private CorrelationBuilder<?,DT> filter;
	
	private final CorrelationTask<DA,DT> dataSource;
	private final SpectrumFilter<?> filterParams;

	
	/**
	 * When true, each successful run also recomputes coherence and pushes it into the spectrum
	 * slice.
	 */
	private boolean updateSpectrum = true;
	
	public CorrelationRunnable(
			ScheduleProvider<?, DT, ?> scheduleProvider, 
			@NonNull SignalPairCorrelation<DT> pipe, 
			CorrelationTask<DA,DT> corrTask, 
			SpectrumFilter<?> params)
	{
		this.pipe = pipe;
		this.dataSource = corrTask;
		this.filterParams = params;
		this.filter = new CorrelationBuilder<>(scheduleProvider);
	}
	
	/**
	 * Called only from the catch blocks of run.
	 */
	private void notifyError(@NonNull String message)
	{
		CorrelationListener[] listenersArray = listeners.toArray(CorrelationListener.class);
		for (CorrelationListener l : listenersArray)
			l.onMessage(message);
	}
	
	private void notifyResult(@NonNull SignalPairCorrelation<?> pipe)
	{
		CorrelationListener[] listenersArray = listeners.toArray(CorrelationListener.class);
		for (CorrelationListener l : listenersArray)
			l.onResult(pipe);
	}
	
	/**
	 * Without pipe segments the task keeps whatever pipes, distance and velocity it already has;
	 * with them, the task's distance becomes their summed length and its velocity their average.
	 */
	private void updateDataSource()
	{
		if (pipeSegments != null)
		{
			dataSource.setFromPipes(true);
			dataSource.setPipes(pipeSegments);
			dataSource.setDistance(PipePathUtils.totalPipeLength(pipeSegments));
			dataSource.setSoundVelocity(PipePathUtils.averageSoundVelocity(pipeSegments));
		}
	}
	
	
	public ThreadSafeList<CorrelationListener> getListeners() { return listeners; }
	public void setPipeSegments(List<? extends PipeSegment2<?>> list) { pipeSegments = list;}
	public void setUpdateSpectrum(boolean value) { updateSpectrum = value; }
	
	@Override 
	public void run()
	{
		try
		{
			FilterCorrelator<DT> corrFilter = new FilterCorrelator<>(filterParams, dataSource.getSignalProvider());
			
			DataCurve corrCurve;
			if (dataSource.isTimeDomain())
			{
				Curve corrCurveTmp = dataSource.getResultSignal();
				
				if (corrCurveTmp == null)
				{
					throw new NullPointerException("CorrelationRunnable.getCorrelationCurve returned null");
				}
				
				// Delta is the spacing between curve points, so 0.000125 s gives 8000 Hz.
				double samplingFrequency = 1/corrCurveTmp.getDelta();            
				
				Span frequencyBoundary = null;     
				// A zero upper bound means no band is configured, so the full band up to Nyquist
				// is used, e.g. 0 to 4000 Hz at 8000 Hz.
				if(filterParams.getMaxBoundary_Hz() != 0.0)
				{
					frequencyBoundary = new Span(filterParams.getMinBoundary_Hz(),filterParams.getMaxBoundary_Hz()); 
				}
				else
				{
					frequencyBoundary = new Span(0,samplingFrequency /2);
				}
				// fixed sound velocity for the time-domain correlation
				double soundVelocity = 6.764;
				
				CorrelationTask.FilterCache filterCache = new CorrelationTask.FilterCache(
						frequencyBoundary,
						dataSource.getSound1().getSamplingRate(), 
						soundVelocity);
				
				corrCurve = corrFilter.correlateSignals(
						dataSource.getSource1(),
						dataSource.getSource2(), 
						filterCache.coefficients, 
						soundVelocity, 
						dataSource.getWindowSize(), 
						dataSource.getConfig().getSegmentCount(), 
						dataSource.isSynchronous(), 
						false,
						8192,
						false,
						null);
			}
			else
			{
				// Uses the data source's pipes after segments from setPipeSegments are applied.
				updateDataSource();
				// Read after updateDataSource so newly set segments define the velocity and travel
				// time.
				double soundVelocity = PipePathUtils.averageSoundVelocity(dataSource.getPipes());
				corrCurve = corrFilter.filterAndCorrelate(
						dataSource.getCrossSpectra(), 
						dataSource.getSpectrum1(), 
						dataSource.getSpectrum2(), 
						soundVelocity,
						dataSource.getSound1(),
						dataSource.getSound2(),
						PipePathUtils.sumTravelTime(dataSource.getPipes()), 
						dataSource.getResult());
			}
			
			if (corrCurve != null)
			{
				// In the time-domain path this is the first time the segments reach the task; in
				// the spectral path it reapplies them.
				updateDataSource();
				
				List<? extends PipeSegment2<?>> pipeSegments = dataSource.getPipes();
				
				// Pipes are required here; a task without them ends as an error message to
				// listeners.
				if (pipeSegments == null)
				{
					throw new NullPointerException("corrRunnable.getPipeSegments()");
				}
				double totalLength = PipePathUtils.totalPipeLength(pipeSegments);
				
				filter.refreshCorrelation(
						corrCurve,
						pipe,
						pipeSegments,
						totalLength, 
						corrFilter);
				
				if (updateSpectrum)
				{
					DataCurve coherence = corrFilter.filter(
							dataSource.getCrossSpectra(), 
							dataSource.getSpectrum1(), 
							dataSource.getSpectrum2());
					
					DataCurve corrSpectrumSlice = dataSource.getSpectrumSlice();
					// Missing coherence or a missing slice only skips the spectrum update; the
					// result is still reported.
					if (coherence == null)
						LOG.warn("coherenceCurve is null - not updating CorrelationSpectrum!");
					else
					if (corrSpectrumSlice == null)
						LOG.warn("correlationSpectrum is null - not updating it!");
					else
						filter.updateFilterEntries(corrSpectrumSlice, coherence, pipe);
				}
				
				notifyResult(pipe);
			}
			else
			{
				// Caught below, so listeners receive the message corrCurve.
				throw new NullPointerException("corrCurve"); 
			}
		}
		catch (DetailedException e)
		{
        	// DetailedException is logged and its message passed to listeners.
        	StringWriter sw = new StringWriter();
    		e.printStackTrace(new PrintWriter(sw));
			LOG.error("CalculationException when filtering correlation: " +
					DetailedException.class.getName() + ": " +
					e.getMessage() + ": " + 
					sw.toString());
			// String.valueOf turns a null message into the text null, keeping the argument
			// non-null.
			notifyError(String.valueOf(e.getMessage()));
		}
		catch (Exception e)
		{
        	StringWriter sw = new StringWriter();
    		e.printStackTrace(new PrintWriter(sw));
			LOG.error("Could not filter correlation: " + e.getClass().getName() + ": " + e.getMessage() + ": " + sw.toString());
			notifyError(String.valueOf(e.getMessage()));
		}
	}
	
}
