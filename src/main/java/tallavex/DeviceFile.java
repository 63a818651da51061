package tallavex;

import java.io.IOException;

import com.siemens.mp.io.File;

/**
 * FileFacade's layer over the Siemens file API com.siemens.mp.io.File (apiType 1), which works
 * with file descriptors: one file is open under the plain names and a second one under the
 * Secondary names. FileFacade takes this layer only when FileConnection is missing.
 */
public class DeviceFile {
	/**
	 * One File object serves both descriptors; the static list, isDirectory, exists, delete and
	 * rename calls do not use it.
	 */
	static File file = new File();
	static int descriptor;
	static int secondDescriptor;

	static void open(String path) throws IOException {
		// Opening again replaces the descriptor without closing the earlier one, so callers close
		// before reopening.
		descriptor = file.open(path);
	}

	static void close() throws IOException {
		file.close(descriptor);
	}

	static int read(byte[] bytes, int offset, int length) throws IOException {
		return file.read(descriptor, bytes, offset, length);
	}

	static void write(byte[] bytes, int offset, int length) throws IOException {
		file.write(descriptor, bytes, offset, length);
	}

	static void seek(int position) throws IOException {
		file.seek(descriptor, position);
	}

	static int length() throws IOException {
		return file.length(descriptor);
	}

	static void openSecondary(String path) throws IOException {
		// The Secondary descriptor is kept apart, so two files can be open at once; the same
		// close-before-reopen rule applies.
		secondDescriptor = file.open(path);
	}

	static void closeSecondary() throws IOException {
		file.close(secondDescriptor);
	}

	static int readSecondary(byte[] bytes, int offset, int length) throws IOException {
		return file.read(secondDescriptor, bytes, offset, length);
	}

	static void writeSecondary(byte[] bytes, int offset, int length) throws IOException {
		file.write(secondDescriptor, bytes, offset, length);
	}

	static void seekSecondary(int position) throws IOException {
		file.seek(secondDescriptor, position);
	}

	static int lengthSecondary() throws IOException {
		return file.length(secondDescriptor);
	}

	static String[] list(String path) throws IOException {
		// Works on a path and needs no open descriptor.
		return File.list(path);
	}

	static boolean isDirectory(String path) throws IOException {
		return File.isDirectory(path);
	}

	/**
	 * Below 0 when the path is missing.
	 */
	static int exists(String path) throws IOException {
		return File.exists(path);
	}

	static void delete(String path) throws IOException {
		File.delete(path);
	}

	static void rename(String oldPath, String newPath) throws IOException {
		File.rename(oldPath, newPath);
	}

	/**
	 * The Siemens file API has no call that makes a folder, so this fails like a refused one.
	 */
	static void makeDirectory(String path) throws IOException {
		throw new IOException("no folder call in the Siemens file API");
	}
}
