/*
 * Two communication phases: programming the sensors, then syncing them back.
 */
package eu.alvavan.easyscan.correlation;

enum CommunicationPhase {
	PROGRAMMING,
	SYNC
}
