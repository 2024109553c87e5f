/*
 * Builds a zip export of one project, optionally narrowed to one area, for a single date or a date
 * range. A caller configures an instance with setProject, setArea, setIncludePipes and
 * setListener, then calls export. export validates the dates and writes per-date ZBN files, a
 * filter-band JSON file, an optional pipes KML file and an events KML file into a folder under the
 * app cache directory. It then zips that folder into a .zbz file and deletes the folder. All file
 * names come from buildFileName, and every step advances the shared progress counter it reports to
 * the listener.
 */
package app.export;

import android.content.Context;

import app.core.ProjectState;
import app.deployment.Deployment;
import app.deployment.Named;
import app.export.kml.EventKmlWriter;
import app.export.kml.NetworkKmlWriter;
import app.filterband.json.FilterBandJsonBuilder;
import c.a.a.h.b.export.ProjectExporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class DataExporter {

	/**
	 * Receives progress and error callbacks; every callback site checks it for null before
	 * calling.
	 */
	private ExportListener listener;
	private Integer projectId;
	private Integer areaId;
	private boolean includePipes = true;
	private String appName;
	private String projectName;
	private String areaName;
	/**
	 * Counter shared by all write steps; each step reports the current value and then increments
	 * it, so the first value reported is 0.
	 */
	private int progress = 0;
	private Context context;
	private Logger log = LoggerFactory.getLogger(DataExporter.class);

	public DataExporter(Context context) {
		this.context = context;
		// Each run of whitespace becomes one underscore, e.g. "My App" gives "My_App", so the name
		// can sit inside file names.
		this.appName = CommonAndroidUtil.getAppName(context).replaceAll("\\s+", "_");
	}


	/**
	 * Resolves the project name once, at set time, with whitespace collapsed to underscores;
	 * returns this so calls can be chained.
	 */
	public DataExporter setProject(Integer projectId) {
		this.projectId = projectId;
		if (this.projectId != null) {
			Deployment<Date> deployment = ProjectState.getInstance().getProjectStore().findProject(this.projectId);
			if (deployment != null) {
				this.projectName = deployment.getName().replaceAll("\\s+", "_");
			}
		}
		return this;
	}

	/**
	 * Resolves the area name at set time; buildFileName adds the area segment only when this name
	 * is non-null.
	 */
	public DataExporter setArea(Integer areaId) {
		this.areaId = areaId;
		if (this.areaId != null) {
			Named area = ProjectState.getInstance().getDataStore().getAreaById(this.areaId);
			if (area != null) {
				this.areaName = area.getName().replaceAll("\\s+", "_");
			}
		}
		return this;
	}

	public DataExporter setIncludePipes(boolean includePipes) {
		this.includePipes = includePipes;
		return this;
	}

	public void setListener(ExportListener exportListener) {
		this.listener = exportListener;
	}

	/**
	 * Produces app_project[_area]_date or app_project[_area]_first_last followed by ext; with
	 * several dates only the first and last are used. For app "App", project "North", area "Z1"
	 * and one date, the result is "App_North_Z1_" plus the yyyy-MM-dd date plus ext. Only the part
	 * before ext is sanitized; ext is appended unchanged. An empty dates array throws an index
	 * exception.
	 */
	private String buildFileName(String ext, Date... dates) {
		String fileName = appName + "_";
		fileName += (areaName != null) ? projectName + "_" + areaName + "_" : projectName + "_";

		if (dates.length == 1) {
			fileName = sanitizeFileName(fileName + formatDate(dates[0])) + ext;
		} else {
			fileName = sanitizeFileName(fileName + formatDate(dates[0]) + "_" + formatDate(dates[dates.length-1])) + ext;
		}

		return fileName;
	}

	/**
	 * Replaces backslashes, forward slashes and single whitespace characters with underscores,
	 * e.g. "a/b c" gives "a_b_c".
	 */
	public static String sanitizeFileName(String value) {
		return value.replaceAll("\\\\", "_").replaceAll("/", "_").replaceAll("\\s", "_");
	}

	/**
	 * A new formatter per call means no formatter state is shared between calls; it uses the
	 * default time zone.
	 */
	private String formatDate(Date date) {
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}

	/**
	 * Only the first and last entries are compared, so one date always passes and unordered middle
	 * dates are not checked.
	 */
	private void validateDates(Date... dates) {
		if (dates[0].after(dates[dates.length - 1])) {
			log.error("start date cannot be after end date");
			throw new IllegalArgumentException("start date cannot be after end date");
		}
	}

	/**
	 * Returns the .zbz file, or null when zipping fails; in that case the unzipped folder stays in
	 * the cache directory.
	 */
	public File export(Date... dates) {
		validateDates(dates);
		log.info("Building data for project {}, area {}, from {} - until {} ", projectName, areaName, dates[0], dates[dates.length-1]);

		String fileName = buildFileName("", dates);
		// The folder and the zip share the same base name, so the archive sits beside the folder
		// in the cache directory.
		File folder = new File(context.getCacheDir() + File.separator + fileName);
		// Runs first because it creates the folder; the KML writers below do not create it
		// themselves.
		writeZbnFiles(folder, dates);
		writeFilterBandsJson(folder, dates);
		if (includePipes) {
			writePipesKml(folder);
		}
		writeKmlEvents(folder, dates);
		String zipFileName = fileName + ".zbz";
		File zipFile = new File(context.getCacheDir() + File.separator + zipFileName);
		ZipArchiver zipArchiver = new ZipArchiver();

		// The written files and the folder are deleted only after a successful zip.
		if (zipArchiver.zipFiles(zipFile, folder)) {
			File[] writtenFiles = folder.listFiles();
			if (writtenFiles != null) {
				for (File writtenFile : writtenFiles) {
					writtenFile.delete();
				}
			}
			folder.delete();
			log.info("Successfully created " + zipFile.getName()  + "(" + CommonAndroidUtil.humanReadableByteCount(zipFile.length(), true) + ")");
			return zipFile;
		}
		return null;
	}

	private void writePipesKml(File folder) {
		if (listener == null) {
			return;
		}
		listener.onProgress(progress++);
		Deployment<Date> deployment = ProjectState.getInstance().getProjectStore().findProject(this.projectId);
		// The pipes file name contains neither the area nor any date.
		String kmlFileName = appName + "_" + projectName + "_" + "PIPES.kml";
		File kmlFile = new File(folder, kmlFileName);
		FileOutputStream outputStream = null;
		boolean success = false;
		try {
			outputStream = new FileOutputStream(kmlFile);
			success = true;
		} catch (FileNotFoundException e) {
			log.error("Error creating output stream for the file :" + ExceptionUtils.getStackTrace(e));
		}
		if (outputStream != null) {
			try {
				NetworkKmlWriter.export(deployment, outputStream, false);
			} catch (IOException e) {
				success = false;
				log.error("Error creating KML file:" + ExceptionUtils.getStackTrace(e));
			} finally {
				// Success stays true only if the stream was opened, the write did not throw and
				// the close succeeded.
				success &= closeKmlFile(outputStream);
			}
		}
		if (success) {
			log.info("Successfully created " + kmlFile.getName());
		}
	}

	private void writeKmlEvents(File folder, Date... dates) {
		if (listener == null) {
			return;
		}
		listener.onProgress(progress++);
		// The area is looked up only when an area id is set; otherwise null is passed to the
		// events writer.
		Deployment<Date> deployment = ProjectState.getInstance().getProjectStore().findProject(this.projectId);
		Named area = null;
		if (areaId != null) {
			area = ProjectState.getInstance().getDataStore().getAreaById(this.areaId);
		}

		// Uses the same date naming as the other files, e.g. a range gives
		// "..._first_last_EVENTS.kml".
		String kmlFileName = buildFileName("_EVENTS.kml", dates);
		File kmlFile = new File(folder, kmlFileName);
		FileOutputStream outputStream = null;
		boolean success = false;
		try {
			outputStream = new FileOutputStream(kmlFile);
			success = true;
		} catch (FileNotFoundException e) {
			log.error("Error creating output stream for the file :" + ExceptionUtils.getStackTrace(e));
		}
		if (outputStream != null) {
			try {
				EventKmlWriter.export(deployment, area, outputStream, false, dates);
			} catch (IOException e) {
				success = false;
				log.error("Error creating KML file:" + ExceptionUtils.getStackTrace(e));
			} finally {
				success &= closeKmlFile(outputStream);
			}
		}
		if (success) {
			log.info("Successfully created " + kmlFile.getName());
		}
	}

	/**
	 * Reports close failure through the return value rather than an exception, so callers can fold
	 * it into their success flag.
	 */
	private boolean closeKmlFile(FileOutputStream outputStream) {
		try {
			outputStream.close();
			return true;
		} catch (IOException e) {
			log.error("Error closing KML file:" + ExceptionUtils.getStackTrace(e));
			return false;
		}
	}

	private void writeZbnFiles(File folder, Date... dates) {
		if (!folder.exists()) {
			folder.mkdir();
		}
		// Writes one ZBN file per date and reports progress after each file, whether or not that
		// write succeeded.
		for (Date date : dates) {
			writeZbnFile(date, folder);
			if (listener != null) {
				listener.onProgress(progress++);
			}
		}
	}

	private File writeZbnFile(Date date, File folder) {
		// Passing a single date gives a per-day name even when the export covers a range.
		String fileName = buildFileName(".zbn", date);
		File zbnFile = new File(folder, fileName);
		FileOutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(zbnFile);
			// areaId is passed as the filter id and may be null when no area is set.
			ProjectExporter exporter = new ProjectExporter<>(ProjectState.getInstance().getCorrelationFactory());
			exporter.setProjectId(projectId);
			exporter.setFilterId(areaId);
			exporter.setDate(date);
			exporter.exportTo(outputStream);
		} catch (IOException e) {
			log.error("Error creating ZBN file, unable to write to file:" + ExceptionUtils.getStackTrace(e));
			if (listener != null) {
				listener.onError(e);
			}
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				log.error("Error closing ZBN file:" + ExceptionUtils.getStackTrace(e));
				if (listener != null) {
					listener.onError(e);
				}
			}
		}

		// exists() only shows that the file was created; after a failed export the file can still
		// exist with partial content.
		return (zbnFile.exists()) ? zbnFile : null;
	}


	private void writeFilterBandsJson(File folder, Date... dates) {
		if (!folder.exists()) {
			folder.mkdir();
		}

		// The JSON is built in memory before any file is opened, so a build failure leaves no JSON
		// file behind.
		FilterBandJsonBuilder builder = new FilterBandJsonBuilder();
		builder.withProjectId(projectId);
		if (areaId != null) {
			builder.withLoggerId(areaId);
		}
		String json = builder.toJson(dates);

		String fileName = buildFileName("_FILTER_BANDS.json", dates);
		File jsonFile = new File(folder, fileName);
		FileWriter writer = null;

		try {
			writer = new FileWriter(jsonFile);
			writer.write(json);
			writer.flush();
		} catch (IOException e) {
			log.error("Error writing JSON string to file:" + ExceptionUtils.getStackTrace(e));
			if (listener != null) {
				listener.onError(e);
			}
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				log.error("Error closing JSON file writer:" + ExceptionUtils.getStackTrace(e));
				if (listener != null) {
					listener.onError(e);
				}
			}
		}

		// Progress advances for this step only when the file exists, unlike the ZBN step, which
		// always advances.
		if (jsonFile.exists()) {
			if (listener != null) {
				listener.onProgress(progress++);
			}
			log.info("Successfully created " + jsonFile.getName());
		}
	}

	/**
	 * Callbacks used during export; onProgress receives the counter value before it is
	 * incremented.
	 */
	public interface ExportListener {

		void onProgress(int n);

		void onError(Exception e);
	}
}
