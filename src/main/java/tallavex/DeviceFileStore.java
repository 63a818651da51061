package tallavex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * FileFacade's layer over the JSR-75 FileConnection API (apiType 2). Paths are given without the
 * "file:///" prefix. One file is open under the plain names and a second one under the Secondary
 * names; each keeps its own position. FileConnection has no seek, so seek closes the open stream
 * and the next read or write opens a new one at the position. Opening does not create or shorten
 * a file: the first write creates it, and writers delete an old file first.
 */
public class DeviceFileStore {
	// Slot 0: the file of open/read/write/seek/size/close, slot 1: the Secondary one.
	static FileConnection[] files = new FileConnection[2];
	/**
	 * Per slot, at most one of the input and output streams is open: reading closes the output and
	 * writing closes the input.
	 */
	static InputStream[] inputs = new InputStream[2];
	static OutputStream[] outputs = new OutputStream[2];
	/**
	 * Byte offset of the next read or write in each slot, kept across stream reopens.
	 */
	static int[] positions = new int[2];

	static FileConnection connect(String path) throws IOException {
		// A path that already starts at "/" needs only two more slashes.
		if (path.startsWith("/")) {
			return (FileConnection) Connector.open("file://" + path);
		}
		return (FileConnection) Connector.open("file:///" + path);
	}

	static void closeStreams(int slot) throws IOException {
		if (inputs[slot] != null) {
			inputs[slot].close();
			inputs[slot] = null;
		}
		if (outputs[slot] != null) {
			outputs[slot].close();
			outputs[slot] = null;
		}
	}

	static void openSlot(int slot, String path) throws IOException {
		// Closing first releases the connection and streams the slot held before.
		closeSlot(slot);
		files[slot] = connect(path);
		positions[slot] = 0;
	}

	static void closeSlot(int slot) throws IOException {
		try {
			// The finally closes the connection even when closing a stream throws.
			closeStreams(slot);
		} finally {
			if (files[slot] != null) {
				files[slot].close();
				files[slot] = null;
			}
		}
	}

	/**
	 * Reads until length bytes are read or the file ends; returns the count, or -1 at the end.
	 */
	static int readSlot(int slot, byte[] bytes, int offset, int length) throws IOException {
		if (outputs[slot] != null) {
			// Closing the output before reading makes the new input stream start over at
			// positions[slot].
			closeStreams(slot);
		}
		if (inputs[slot] == null) {
			inputs[slot] = files[slot].openInputStream();
			long skipped = 0;
			// skip may move fewer bytes than asked, so it loops. A step of 0 stops it, and a
			// position past the end then makes the read below return -1.
			while (skipped < positions[slot]) {
				long step = inputs[slot].skip(positions[slot] - skipped);
				if (step <= 0) {
					break;
				}
				skipped += step;
			}
		}
		int total = 0;
		while (total < length) {
			int count = inputs[slot].read(bytes, offset + total, length - total);
			if (count < 0) {
				break;
			}
			total += count;
		}
		positions[slot] += total;
		// A request for 0 bytes returns 0, not -1.
		if (total == 0 && length > 0) {
			return -1;
		}
		return total;
	}

	static void writeSlot(int slot, byte[] bytes, int offset, int length) throws IOException {
		if (inputs[slot] != null) {
			closeStreams(slot);
		}
		if (outputs[slot] == null) {
			if (!files[slot].exists()) {
				files[slot].create();
			}
			// The stream starts at the kept position, so after a seek the write overwrites from
			// there.
			outputs[slot] = files[slot].openOutputStream(positions[slot]);
		}
		outputs[slot].write(bytes, offset, length);
		positions[slot] += length;
	}

	static void seekSlot(int slot, int position) throws IOException {
		closeStreams(slot);
		positions[slot] = position;
	}

	static int sizeSlot(int slot) throws IOException {
		if (outputs[slot] != null) {
			// Flushes buffered bytes so that the reported size includes them.
			outputs[slot].flush();
		}
		return (int) files[slot].fileSize();
	}

	static void open(String path) throws IOException {
		openSlot(0, path);
	}

	static void close() throws IOException {
		closeSlot(0);
	}

	static int read(byte[] bytes, int offset, int length) throws IOException {
		return readSlot(0, bytes, offset, length);
	}

	static void write(byte[] bytes, int offset, int length) throws IOException {
		writeSlot(0, bytes, offset, length);
	}

	static void seek(int position) throws IOException {
		seekSlot(0, position);
	}

	static int size() throws IOException {
		return sizeSlot(0);
	}

	static void openSecondary(String path) throws IOException {
		openSlot(1, path);
	}

	static void closeSecondary() throws IOException {
		closeSlot(1);
	}

	static int readSecondary(byte[] bytes, int offset, int length) throws IOException {
		return readSlot(1, bytes, offset, length);
	}

	static void writeSecondary(byte[] bytes, int offset, int length) throws IOException {
		writeSlot(1, bytes, offset, length);
	}

	static void seekSecondary(int position) throws IOException {
		seekSlot(1, position);
	}

	static int sizeSecondary() throws IOException {
		return sizeSlot(1);
	}

	/**
	 * Names in the folder; folder names end with "/". Throws when the folder cannot be listed.
	 */
	static String[] listDirectory(String path) throws IOException {
		// FileConnection needs the trailing "/" to address a folder.
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		FileConnection folder = connect(path);
		try {
			return toArray(folder.list());
		} finally {
			folder.close();
		}
	}

	static String[] listRoots() throws IOException {
		return toArray(FileSystemRegistry.listRoots());
	}

	/**
	 * An empty enumeration gives an empty array.
	 */
	static String[] toArray(Enumeration names) {
		Vector list = new Vector();
		while (names.hasMoreElements()) {
			list.addElement(names.nextElement());
		}
		String[] result = new String[list.size()];
		list.copyInto(result);
		return result;
	}

	static boolean isDirectory(String path) throws IOException {
		FileConnection file = connect(path);
		try {
			return file.isDirectory();
		} finally {
			file.close();
		}
	}

	/**
	 * -1 when nothing is there, 0 for a folder, otherwise the file size.
	 */
	static int exists(String path) throws IOException {
		FileConnection file = connect(path);
		try {
			if (!file.exists()) {
				return -1;
			}
			if (file.isDirectory()) {
				return 0;
			}
			// An empty file also gives 0, the same as a folder.
			return (int) file.fileSize();
		} finally {
			file.close();
		}
	}

	static void deleteFile(String path) throws IOException {
		FileConnection file = connect(path);
		try {
			file.delete();
		} finally {
			file.close();
		}
	}

	/**
	 * FileConnection renames within the folder and takes only the new name, so the folder part of
	 * newPath is dropped.
	 */
	static void rename(String oldPath, String newPath) throws IOException {
		if (newPath.endsWith("/")) {
			// Trimming the trailing "/" keeps the folder's own name. For example, "a/b/c/" renames
			// to "c".
			newPath = newPath.substring(0, newPath.length() - 1);
		}
		FileConnection file = connect(oldPath);
		try {
			file.rename(newPath.substring(newPath.lastIndexOf('/') + 1));
		} finally {
			file.close();
		}
	}

	static void makeDirectory(String path) throws IOException {
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		FileConnection folder = connect(path);
		try {
			folder.mkdir();
		} finally {
			folder.close();
		}
	}
}
