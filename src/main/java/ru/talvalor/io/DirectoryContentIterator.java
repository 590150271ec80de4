/*
 * Lists the regular files under a folder once, at construction, then hands out each file's whole
 * contents as UTF-8 text in listing order. The instance itself, as a File, is the root of the
 * walk, and lastFile keeps the file behind the latest next call.
 */
package ru.talvalor.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class DirectoryContentIterator extends File implements Iterator<String> {

	private static final long serialVersionUID = 4687970101578803766L;

	protected File[] files;

	protected int nextIndex = 0;

	protected boolean recursive = false;

	protected File lastFile;

	public DirectoryContentIterator(String pathname, boolean recursive) {
		super(pathname);
		this.recursive = recursive;

		cacheFilesList();
	}

	protected void cacheFilesList() {
		ArrayList<File> order = new ArrayList<File>();
		order.add(this);

		ArrayList<File> list = new ArrayList<File>();

		// order grows while it is walked, which gives a breadth-first pass. Subfolders are
		// appended and visited after the current level, and only when recursive is set.
		for (int i=0; i<order.size(); i++) {
			File d = order.get(i);
			File[] files = d.listFiles();

			// listFiles returns null for something that is not a readable directory, which is
			// skipped.
			if (files == null) continue;
			for (File f : files) {
				if (f.isDirectory()) {
					if (recursive) order.add(f);
				} else {
					list.add(f);
				}
			}
		}

		files = new File[list.size()];
		list.toArray(files);

		System.out.println("size: "+list.size());
	}

	public boolean hasNext() {
		return nextIndex < files.length;
	}

	public String next() {
		try {
			int index = nextIndex++;
			if (files[index].isDirectory()) return null;

			lastFile = files[index];
			return new String(FileUtils.fileGetBytes(lastFile), "UTF-8");

		} catch (Exception e) {
			// A failed read is printed and next returns null, while lastFile already names the
			// file that failed.
			e.printStackTrace();
		}
		return null;
	}

	public File lastFile() {
		return lastFile;
	}

	public int size() {
		return files.length;
	}

	public void remove() {
	}
}
