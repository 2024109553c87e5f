/*
 * Receives one project's background status messages, task completion, progress counts and leak
 * scores.
 */
package app.core;

public interface ProjectListener {

	public void onStatus(int project, String message);
	public void onTaskFinished(int project);
	public void onProgress(int project, int count);
	public void onScore(int project, int correlationId, Double leakScore);

}
