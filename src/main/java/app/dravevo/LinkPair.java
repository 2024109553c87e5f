/*
 * Pairs a SatelliteRecord with a SignalHeader; both are fixed once in the constructor.
 */
package app.dravevo;

public class LinkPair {

	private SatelliteRecord satellite;
	private SignalHeader link;

	public LinkPair(SatelliteRecord satellite, SignalHeader link) {
		this.satellite = satellite;
		this.link = link;
	}
}
