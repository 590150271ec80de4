/*
 * Declares a tree node with a value, a parent link and children.
 */
package ru.talvalor.data.tree;

public interface ITreeNode {

	public int size();

	public Object value();

	public void setValue(Object o);

	public ITreeNode parent();

	public void setParent(ITreeNode parent);

	public void addChild(ITreeNode child);

}
