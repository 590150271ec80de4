/*
 * Iterable view of a folder's files. Each iterator call builds a fresh DirectoryContentIterator,
 * which lists the folder again and reads each file as UTF-8 text.
 */
package ru.talvalor.io;

import java.util.Iterator;

public class DirectoryContent implements Iterable<String> {

	protected String target;

	protected boolean recursive = false;

	public DirectoryContent(String pathname) {
		this(pathname, false);
	}

	public DirectoryContent(String pathname, boolean recursive) {
		target = pathname;
		this.recursive = recursive;
	}

	@Override
	public Iterator<String> iterator() {
		return new DirectoryContentIterator(target, recursive);
	}
}
