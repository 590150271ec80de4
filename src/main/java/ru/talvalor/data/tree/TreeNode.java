/*
 * Stores a node's value, its parent and a child list created on the first addChild. Adding a child
 * also points that child's parent back at this node, so the links go both ways.
 */
package ru.talvalor.data.tree;

import java.util.ArrayList;

public class TreeNode implements ITreeNode {

	protected ITreeNode parent;
	protected ArrayList<ITreeNode> children;
	protected Object value;

	public void addChild(ITreeNode node) {
		if (children == null) children = new ArrayList<ITreeNode>();
		children.add(node);
		node.setParent(this);
	}

	public ITreeNode parent() {
		return parent;
	}

	public void setParent(ITreeNode node) {
		parent = node;
	}

	public int size() {
		// Returns zero until the first child is added.
		return children != null ? children.size() : 0;
	}

	public Object value() {
		return value;
	}

	public void setValue(Object newValue) {
		value = newValue;
	}

}
