/*
 * Exports the project data for the given dates into a file, uploads it as a multipart POST to the
 * configured server and reports the result through an optional UploadListener. The constructor
 * configures the DataExporter and resolves the project name, and onPreExecute registers this task
 * as the exporter's listener and shows a non-cancelable dialog. doInBackground builds the URL,
 * exports, uploads, reads the response lines and records the last upload date. onPostExecute, on
 * the UI thread, turns the stored error or the first response line into dialogs and listener
 * calls.
 */
package app.task.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import app.core.ProjectState;
import app.export.DataExporter;
import app.leak.calc.PrefUtils;
import app.net.HttpMethod;
import app.net.MultipartUpload;
import app.resources.IconRes;
import app.resources.SyncStringIds;
import app.sync.dates.DateKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Project;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;
import eu.alvavan.common.android.util.helper.MimeType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Upload ZBN/ZBZ Dateien an Auswertung
 */
public class UploadTask extends AsyncTask<Date, Integer, Integer> implements DataExporter.ExportListener {

	public interface UploadListener {
		void onOk();
		void onWarnings(List<String> warnTexts);
		void onError(String errorMsg);
	}

	/**
	 * Resolved once in the constructor and sent as the project query parameter; it stays null when
	 * findProject returns null.
	 */
	private String projectName;

	protected Logger log = LoggerFactory.getLogger(UploadTask.class);
	private WeakReference<Context> contextRef;
	private ProgressDialog progressDialog;
	private DataExporter uploader;
	private UploadListener listener;
	private Throwable error;
	/**
	 * Holds the response body one entry per line; the first line is read as the status, and any
	 * further lines are handed on as warning texts.
	 */
	private List<String> responseLines;

	public UploadTask(Context context, Integer projectId, Integer areaId, boolean includePipes) {
		contextRef = new WeakReference<Context>(context);
		uploader = new DataExporter(context);
		uploader.setProject(projectId).setArea(areaId).setIncludePipes(includePipes);

		//Projekt Prüfen
		Project project = (Project) ProjectState.getInstance().getProjectStore().findProject(projectId);
		// The name falls back from the project's getZsNetName value to the server.project
		// preference and then to the project's own name.
		if(project != null) {
			projectName = project.getZsNetName(); //Projektname für den Upload
			if(projectName == null) {
				//Sonst Projektname aus den Einstellungen
				projectName = PrefUtils.readString(context, "server.project");
				if(projectName == null) {
					//Sonst Name des Projekts
					projectName = project.getName();
				}
			}
		}
	}

	/**
	 * Called through runOnUiThread from doInBackground once the export file exists, because the
	 * dialog may only be changed on the UI thread.
	 */
	private void updateMessage() {
		Resources resources = contextRef.get().getResources();
		progressDialog.setMessage(resources.getString(SyncStringIds.prepareData));
	}

	private void notifyError(String errorMsg, DialogInterface dialog, int which) {
		if (listener != null)
			listener.onError(errorMsg);
	}

	/**
	 * Passes every line after the status line, so lines WARN, a, b give the listener [a, b]; the
	 * WARN dialog only appears when responseLines is non-empty, so subList(1, size) always has a
	 * valid range.
	 */
	private void notifyWarnings(DialogInterface dialog, int which) {
		if (listener != null) 
			listener.onWarnings(responseLines.subList(1, responseLines.size()));
	}

	private List<String> readResponse(HttpURLConnection connection) throws IOException {
		List<String> responseLines = new ArrayList<String>();
		InputStream inputStream = null;
		// For codes of 400 and above, HttpURLConnection gives the body through getErrorStream,
		// which may be null; a null stream yields an empty list.
		if (connection.getResponseCode() >= 400) {
			//Antwort liegt auf dem Fehlerstream
			inputStream = connection.getErrorStream();
		} else {
			inputStream = connection.getInputStream(); 
		}

		if (inputStream != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			try {
				String input;
				while ((input = br.readLine()) != null){
					responseLines.add(input);
				}
			} finally {
				br.close();
			}
		}
		return responseLines;
	}

	@Override
	public void onError(Exception error) {
		log.error("Building zbn/zbz failed: "+ExceptionUtils.getStackTrace(error));
		this.error = error;
	}

	@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
	@Override
	protected Integer doInBackground(Date ... dates) {

		// With no dates nothing is exported or sent and error and responseLines stay null, so
		// onPostExecute only dismisses the dialog.
		if (dates.length == 0) {
			return -1;
		}

		MultipartUpload multipart = null;
		try {
			Context context = contextRef.get();
			String serverUrl = PrefUtils.readString(context, "server.address");
			String user = PrefUtils.readString(context, "server.user");
			String pwd = PrefUtils.readString(context, "server.password");
			

			serverUrl = serverUrl.toLowerCase();
			if (!serverUrl.endsWith("/")) {
				serverUrl = serverUrl+"/";
			}
			if (!serverUrl.startsWith("https://") &&  !serverUrl.startsWith("http://"))
				serverUrl = "https://"+serverUrl;

			String uploadToUrl = serverUrl+"ZonescanNet/ChunkFileImport?project="+URLEncoder.encode(projectName, "UTF-8")+"&startLeakCalculation=true"
					+ "&user="+URLEncoder.encode(user, "UTF-8")+
					"&code="+pwd;
			// The last of the given dates is stored as the last upload date, and only after a
			// response code below 400.
			Date lastDate = dates[dates.length-1];
			File file = uploader.export(dates);

			// If the export produced no file, no request is sent and no error is set, so the user
			// sees only the dialog close.
			if(file.exists()) {

				//Labels anpassen
				((Activity)contextRef.get()).runOnUiThread(() -> updateMessage());

				//Passwort nicht ins Log schreiben
				this.log.info("Uploading data over {} from {} until {} to: {} ", 
						CommonAndroidUtil.getConnectionTypeString(context), 
						dates[0], 
						lastDate, 
						uploadToUrl.replace("&code="+pwd, "&code=***"));

				multipart = new MultipartUpload(uploadToUrl, HttpMethod.POST, "UTF-8", MimeType.MULTIPART_FORM_DATA)
						.addHeader("app-name", CommonAndroidUtil.getAppName(context))
						.addHeader("app-version", CommonAndroidUtil.getAppVersion(context))
						.addHeader("app-version-code", CommonAndroidUtil.getAppVersionCode(context))
						.addHeader("api-version", "1")
						.addHeader("Accept-Language", Locale.getDefault().toString())
						.build();

				multipart.addFile(file.getName(), file);

				HttpURLConnection connection = multipart.send();
				responseLines = readResponse(connection);

				if (connection.getResponseCode() >= 400) {
					// The failure text is the first response line, or HTTP with the code when the
					// body was empty (for example HTTP 503); the IOException is caught below and
					// shown through error.
					String failMsg = responseLines.isEmpty() ? "HTTP " + connection.getResponseCode() : responseLines.get(0);
					log.error("Upload failed: "+failMsg);
					throw new IOException("Upload failed: "+failMsg);
				}

				//Merken des letzten Upload
				ProjectState.getInstance().storeProjectSetting(DateKeys.lastUploadDate, lastDate);
			}
		} catch(Throwable e) {
			log.error("Upload failed: "+ExceptionUtils.getStackTrace(e));
			error = e;
		} finally {
			// Runs on success and failure alike once a multipart has been built.
			if(multipart !=null) multipart.release();
		}

		// onPostExecute does not read this result and decides only from error and responseLines.
		return -1;
	}

	@Override
	protected void onPostExecute(Integer i) {
		super.onPostExecute(i);

		progressDialog.dismiss();
		if (error != null) {
			String msg = error.getLocalizedMessage();
			AlertDialog.Builder builder = new AlertDialog.Builder(contextRef.get());
			AlertDialog alertDialog = builder.setTitle(SyncStringIds.errorTitle)
					.setIcon(IconRes.errorIcon)
					.setMessage(msg)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> notifyError(msg,  dialog, which))
					.create();

			alertDialog.show();
		} else if (responseLines != null && !responseLines.isEmpty()) {
			// Reached only with no error and a non-empty body; a first line other than OK or WARN
			// shows just this toast and calls no listener method.
			Toast.makeText(contextRef.get(), SyncStringIds.uploadFinished, Toast.LENGTH_LONG).show();
			String status = responseLines.get(0);
			if ("OK".equalsIgnoreCase(status)) {
				if (listener != null) {
					listener.onOk();
				}
			} else if ("WARN".equalsIgnoreCase(status)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(contextRef.get());
				AlertDialog alertDialog = builder.setTitle(SyncStringIds.warningTitle)
						.setIcon(IconRes.warningIcon)
						.setMessage(SyncStringIds.warningMessage)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> notifyWarnings(dialog, which))
						.create();

				alertDialog.show();
			}
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		progressDialog.setProgress(values[0]);
	}

	@Override
	public void onProgress(int percentage) {
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Registering here, before doInBackground runs the export, lets exporter failures reach
		// onError.
		uploader.setListener(this);

		progressDialog = new ProgressDialog(contextRef.get()); 
		Resources resources = contextRef.get().getResources();
		progressDialog.setMessage(resources.getString(SyncStringIds.uploadData)); 
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A null number format hides the count text next to the bar.
		progressDialog.setProgressNumberFormat(null);

		progressDialog.show();
	}

}
