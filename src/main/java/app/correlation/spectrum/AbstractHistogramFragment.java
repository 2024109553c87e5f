/*
 * A base for chart fragments that owns the renderer, a dataset holding one series named
 * "Histogram", the cached chart view and the screen density. onCreate sets density first and then
 * styles the renderer in density-scaled pixels. It adds the series together with the renderer that
 * the subclass supplies from createSeriesRenderer. While the fragment is resumed it is registered
 * as a task with ProjectState, and each resume, attach or addNote event calls the subclass's
 * refreshChart.
 */
package app.correlation.spectrum;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import app.chart.view.CachedChartView;
import app.core.EventStore;
import app.core.ProjectState;
import app.deployment.device.Measurement2;
import app.deployment.device.DeviceDeployment;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.fragments.BaseFragment;

import java.text.DecimalFormat;
import java.util.Date;

public abstract class AbstractHistogramFragment
extends BaseFragment
implements EventStore
{

	protected d.a.g.d_2 renderer;
	protected d.a.f.c_2 dataset;
	protected d.a.f.d_2 histogram;
	protected CachedChartView chartView;
	protected float density;

	public AbstractHistogramFragment() {
		this.renderer = new d.a.g.d_2(2);
		this.dataset = new d.a.f.c_2();
	}

	protected abstract void refreshChart();

	protected abstract d.a.g.e createSeriesRenderer();

	/**
	 * Sets 4 margin parameters for the chart, in DP.
	 * @param params the array of 4 margin values, in DP
	 */
	protected void applyMargins(int[] params) {
		// Exactly four values are required; any other count throws IllegalArgumentException.
		if (params.length != 4)
			throw new IllegalArgumentException();

		int[] parPixels = new int[4];
		for(int i = 0; i < params.length; i++) {
			// Each value is rounded to whole pixels; for example, 7 dp at density 1.5 gives 10.5,
			// which rounds to 11.
			parPixels[i] = Math.round(params[i] * density);
		}
		renderer.W(parPixels);
	}

	/**
	 * The major step is range / majorDiv, snapped to the nearest of 1, 2, 2.5, 5 or 10 times a
	 * power of ten. For min 0, max 730 and majorDiv 5: 146 gives a magnitude of 100 and a
	 * normalized value of 1.46, so 1 is nearest and the step is 100. Ticks then run every 20 from
	 * 0 to 700, with labels at 0, 100, …, 700.
	 */
	protected void setNumericTicks(double minPos, double maxPos, int majorDiv, int minorDiv) {
		renderer.s1(minPos);
		renderer.q1(maxPos);

		double majorStep = (maxPos - minPos) / majorDiv;

		double magnitude = Math.pow(10, Math.floor(Math.log10(majorStep)));
		double normalized = majorStep / magnitude;

		double[] steps = {1, 2, 2.5, 5, 10};
		int bestIndex = steps.length - 1;
		// The large starting error means the first candidate is always taken; the strict < keeps
		// the earlier candidate on a tie.
		double bestError = 100000;
		for (int i = 0; i < steps.length; i++) {
			double error = Math.abs(normalized - steps[i]);
			if (error < bestError) {
				bestError = error;
				bestIndex = i;
			}
		}

		double roundedStep = steps[bestIndex] * magnitude;
		double start = Math.ceil(minPos / roundedStep) * roundedStep;
		double endForLoop = Math.floor(maxPos / roundedStep) * roundedStep;

		double stepForLoop = roundedStep / minorDiv;

		renderer.u1(0);
		renderer.j0();

		// Prints up to three decimals with no trailing zeros, so 2.5 gives "2.5" and 100.0 gives
		// "100".
		DecimalFormat formatter = new DecimalFormat("0.###");
		// The half-step slack keeps the last tick at endForLoop even when repeated floating-point
		// sums overshoot it slightly.
		for (int i = 0; start + i * stepForLoop <= endForLoop + stepForLoop / 2; i++) {
			double p = start + i * stepForLoop;
			String label = "";
			// start is a multiple of roundedStep, so every minorDiv-th index falls on a major
			// position and gets a label; the ticks in between get empty labels.
			if (i % minorDiv == 0) {
				label += formatter.format(p);
			}
			renderer.i0(p, label);
		}
	}

	/**
	 * Labels go on absolute multiples of majorStep, not on offsets from startPos; for example,
	 * start 3, end 20, majorStep 5 and step 1 label 5, 10, 15 and 20. majorStep must not be zero.
	 */
	protected void setIntegerTicks(int startPos, int endPos, int majorStep, int stepForLoop) {
		renderer.s1(startPos);
		renderer.q1(endPos);

		renderer.u1(0);
		renderer.j0();

		for (int p = startPos; p <= endPos; p += stepForLoop) {
			String label = "";
			if (p % majorStep == 0) {
				label += "" + p;
			}
			renderer.i0((double) p, label);
		}
	}

	@Override
	public void attach(DeviceDeployment loggerDeployment, Measurement2 measurement, SignalPairCorrelation correlation) {
		refreshChart();
	}

	@Override
	public void addNote(String title, String text, Date date) {
		refreshChart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Density must be set before any dp conversion, which is why subclasses call
		// super.onCreate first.
		this.density = getResources().getDisplayMetrics().density;
		renderer.m1(15 * density);
		renderer.V(15 * density);

		renderer.n1(0xffffffff);

		renderer.R(true);
		renderer.T(0xFFFFFFFF);

		renderer.h0(false);
		renderer.g0(false);

		renderer.v1(0xff000000);
		renderer.E1(0, 0xff000000);
		renderer.U(Color.BLACK);
		renderer.S(Color.BLACK);
		renderer.C1(Paint.Align.RIGHT);
		renderer.d0(false);

		renderer.o1(false, false);


		// The series and its renderer are added as a pair here, before onCreateView passes both to
		// the factory's comparison of dataset and renderer.
		d.a.f.d_2 series = new d.a.f.d_2("Histogram");
		dataset.a(series);
		histogram = series;

		d.a.g.e r = createSeriesRenderer();
		renderer.a(r);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering while paused stops attach and addNote from refreshing a hidden chart.
		ProjectState.getInstance().removeTask(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ProjectState.getInstance().addTask(this);
		// Refreshing on resume catches changes made while the fragment was paused.
		refreshChart();
	}
}
