/*
 * Exposes a tree's root node; only subclasses or this package can assign it.
 */
package ru.talvalor.data.tree;

public class Tree {

	protected ITreeNode root;

	public ITreeNode root() {
		return root;
	}

}
