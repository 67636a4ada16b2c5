/*
 * Reads a packed resource file that bundles several named sub-files behind a header and an entry
 * table, and serves byte ranges of those sub-files by 1-based id. open loads and validates the
 * header and table and keeps the file open; findFileId maps a name to an id, readFile seeks within
 * that entry, and close releases the handle. The layout is a 16-byte header of little-endian ints
 * (skipped field, entry count, version, data size), then a 60-byte name and a 4-byte size for each
 * entry, then the data.
 */
package com.iflytek.yd.speech.aitalk.impl;

import com.iflytek.yd.log.Logger;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class AitalkResource {
	private String filePath;
	private byte[] buffer;
	private int resVersion;
	private RandomAccessFile file;
	private ArrayList<FileEntry> entries;

	private class FileEntry {
		public String name;
		public int size;
		public int offset;
	}

	public int open(String file, int resVersion) {
		// A null path is replaced by a placeholder name, so RandomAccessFile always receives a
		// non-null path.
		filePath = file == null ? "xxxx not set" : file;
		this.resVersion = resVersion;
		buffer = new byte[1024];

		// Every load failure, including a size or version mismatch, returns 800016; 0 means the
		// table is loaded and the file stays open for readFile.
		try {
			load();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 800016;
		} catch (VersionException e) {
			e.printStackTrace();
			return 800016;
		} catch (SizeException e) {
			e.printStackTrace();
			return 800016;
		} catch (IOException e) {
			e.printStackTrace();
			return 800016;
		}

		return 0;
	}

	public void close() {
		if (null != file) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			file = null;
		}
	}

	/**
	 * Ids are 1-based so that 0 can mean not found or nothing loaded; the first entry is id 1.
	 */
	public int findFileId(String name) {
		int id = 0;

		if (null == entries || null == name) {
			Logger.error("AitalkRes", "openFile NULL RES");
		} else {
			for (int i = 0; i < entries.size(); i++) {
				if (name.equals(entries.get(i).name)) {
					id = i + 1;
					break;
				}
			}
		}

		return id;
	}

	public byte[] readFile(int id, int offset, int len) throws IOException {
		byte[] buffer;
		// A 1024-byte request reuses the shared buffer from open, so its returned array is
		// overwritten by the next 1024-byte read and must be consumed first; other sizes get a
		// fresh array.
		if (len == 1024) {
			buffer = this.buffer;
		} else {
			buffer = new byte[len];
		}

		if (null == file) {
			Logger.error("AitalkRes", "readFile ERROR RES");
			throw new FileNotFoundException();
		} else {
			// offset is relative to the entry: reading an entry that starts at 144 from offset 10
			// seeks to 154.
			offset += entries.get(id - 1).offset;
			file.seek(offset);
			file.read(buffer);
			return buffer;
		}
	}

	private void load() throws IOException {

		int count, len, length_sum;
		FileEntry item;
		byte[] buffer;

		close();

		entries = new ArrayList<FileEntry>();
		file = new RandomAccessFile(filePath, "r");
		len = (int) file.length();
		// the first header field is skipped, the second one is the entry count
		count = readInt(file);
		count = readInt(file);

		int ver = readInt(file);
		int data_size = readInt(file);
		// The file must be exactly header plus table plus data plus 32 more bytes: with 2 entries
		// and data_size 100, that is 2*64+100+16+32 = 276 bytes.
		length_sum = count * 64 + data_size + 16 + 32;
		if (len != length_sum) {
			Logger.error("AitalkRes", "error size " + len + " sum " + length_sum);
			file.close();
			file = null;
			throw new SizeException();
		}

		Logger.debug("AitalkRes", "R_VER=" + resVersion + " VER=" + ver
				+ " file_len " + len + " data_size " + data_size);

		// check version
		if (ver != resVersion) {
			file.close();
			file = null;
			throw (new VersionException());
		}

		// Data starts right after the 16-byte header and the table, and each entry's offset is the
		// previous offset plus that entry's size, so with 2 entries the first starts at 144.
		length_sum = count * 64 + 16;

		for (int i = 0; i < count; i++) {
			item = new FileEntry();
			buffer = new byte[60];
			file.read(buffer);
			item.size = readInt(file);
			// trim also strips NUL padding, since it removes every char up to and including a
			// space.
			item.name = new String(buffer).trim();
			item.offset = length_sum;
			length_sum += item.size;

			entries.add(item);
		}

	}

	// reads a little-endian 32-bit integer
	private final static int readInt(RandomAccessFile in) throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		// read returns -1 at end of file, so a negative OR means fewer than four bytes were left.
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
	}

	/**
	 * These separate types only mark size and version failures; open maps both to the same 800016.
	 */
	public class VersionException extends IOException {

		private static final long serialVersionUID = 1512395335636986524L;

	};

	public class SizeException extends IOException {

		private static final long serialVersionUID = -6642815741873494992L;

	};
}
