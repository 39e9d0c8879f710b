package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The disk layer of ImageCache: one file per key in a folder, and a journal of the writes, reads
 * and removals, so that the least recently used files go first when the folder grows past its
 * size. FlushTask trims the folder and rewrites the journal in the background.
 */
class FlushableStore {

	private static final ExecutorService cleanup = Executors.newSingleThreadExecutor();

	private final File directory;
	private final File journal;
	private final long maxSize;
	// key -> file length, in access order
	private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);
	private long size;

	// the journal writer; null once the store is closed
	Writer output;
	// journal lines written since the last rebuild
	int opCount;

	FlushableStore(File directory, long maxSize) throws IOException {
		this.directory = directory;
		this.maxSize = maxSize;
		this.journal = new File(directory, "journal");
		directory.mkdirs();
		readJournal();
		output = new BufferedWriter(new FileWriter(journal, true));
	}

	private void readJournal() throws IOException {
		if (!journal.exists())
			return;
		BufferedReader in = new BufferedReader(new FileReader(journal));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.split(" ");
				if (parts.length != 2)
					continue;
				Long old;
				if (parts[0].equals("REMOVE")) {
					old = entries.remove(parts[1]);
				} else {
					File file = new File(directory, parts[1]);
					old = file.exists() ? entries.put(parts[1], file.length()) : null;
					if (file.exists())
						size += file.length();
				}
				if (old != null)
					size -= old;
				opCount++;
			}
		} finally {
			in.close();
		}
	}

	private void record(String line) throws IOException {
		output.write(line + "\n");
		opCount++;
	}

	synchronized byte[] get(String key) throws IOException {
		if (output == null || entries.get(key) == null)
			return null;
		File file = new File(directory, key);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0)
					return null;
				read += n;
			}
		} finally {
			in.close();
		}
		record("READ " + key);
		return data;
	}

	synchronized void put(String key, byte[] data) throws IOException {
		if (output == null)
			return;
		FileOutputStream out = new FileOutputStream(new File(directory, key));
		try {
			out.write(data);
		} finally {
			out.close();
		}
		Long old = entries.put(key, (long) data.length);
		size += data.length - (old != null ? old : 0L);
		record("PUT " + key);
		if (size > maxSize || needsRebuild())
			cleanup.submit(new FlushTask(this));
	}

	// drops the least recently used files until the store fits its size; the caller holds the lock
	void trim() throws IOException {
		while (size > maxSize && !entries.isEmpty()) {
			String eldest = entries.keySet().iterator().next();
			size -= entries.remove(eldest);
			new File(directory, eldest).delete();
			record("REMOVE " + eldest);
		}
	}

	boolean needsRebuild() {
		return opCount >= 2000 && opCount >= entries.size();
	}

	// rewrites the journal with one line per file kept; the caller holds the lock
	void rebuild() throws IOException {
		output.close();
		File tmp = new File(directory, "journal.tmp");
		Writer writer = new BufferedWriter(new FileWriter(tmp));
		try {
			for (String key : entries.keySet())
				writer.write("PUT " + key + "\n");
		} finally {
			writer.close();
		}
		tmp.renameTo(journal);
		output = new BufferedWriter(new FileWriter(journal, true));
	}

	synchronized void flush() throws IOException {
		if (output != null)
			output.flush();
	}

	synchronized void close() throws IOException {
		if (output != null) {
			output.close();
			output = null;
		}
	}

	synchronized void clear() throws IOException {
		close();
		File[] files = directory.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
		entries.clear();
		size = 0;
		opCount = 0;
		output = new BufferedWriter(new FileWriter(journal, true));
	}
}
