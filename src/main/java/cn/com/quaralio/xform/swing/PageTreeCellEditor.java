/*
 * Tree cell editor for the page tree that decides on its own whether a cell may be edited, instead
 * of using the default click timing. A mouse event allows editing only on a double click and uses
 * the node nearest the click; any other event, or none, uses the selected node.
 */
package cn.com.quaralio.xform.swing;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

/**
* 树结点编辑器，重写isCellEditable方法：鼠标事件仅在双击时触发编辑
*/
class PageTreeCellEditor extends DefaultTreeCellEditor {

	final MultiPage owner;

	private final static String groupType = MultiPage.unmask("", 66, new int[] { 92, 64, 4, 52, 120, 86, 10 });

	public PageTreeCellEditor(MultiPage multiPage, JTree tree,
			DefaultTreeCellRenderer renderer) {
		super(tree, renderer);
		this.owner = multiPage;
	}

	public PageTreeCellEditor(MultiPage multiPage, JTree tree,
			DefaultTreeCellRenderer renderer, TreeCellEditor editor) {
		super(tree, renderer, editor);
		this.owner = multiPage;
	}

	/**
	 * 仅当结点类型包含groupType时允许编辑
	 */
	public boolean isCellEditable(EventObject event) {
		// pnode stays null for single clicks, which makes the method return false.
		PageNode pnode = null;
		//MouseEvent是鼠标事件
		if (event instanceof MouseEvent) {
			//双击时取鼠标位置最近的结点
			if (((MouseEvent) event).getClickCount() == 2) {
				Object node = tree
						.getClosestPathForLocation(
								((MouseEvent) event).getX(),
								((MouseEvent) event).getY())
						.getLastPathComponent();
				pnode = (PageNode) ((DefaultMutableTreeNode) node)
						.getUserObject();
			}
		} else {
			// Editing started in code, as by startEditingAtPath from the add menu, has no mouse
			// event, so the selection decides; a node that is not a DefaultMutableTreeNode leaves
			// pnode null.
			Object node = tree
					.getSelectionPath().getLastPathComponent();
			if (node instanceof DefaultMutableTreeNode) {
				pnode = (PageNode) ((DefaultMutableTreeNode) node).getUserObject();
			}
		}
		if (pnode != null && pnode.type.indexOf(groupType) != -1) {
			return true;
		} else
			return false;
	}
}
