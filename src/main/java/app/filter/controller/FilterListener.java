/*
 * Callbacks for a changed filter type or a changed band span.
 */
package app.filter.controller;

import app.stats.Span;
import melbetix.spectrum.FilterMode;

public interface FilterListener {

	void onFilterTypeChanged(FilterMode filterType);

	void onBandChanged(Span span);
}
