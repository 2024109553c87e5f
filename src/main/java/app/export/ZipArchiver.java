/*
 * Zips every regular file found under a folder, descending into subfolders, into one archive whose
 * entry names are paths relative to that folder. collectFiles fills the filePaths list, and
 * zipFiles then reads that list while writing the archive.
 */
package app.export;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipArchiver {
	private Logger log = LoggerFactory.getLogger(ZipArchiver.class);
	private List<String> filePaths = new ArrayList<>();

	private void collectFiles(File folder) {
		File[] files = folder.listFiles();
		for(File f : files) {
			if (f.isFile()) {
				filePaths.add(f.getAbsolutePath());
			} else {
				collectFiles(f);
			}
		}
	}

	/**
	 * Returns true when all entries were written; an IOException is logged and gives false. An
	 * empty folder gives an empty archive and true.
	 */
	public boolean zipFiles(File file, File folder) {
		collectFiles(folder);
		try (FileOutputStream file_outputStream = new FileOutputStream(file);
				ZipOutputStream zip_outputStream = new ZipOutputStream(file_outputStream)) {

			for(String path : filePaths) {
				// entry names are relative to the archived folder
				zip_outputStream.putNextEntry(new ZipEntry(path.substring(folder.getAbsolutePath().length() + 1, path.length())));
				try (FileInputStream InputStream = new FileInputStream(path)) {

				byte[] buffer = new byte[1024];
				int len;
				// Copies the file in 1024-byte chunks until read returns -1 at end of file.
				while ((len = InputStream.read(buffer)) > 0)
				{
					zip_outputStream.write(buffer, 0, len);
				}

				zip_outputStream.closeEntry();
				}
			}
		} catch (IOException ioe) {
			log.error(ioe.getMessage());
			return false;
		}
		return true;
	}
}
