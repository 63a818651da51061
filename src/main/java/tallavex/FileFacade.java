/*
 * Thin dispatcher over two device file APIs: detectFileApi probes which class exists and records
 * it in apiType, and every other method forwards to DeviceFile or DeviceFileStore accordingly.
 * detectFileApi must run first; until it does, apiType is 0 and each call does nothing, returning
 * 0, null, false or -1 (the open methods still return 5). The plain methods and the Secondary
 * methods forward to separate backend calls. The int handle arguments are never looked at, so the
 * method family alone decides which backend call is made.
 */
package tallavex;

import java.io.IOException;

public class FileFacade {
	// 0: no file API, 1: Siemens file API, 2: FileConnection API
	static int apiType;
	/**
	 * Set with the detected API: "0:" unless only the Siemens class is found, then "a:".
	 */
	static String rootPrefix;

	static void detectFileApi() {
		apiType = 0;
		rootPrefix = "0:";
		try {
			// FileConnection is checked first, so it wins when both exist; the Siemens probe runs
			// only if it is missing.
			Class.forName("javax.microedition.io.file.FileConnection");
			apiType = 2;
		} catch (ClassNotFoundException ignored) {
		}
		if (apiType == 0) {
			try {
				Class.forName("com.siemens.mp.io.File");
				apiType = 1;
				rootPrefix = "a:";
			} catch (ClassNotFoundException ignored) {
			}
		}
	}

	/**
	 * Returns the constant 5 in every case, not a value from the backend; backend exceptions
	 * propagate.
	 */
	static int open(String filePath) throws IOException {
		if (apiType == 1) {
			DeviceFile.open(filePath);
		}
		if (apiType == 2) {
			DeviceFileStore.open(filePath);
		}
		return 5;
	}

	static void closeFile(int fileHandle) throws IOException {
		if (apiType == 1) {
			DeviceFile.close();
		}
		if (apiType == 2) {
			DeviceFileStore.close();
		}
	}

	static int readBlock(int fileHandle, byte[] bytes, int offset, int length)
			throws IOException {
		int bytesRead = 0;
		if (apiType == 1) {
			bytesRead = DeviceFile.read(bytes, offset, length);
		}
		if (apiType == 2) {
			bytesRead = DeviceFileStore.read(bytes, offset, length);
		}
		return bytesRead;
	}

	static void writeBlock(int fileHandle, byte[] bytes, int offset, int length)
			throws IOException {
		if (apiType == 1) {
			DeviceFile.write(bytes, offset, length);
		}
		if (apiType == 2) {
			DeviceFileStore.write(bytes, offset, length);
		}
	}

	static void seek(int fileHandle, int value) throws IOException {
		if (apiType == 1) {
			DeviceFile.seek(value);
		}
		if (apiType == 2) {
			DeviceFileStore.seek(value);
		}
	}

	static int size(int fileHandle) throws IOException {
		int value = 0;
		if (apiType == 1) {
			value = DeviceFile.length();
		}
		if (apiType == 2) {
			value = DeviceFileStore.size();
		}
		return value;
	}

	static int openSecondary(String filePath) throws IOException {
		if (apiType == 1) {
			DeviceFile.openSecondary(filePath);
		}
		if (apiType == 2) {
			DeviceFileStore.openSecondary(filePath);
		}
		return 5;
	}

	static void closeSecondary(int fileHandle) throws IOException {
		if (apiType == 1) {
			DeviceFile.closeSecondary();
		}
		if (apiType == 2) {
			DeviceFileStore.closeSecondary();
		}
	}

	static int readSecondary(int fileHandle, byte[] bytes, int offset, int length)
			throws IOException {
		int bytesRead = 0;
		if (apiType == 1) {
			bytesRead = DeviceFile.readSecondary(bytes, offset, length);
		}
		if (apiType == 2) {
			bytesRead = DeviceFileStore.readSecondary(bytes, offset, length);
		}
		return bytesRead;
	}

	static void writeSecondary(int fileHandle, byte[] bytes, int offset, int length)
			throws IOException {
		if (apiType == 1) {
			DeviceFile.writeSecondary(bytes, offset, length);
		}
		if (apiType == 2) {
			DeviceFileStore.writeSecondary(bytes, offset, length);
		}
	}

	static void seekSecondary(int fileHandle, int value) throws IOException {
		if (apiType == 1) {
			DeviceFile.seekSecondary(value);
		}
		if (apiType == 2) {
			DeviceFileStore.seekSecondary(value);
		}
	}

	static int sizeSecondary(int fileHandle) throws IOException {
		int value = 0;
		if (apiType == 1) {
			value = DeviceFile.lengthSecondary();
		}
		if (apiType == 2) {
			value = DeviceFileStore.sizeSecondary();
		}
		return value;
	}

	static String[] listDirectory(String path) throws IOException {
		String[] result = null;
		if (apiType == 1) {
			result = DeviceFile.list(path);
		}
		if (apiType == 2) {
			result = DeviceFileStore.listDirectory(path);
		}
		return result;
	}

	/**
	 * Only the FileConnection path can list roots; otherwise the result is null.
	 */
	static String[] listRoots() throws IOException {
		String[] result = null;
		if (apiType == 2) {
			result = DeviceFileStore.listRoots();
		}
		return result;
	}

	static boolean isDirectory(String path) throws IOException {
		boolean result = false;
		if (apiType == 1) {
			result = DeviceFile.isDirectory(path);
		}
		if (apiType == 2) {
			result = DeviceFileStore.isDirectory(path);
		}
		return result;
	}

	/**
	 * The result is whatever the backend's exists returns, or -1 when there is no API.
	 */
	static int fileLength(String path) throws IOException {
		int result = -1;
		if (apiType == 1) {
			result = DeviceFile.exists(path);
		}
		if (apiType == 2) {
			result = DeviceFileStore.exists(path);
		}
		return result;
	}

	static void deleteFile(String path) throws IOException {
		if (apiType == 1) {
			DeviceFile.delete(path);
		}
		if (apiType == 2) {
			DeviceFileStore.deleteFile(path);
		}
	}

	static void renameFile(String oldPath, String newName) throws IOException {
		if (apiType == 1) {
			DeviceFile.rename(oldPath, newName);
		}
		if (apiType == 2) {
			DeviceFileStore.rename(oldPath, newName);
		}
	}

	static void makeDirectory(String path) throws IOException {
		if (apiType == 1) {
			DeviceFile.makeDirectory(path);
		}
		if (apiType == 2) {
			DeviceFileStore.makeDirectory(path);
		}
	}
}
