/*
 * Plots the correlation curve of the project's selected correlation, with positions turned from
 * time lags into distances. Each refresh reloads the selection from the database and picks a
 * mapping. When a pipe is provided and the path has mixed pipes, each point is placed separately
 * through the pipe path; otherwise the whole curve gets one uniform spacing and offset from
 * shiftCurve. Values are square-scaled and normalized so the peak is 0.92. The fragment also
 * listens to ProjectState while resumed and redraws on progress events.
 */
package app.correlation.spectrum;

import android.graphics.Color;
import android.os.Bundle;

import app.chart.ArrayDataCurve;
import app.chart.DataCurve;
import app.chart.render.CorrelationRenderer;
import app.chart.render.FilterOverlay;
import app.core.ProjectListener;
import app.core.ProjectState;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.leak.calc.PipeSettings;
import app.stats.SpectrumUtils;
import c.a.a.g.units.UnitFormatter;
import acoustic.path.AttenuationConfig;
import acoustic.path.PathFinder;
import acoustic.path.PipePathUtils;
import melbetix.pipe.PipeSegment2;

import eu.alvavan.common.android.model.db.Correlation;

import java.util.Date;
import java.util.List;

public class CorrelationHistogramFragment
extends AbstractDataFragment
implements ProjectListener {

	static final int lineColor = Color.rgb(0, 0, 150);
	static final int highlightColor = Color.rgb(180, 0, 0);

	private double sensorDistance;
	private PipeSegment2 pipeSettings;

	/**
	 * The spacing is the lag step × speed × 0.5, converted to the display length unit. In pipe
	 * mode the offset recentres the curve on half the length: L 100, delta 0.5 and 101 points give
	 * round((200 − 101) / 2) = round(49.5) = 50.
	 */
	private DataCurve shiftCurve(DataCurve curve, double length, double averageSpeed, boolean asPipe) {
		double delta = curve.getDelta() * averageSpeed * 0.5;
		delta = delta * UnitFormatter.getInstance().getLengthFactor();
		int offset = curve.getOffset();
		if (asPipe) {
			double length2 = length * UnitFormatter.getInstance().getLengthFactor();
			offset = (int) Math.round((length2 / delta - curve.getLength()) * 0.5);
		}
		return new ArrayDataCurve(curve.getData(), offset, delta);
	}

	/**
	 * Uses the first path that PathFinder finds between the two logger deployments; if there is
	 * none, it falls back to the project's descriptors.
	 */
	private List<? extends PipeSegment2<?>> findCorrelationCurves(SignalPairCorrelation correlation) {
		var factory = ProjectState.getInstance().getCorrelationFactory();
		AttenuationConfig config = new AttenuationConfig(pipeSettings.getPipeLength(), sensorDistance, pipeSettings.getSoundVelocity(), pipeSettings.getDiameter());
		int projectId = ProjectState.getInstance().getProjectId();
		int loggerDeploymentId1 = correlation.getLoggerDeploymentId1();
		int loggerDeploymentId2 = correlation.getLoggerDeploymentId2();
		List<List<PipeSegment2<?>>> pathList = PathFinder.forNodes(config, factory, projectId, loggerDeploymentId1, loggerDeploymentId2).getPaths();
		if (!pathList.isEmpty()) {
			return pathList.get(0);
		}
		return ProjectState.getInstance().getDescriptors();
	}

	private void updateCorrelation(SignalPairCorrelation correlation) {
		boolean asPipes = false;
		List<? extends PipeSegment2<?>> curves = null;
		DataCurve viewData = null;

		if (correlation != null) {
			// Reloads the correlation row so the fields read below are current.
			ProjectState.getDatabase().getDb().getCorrelationDao().refresh((Correlation) correlation);
			DataCurve curve;

			if (correlation.isPipeProvided()) {
				curves = findCorrelationCurves(correlation);
				// With mixed pipes the raw curve is kept and each point is mapped later in
				// drawCorrelationCurves; otherwise one average speed spreads the points evenly.
				asPipes = PipePathUtils.hasMixedPipes(curves);
				if (asPipes) {
					curve = correlation.getCorrelationCurve();
				} else {
					double totalLength = PipePathUtils.totalPipeLength(curves);
					double averageSpeed = PipePathUtils.averageSoundVelocity(curves);
					curve = shiftCurve(correlation.getCorrelationCurve(), totalLength, averageSpeed, true);
				}
			} else {
				// This local profile shadows the field and is built fresh here; the length is
				// distA + distB, and the curve's own offset is kept.
				var pipeSettings = app.leak.calc.PipeSettings.buildPipeProfile(getActivity());
				double length = correlation.getDistA() + correlation.getDistB();
				curve = shiftCurve(correlation.getCorrelationCurve(), length, pipeSettings.getSoundVelocity(), false);
			}

			viewData = SpectrumUtils.squaredScale(curve, 1, false);
			// Normalizes the peak to 0.92; for example, a maximum of 4 gives a factor of 0.23.
			viewData.scale(0.92 / viewData.max());
			setData(viewData);

		} else {
			setData(null);
		}

		if (asPipes) {
			drawCorrelationCurves(curves);
		} else {
			// Calling super.refreshChart skips this class's override, which would read the
			// selection again and loop back here. With null data, setDataWithTicks leaves the
			// ticks unchanged and the parent then clears the chart.
			setDataWithTicks(viewData, 5, 5);
			super.refreshChart();
		}
	}

	private void drawCorrelationCurves(List<? extends PipeSegment2<?>> curves) {
		// Fewer than two segments throws IllegalArgumentException.
		if (curves == null || curves.size() < 2) {
			throw new IllegalArgumentException();
		}

		if (histogram == null || chartView == null) {
			return;
		}

		histogram.d();

		if (data == null) {
			return;
		}

		for (int i = 0; i < data.getLength(); i++) {
			double timeDelay = data.getPosition(i);
			// Each lag becomes a distance along the pipe path, so the spacing can vary between
			// segments.
			double length = PipePathUtils.pathLengthForDelay(timeDelay, curves) * UnitFormatter.getInstance().getLengthFactor();
			double value = data.getValue(i);
			histogram.a(length, value);
		}

		double firstTimeDelay = data.getPosition(0);
		double lastTimeDelay = data.getPosition(data.getLength() - 1);
		double firstLength = PipePathUtils.pathLengthForDelay(firstTimeDelay, curves) * UnitFormatter.getInstance().getLengthFactor();
		double lastLength = PipePathUtils.pathLengthForDelay(lastTimeDelay, curves) * UnitFormatter.getInstance().getLengthFactor();
		// Ticks span the mapped first and last distances, matching the x values just plotted.
		setNumericTicks(firstLength, lastLength, 5, 5);

		FilterOverlay chartDrawable = createChartDrawable();
		chartView.setChartDrawable(chartDrawable);
		// This mirrors the end of AbstractDataFragment.refreshChart, so the cache is rebuilt with
		// the new points.
		chartView.clearCache();
	}

	@Override
	protected void refreshChart() {

		SignalPairCorrelation correlation = ProjectState.getInstance().getSelectedCorrelation();
		updateCorrelation(correlation);
	}

	@Override
	public FilterOverlay createChartDrawable() {
		// With nothing selected it returns null, and the caller then shows the chart without an
		// overlay.
		SignalPairCorrelation correlation = ProjectState.getInstance().getSelectedCorrelation();
		if (correlation != null) {
			return new CorrelationRenderer(getActivity(), correlation);
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		renderer.w1(UnitFormatter.getInstance().getLengthUnit());

        renderer.B1(0);
        renderer.z1(0);
        renderer.x1(1);

        d.a.g.c_2 seriesRenderer = renderer.p(0);

        seriesRenderer.n(true);
        seriesRenderer.o(0, lineColor);
        seriesRenderer.p(0.9, highlightColor);

		// Read once per creation; findCorrelationCurves builds its attenuation config from these.
		pipeSettings = app.leak.calc.PipeSettings.buildPipeProfile(getActivity());
		sensorDistance = PipeSettings.getMaxPathAttenuation(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		ProjectState.getInstance().removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers only while resumed and pairs with removeListener in onPause.
		ProjectState.getInstance().addListener(this);
	}

	@Override
	public void onProgress(int workType, int correlationId) {
		// Redraws the selected correlation, so the points match the overlay built from it.
		refreshChart();
	}

	/**
	 * Only onProgress reacts; status, score and finish events are ignored.
	 */
	@Override
	public void onStatus(int stage, String msg) {

	}

	@Override
	public void onScore(int stage, int corrId, Double value) {

	}

	@Override
	public void onTaskFinished(int workType) {

	}
}
