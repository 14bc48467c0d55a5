/*
 * Shows a split pane with a tree of pages and groups on the left and the selected page's form on
 * the right. getTreeModel builds the tree from database queries, and makeGroup recurses through
 * nested groups and data groups. render must then be called to install the model, the toolbar,
 * selection handling and, when any data group was found, the editing popup. Selecting a page node
 * saves the current page, copies node attributes into the shared params map and loads a new Page
 * from the node's JSON layout. Saved values feed setDataGroupNodeText, and name edits are written
 * back through the tree model.
 */
package cn.com.quaralio.xform.swing;

import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.StringUtils;
import cn.com.quaralio.xform.Explorer;
import cn.com.quaralio.xform.ExplorerDao;
import cn.com.quaralio.xform.XAction;
import cn.com.quaralio.xform.bean.XPage;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MultiPage extends JSplitPane {
	/**
	 * Id list given to the constructor; getTreeModel splits it and uses each id's position as the
	 * sort order of the top-level nodes.
	 */
	private final String pageIDs;

	public String opener;

	/**
	 * Shared map handed to every Page created on selection; selection writes two node attributes
	 * into it and makeGroup reads the group id from it, so every change is seen by all pages.
	 */
	public Map<String, Object> params;

	/**
	 * Page shown on the right; it is saved before being replaced on selection and by the toolbar
	 * button, and stays null until a page node is first selected.
	 */
	public Page currentPage;

	private final JTree pageTree;
	private JPopupMenu popup;
	/**
	 * Set by makeGroup when it meets a data group while getTreeModel runs; render reads it
	 * afterwards to decide whether to enable editing and the popup.
	 */
	private boolean hasDataGroup;

	private JScrollPane pagePane;
	private JToolBar toolBar;
	/**
	 * True while the right-hand components are hidden because a non-page node is selected, so they
	 * are made visible again only once.
	 */
	private boolean rightHidden = false;
	private JMenuItem addMenu;
	private JMenuItem delMenu;
	/**
	 * One [TABLE, KEY] pair per data group built, both upper-cased; setDataGroupNodeText uses them
	 * to match saved results to nodes. Pairs are only ever added.
	 */
	private List<String[]> dataGroupFields = new ArrayList<String[]>();

	/**
	 * Constant tables built once at class load by unpack; the code refers to entries only by
	 * index.
	 */
	private static final String[] strings = unpack(35, new int[] { 32, 85, 56, 60, 94, 87, 100 }, "", 9, 87, "", 6, 55);
	private static final String[] selectionStrings = unpack(7, new int[] { 109, 69, 20, 74, 97, 7, 43 }, "", 4, 123, "", 4, 102);
	private static final String[] addMenuStrings = unpack(12, new int[] { 8, 117, 85, 25, 118, 60, 125 }, "", 15, 38, "", 17, 42);
	private static final String[] deleteStrings = unpack(4, new int[] { 102, 87, 92, 45, 127, 101, 110 }, "", 12, 108, "", 15, 27);
	private static final String[] rendererStrings = unpack(2, new int[] { 93, 56, 75, 123, 96, 86, 69 }, "", 9, 96, null, 0, 0);
	private static final String[] modelStrings = unpack(5, new int[] { 76, 82, 20, 24, 8, 35, 66 }, "", 19, 30, "", 9, 33);

	// 依次解开一个或两个分段字符串块，每段长度由其前一个字符给出（首段长度除外）
	private static String[] unpack(int count, int[] mask, String firstBlob, int firstLength, int firstKey, String secondBlob,
			int secondLength, int secondKey) {
		// The second blob, when present, continues filling the array at the offset where the first
		// one stopped, so count must cover the segments of both or the write throws
		// ArrayIndexOutOfBoundsException.
		String[] result = new String[count];
		int offset = unpackInto(result, 0, firstBlob, firstLength, firstKey, mask);
		if (secondBlob != null) {
			unpackInto(result, offset, secondBlob, secondLength, secondKey, mask);
		}
		return result;
	}

	/**
	 * Fills target from offset on and returns the next free index. The first segment is
	 * firstLength chars long; after each segment, the char value at pos gives the next length,
	 * e.g. a length char of 5 means the following 5 chars form the next entry. The loop ends once
	 * pos reaches the end of the blob.
	 */
	private static int unpackInto(String[] target, int offset, String blob, int firstLength, int key, int[] mask) {
		int pos = 0;
		int len = firstLength;
		while (true) {
			target[offset++] = unmask(blob.substring(pos, pos + len), key, mask);
			pos += len;
			if (pos >= blob.length()) {
				return offset;
			}
			len = blob.charAt(pos);
			pos++;
		}
	}

	// 按位异或还原字符串
	static String unmask(String masked, int key, int[] mask) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Each char is XORed with key ^ mask[i % 7], so the mask repeats every seven chars;
			// e.g. index 9 uses mask[2]. XOR undoes itself, so applying the same call twice gives
			// back the input.
			chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
		}
		return new String(chars).intern();
	}

	public MultiPage(String pageIDs, Map<String, Object> params, String opener) {
		// The tree and panel are created inline so super can receive them; pageTree is then taken
		// back from getLeftComponent.
		super(JSplitPane.HORIZONTAL_SPLIT, new JTree(), new JPanel(new BorderLayout()));

		this.params = params;
		this.pageIDs = pageIDs;
		this.opener = opener;
		this.getLeftComponent().setMinimumSize(new Dimension(100, 50));
		this.getRightComponent().setMinimumSize(new Dimension(100, 30));
		this.setDividerLocation(200);
		this.setDividerSize(5);
		this.setOneTouchExpandable(true);
		this.setContinuousLayout(false);
		this.pageTree = (JTree) this.getLeftComponent();
	}

	public void render() {
		// The model must be built first: building it sets hasDataGroup, which is tested further
		// down.
		TreeModel treeModel = getTreeModel(pageIDs, this.params);
		pageTree.setModel(treeModel);
		pageTree.setPreferredSize(new Dimension(200, 300));
		pageTree.setRootVisible(true);
		pageTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		JPanel rightComponent = (JPanel) this.getRightComponent();
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		JButton button = new JButton(strings[16], UIManager.getIcon(strings[12]));
		button.setSize(60, 30);
		button.setPreferredSize(new Dimension(80, 32));
		// Saves the current page with flag false, unlike the true used when the selection changes,
		// then refreshes data-group labels from the saved values.
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (currentPage != null) {
					Map<String, Map<String, Object>> saved = XAction.savePage(currentPage, false);
					setDataGroupNodeText(saved);
				}
			}
		});
		toolBar.add(button);
		rightComponent.add(toolBar, strings[8]);

		pagePane = new JScrollPane();
		pagePane.setViewportBorder(null);
		pagePane.setBorder(null);
		pagePane.getVerticalScrollBar().setUnitIncrement(20);
		rightComponent.add(pagePane, strings[33]);

		pageTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				Object selected = e.getPath().getLastPathComponent();
				// A String path component carries no PageNode, so the event is ignored.
				if (selected instanceof String)
					return;

				PageNode pn = (PageNode) ((DefaultMutableTreeNode) selected).getUserObject();

				// The popup offers add on nodes whose type equals selectionStrings[3] and delete
				// on types containing selectionStrings[6]; other nodes get no popup. popup stays
				// null unless render found a data group.
				if (popup != null && selectionStrings[3].equals(pn.type)) {
					addMenu.setVisible(true);
					delMenu.setVisible(false);
					pageTree.setComponentPopupMenu(popup);
				} else if (popup != null && pn.type.indexOf(selectionStrings[6]) != -1) {
					addMenu.setVisible(false);
					delMenu.setVisible(true);
					pageTree.setComponentPopupMenu(popup);
				} else {
					pageTree.setComponentPopupMenu(null);
				}

				// Types without selectionStrings[4] are not pages: the right-hand components are
				// hidden instead of loading a form.
				if (pn.type.indexOf(selectionStrings[4]) == -1) {
					for (Component component : rightComponent.getComponents()) {
						component.setVisible(false);
					}
					rightHidden = true;
				} else {
					if (rightHidden) {
						for (Component component : rightComponent.getComponents()) {
							component.setVisible(true);
						}
						rightHidden = false;
					}

					// Saving before currentPage is replaced keeps the old page's edits; the
					// returned values update node labels.
					if (currentPage != null) {
						Map<String, Map<String, Object>> saved = XAction.savePage(currentPage, true);
						setDataGroupNodeText(saved);
					}

					// Written into the shared params map so the new page and its data load see the
					// selected node's values.
					params.put(selectionStrings[0], pn.attributes.get(selectionStrings[0]));
					params.put(selectionStrings[1], pn.attributes.get(selectionStrings[1]));

					Page page = new Page();
					page.setName(pn.name);
					page.params = params;
					page.opener = opener;
					page.setLayout(null);
					currentPage = page;

					pagePane.getViewport().setView(page);

					try {
						XPage xpage = new XPage();
						xpage.setPage(page);
						String domCode = (String) pn.attributes.get(selectionStrings[2]);
						// The node attribute holds the page layout as JSON, read into a map for
						// XPage; a parse failure throws IOException, which is logged while the
						// blank Page stays in view.
						xpage.load(new ObjectMapper().readValue(domCode, new TypeReference<Map<String, Object>>() {
						}));
						xpage.render();
						xpage.loadData(params);
						// maxWidth and maxHeight are read only after render and loadData; the
						// preferred size is what the scroll pane uses for its scrollbars, since
						// the page has a null layout.
						page.setPreferredSize(new Dimension(page.maxWidth, page.maxHeight));
						page.setBounds(0, 0, page.maxWidth, page.maxHeight);
					} catch (IOException ex) {
						Log.error(selectionStrings[5], ex);
					}
				}
			}
		});

		if (hasDataGroup) {
			pageTree.setEditable(true);
			// The custom editor limits editing to group nodes; committed edits go through the
			// model's valueForPathChanged.
			pageTree.setCellEditor(new PageTreeCellEditor(this, pageTree, new DefaultTreeCellRenderer()));
			popup = new JPopupMenu();
			addMenu = new JMenuItem(strings[11], new ImageIcon(Explorer.getInstance().getIconPath(strings[31])));
			addMenu.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					DefaultTreeModel model = (DefaultTreeModel) pageTree.getModel();
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) pageTree.getSelectionPath()
							.getLastPathComponent();
					PageNode userObject = (PageNode) parent.getUserObject();

					HashMap<String, Object> attr = new HashMap<>();
					attr.putAll(userObject.attributes);
					String pageID = StringUtils.makeUUID();
					// The new page's name is addMenuStrings[3] followed by the parent's name
					// attribute.
					String pageName = addMenuStrings[3] + userObject.attributes.get(addMenuStrings[11]);
					String datasource = (String) userObject.attributes.get(addMenuStrings[9]);
					String iname = (String) userObject.attributes.get(addMenuStrings[7]);
					Object groupID = params.get(addMenuStrings[5]);
					Object datagroupCode = userObject.attributes.get(addMenuStrings[6]);
					// The insert takes four parameters when the parent has a data-group code and
					// three otherwise; groupID comes from params, not from the node.
					if (datagroupCode != null) {
						String sql = addMenuStrings[1] + iname + addMenuStrings[4] + datasource + addMenuStrings[10];
						Explorer.getInstance().getDao().update(sql, new Object[] { groupID, pageID, datagroupCode, pageName });
					} else {
						String sql = addMenuStrings[1] + iname + addMenuStrings[8] + datasource + addMenuStrings[0];
						Explorer.getInstance().getDao().update(sql, new Object[] { groupID, pageID, pageName });
					}

					// Fresh attributes for the new node: a copy of the parent's, with the
					// generated id and name replacing the parent's own.
					attr = new HashMap<>();
					attr.putAll(userObject.attributes);
					attr.put(addMenuStrings[2], pageID);
					attr.put(addMenuStrings[11], pageName);
					// With b true, makeGroup skips its query and builds one node from attr,
					// returning it unattached so it can be added here.
					DefaultMutableTreeNode newNode = makeGroup(attr, parent, (String) datagroupCode, true);
					parent.add(newNode);

					model.nodeStructureChanged(parent);
					// The parent is expanded by row so the new child gets a visible row after the
					// structure change.
					int row = pageTree.getRowForPath(new TreePath(parent.getPath()));
					pageTree.expandRow(row);

					TreePath tp = new TreePath(newNode.getPath());
					row = pageTree.getRowForPath(tp);
					// getRowForPath gives -1 for a hidden node and row 0 is the root, so only a
					// visible non-root row is selected and opened for editing; PageTreeCellEditor
					// checks this selection, because editing started this way arrives without a
					// mouse event.
					if (row > 0) {
						pageTree.expandRow(row);
						pageTree.addSelectionRow(row);
						pageTree.startEditingAtPath(tp);
					}
				}
			});
			popup.add(addMenu);

			delMenu = new JMenuItem(strings[28], new ImageIcon(Explorer.getInstance().getIconPath(strings[18])));
			delMenu.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Any answer but YES leaves the tree and database untouched.
					int result = JOptionPane.showConfirmDialog(null, deleteStrings[3]);
					if (result == JOptionPane.YES_OPTION) {
						DefaultTreeModel model = (DefaultTreeModel) pageTree.getModel();
						DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) pageTree.getSelectionPath()
								.getLastPathComponent();
						PageNode userObject = (PageNode) selectedNode.getUserObject();
						// The node leaves the model before the delete runs; the statement's table
						// part comes from the node's attributes and its single parameter is the
						// node id.
						model.removeNodeFromParent(selectedNode);

						String groupName = (String) userObject.attributes.get(deleteStrings[1]);
						String sql = deleteStrings[0] + groupName + deleteStrings[2];
						Explorer.getInstance().getDao().update(sql, new Object[] { userObject.id });
					}
				}
			});
			popup.add(delMenu);
			pageTree.setComponentPopupMenu(popup);
			pageTree.setCellRenderer(new DefaultTreeCellRenderer() {

				public Icon groupIcon = new ImageIcon(Explorer.getInstance().getIconPath(rendererStrings[1]));

				@Override
				public Component getTreeCellRendererComponent(JTree tree, Object userObject, boolean sel, boolean expanded, boolean leaf, int row,
						boolean hasFocus) {
					Component rc = super.getTreeCellRendererComponent(tree, userObject, sel, expanded, leaf, row, hasFocus);
					// Each row value is a DefaultMutableTreeNode holding a PageNode; types
					// containing rendererStrings[0] get the group icon instead of the default one.
					PageNode pn = (PageNode) ((DefaultMutableTreeNode) userObject).getUserObject();
					if (pn.type.indexOf(rendererStrings[0]) != -1) {
						setIcon(groupIcon);
					}
					return rc;
				}
			});
		}

		TreePath pp = null;
		// getRowCount grows as rows expand, so the loop reaches and expands every node; e.g.
		// expanding the root at row 0 exposes its children as rows 1 to n, which are visited next.
		for (int i = 0; i < pageTree.getRowCount(); i++) {
			pageTree.expandRow(i);
			TreePath path = pageTree.getPathForRow(i);
			PageNode pn = (PageNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			// Only the first node of type strings[22] in row order is kept; selecting it fires the
			// selection listener, so a page loads on first display.
			if (strings[22].equals(pn.type) && pp == null) {
				pp = path;
			}
		}
		if (pp != null) {
			pageTree.setSelectionPath(pp);
		}
		this.setBackground(Color.white);
	}

	/**
	 * Takes the result of XAction.savePage, keyed by table; for each recorded [TABLE, KEY] pair
	 * whose table map contains KEY, the matching node is renamed to that key's new value.
	 */
	private void setDataGroupNodeText(Map<String, Map<String, Object>> saved) {
		for (String[] fields : dataGroupFields) {
			String table = fields[0];
			if (saved.get(table) != null) {
				Map<String, Object> map = saved.get(table);
				String key = fields[1];
				if (map.containsKey(key)) {
					DefaultTreeModel model = (DefaultTreeModel) pageTree.getModel();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.getRoot();
					// The row's strings[13] value identifies the node, since setNodeText compares
					// it with the node id.
					setNodeText(node, table, key, (String) map.get(strings[13]), map.get(key), model);
				}
			}
		}
	}

	/**
	 * Depth-first search for the first data-group node whose table and key attributes match
	 * case-insensitively and whose id equals text. It renames that node, fires
	 * nodeStructureChanged on it and returns true, which stops the loop in every ancestor call;
	 * false means nothing matched.
	 */
	private boolean setNodeText(DefaultMutableTreeNode node, String table, String key, String text, Object keyValue, DefaultTreeModel model) {
		boolean b = false;
		PageNode pn = (PageNode) node.getUserObject();
		if (pn.type.indexOf(strings[10]) != -1 && table.equalsIgnoreCase((String) pn.attributes.get(strings[27]))
				&& key.equalsIgnoreCase((String) pn.attributes.get(strings[4])) && pn.id.equals(text)) {
			pn.name = (String) keyValue;
			model.nodeStructureChanged(node);
			return true;
		}

		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			b = setNodeText((DefaultMutableTreeNode) node.getChildAt(i), table, key, text, keyValue, model);
			if (b)
				break;
		}
		return b;
	}

	private TreeModel getTreeModel(String pageIDs, Map<String, Object> params) {
		Map<String, Integer> ppMap = new HashMap<>();
		String[] pids = pageIDs.split("");
		// ppMap gives each id its 1-based position, e.g. the third id gets 3; insertByOrder sorts
		// top-level nodes by it.
		for (int i = 0; i < pids.length; ++i) {
			ppMap.put(pids[i], i + 1);
		}

		ExplorerDao dao = Explorer.getInstance().getDao();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new PageNode(this, strings[2], strings[25], strings[34], null));
		DefaultTreeModel treemodel = new DefaultTreeModel(root) {
			@Override
			public void valueForPathChanged(TreePath path, Object newValue) {
				DefaultMutableTreeNode aNode = (DefaultMutableTreeNode) path.getLastPathComponent();
				PageNode pn = (PageNode) aNode.getUserObject();
				pn.name = newValue.toString();
				String datasource = (String) (pn.attributes.get(modelStrings[4]));
				String groupID = (String) (pn.attributes.get(modelStrings[3]));
				String sql = modelStrings[1] + groupID + modelStrings[2] + datasource + modelStrings[0];
				Explorer.getInstance().getDao().update(sql, new Object[] { newValue, pn.id });
			}
		};

		// Each row of this query becomes a top-level node followed by its group subtree; makeGroup
		// gets a copy of the row.
		List<Map<String, Object>> allows = dao.queryForList(strings[9] + pageIDs + "");
		List<String> existPageID = new ArrayList<>();
		for (Map<String, Object> map : allows) {
			String pageID = String.valueOf(map.get(strings[20]));
			existPageID.add(pageID);
			map.put(strings[0], ppMap.get(pageID));
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(
					new PageNode(this, pageID, map.get(strings[30]).toString(), strings[21], map));
			insertByOrder(root, node);
			makeGroup(new HashMap<String, Object>(map), node, null, false);
		}

		// Ids the query did not return are looked up one by one through Explorer.getPage; unknown
		// ids are skipped and the others become plain top-level entries with no subtree.
		List<String> app_noExist = new ArrayList<>();
		app_noExist.addAll(Arrays.asList(pageIDs.split("")));
		app_noExist.removeAll(existPageID);
		if (app_noExist.isEmpty())
			return treemodel;
		for (String pageID : app_noExist) {
			Map<String, Object> app = Explorer.getInstance().getPage(pageID);
			if (app == null)
				continue;
			String appName = (String) app.get(strings[17]);

			app.put(strings[0], ppMap.get(pageID));
			insertByOrder(root, new DefaultMutableTreeNode(new PageNode(this, pageID, appName, strings[22], app)));
		}

		return treemodel;
	}

	/**
	 * Inserts before the first child whose strings[0] order value is greater, else appends, so
	 * equal values keep insertion order. E.g. with children ordered 1, 3, 3, a node with 2 goes to
	 * index 1 and one with 3 goes last. Every child and the new node need a strings[0] value that
	 * parses as an int.
	 */
	private void insertByOrder(DefaultMutableTreeNode parent, DefaultMutableTreeNode thisNode) {
		Integer index = Integer.parseInt(((PageNode) thisNode.getUserObject()).attributes.get(strings[0]).toString());
		boolean b = false;
		for (int i = 0; i < parent.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
			Integer childIndex = Integer.parseInt(((PageNode) child.getUserObject()).attributes.get(strings[0]).toString());
			if (childIndex > index) {
				parent.insert(thisNode, i);
				b = true;
				break;
			}
		}
		if (!b) {
			parent.add(thisNode);
		}
	}

	/**
	 * Builds the subtree for one group row. A group whose strings[32] value is 0 becomes one node
	 * with its pages as children, and null is returned. Otherwise it is a data group: one node per
	 * row of its data query, each holding copies of the group's pages and, through recursion, its
	 * child groups. With b true the query is skipped, the group map is the only row, and its node
	 * is returned unattached.
	 */
	private DefaultMutableTreeNode makeGroup(Map<String, Object> group, DefaultMutableTreeNode parent, String parentDataGroup, boolean b) {
		DefaultMutableTreeNode rb = null;
		ExplorerDao dao = Explorer.getInstance().getDao();
		String groupID = String.valueOf(group.get(strings[20]));
		Integer deleted = Integer.valueOf(group.get(strings[32]).toString());
		String groupName = (String) group.get(strings[30]);

		// Both lists are queried once and reused for every data-group row below.
		List<Map<String, Object>> pages = dao.queryForList(strings[6], new Object[] { groupID });

		List<Map<String, Object>> groups = dao.queryForList(strings[24], new Object[] { groupID });
		if (deleted == 0) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(new PageNode(this, groupID, groupName, strings[34], group));
			parent.add(node);

			for (Map<String, Object> map : pages) {
				String ID = String.valueOf(map.get(strings[20]));
				String a2Name = (String) map.get(strings[30]);

				DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(new PageNode(this, ID, a2Name, strings[22], map));
				node.add(node2);
			}
			return rb;
		}

		hasDataGroup = true;
		// The field record found through strings[15] supplies the code and name used in the SQL
		// and stored in dataGroupFields.
		Integer dfid = Integer.valueOf(group.get(strings[15]).toString());
		Map<String, Object> dfield = dao.queryForMap(strings[19], new Object[] { dfid });
		String code = (String) dfield.get(strings[4]);
		String name = (String) dfield.get(strings[27]);
		dataGroupFields.add(new String[] { name.toUpperCase(), code.toUpperCase() });
		// With a parent data group, strings[23] is appended and the query below passes
		// parentDataGroup as its second parameter.
		String sql = strings[29] + code + strings[7] + name + strings[14] + (parentDataGroup == null ? "" : strings[23]) + strings[1];
		List<Map<String, Object>> gschma;

		// group itself is changed here, and every node built below gets a copy of it.
		group.putAll(dfield);
		group.put(strings[3], parentDataGroup);

		Object GID = params.get(strings[26]);
		if (b) {
			gschma = new ArrayList<>();
			// The single row's code column is filled from its name, so the node label below
			// becomes that name.
			group.put(code, group.get(strings[30]));
			gschma.add(group);
		} else {
			if (parentDataGroup == null) {
				gschma = dao.queryForList(sql, new Object[] { GID });
			} else {
				gschma = dao.queryForList(sql, new Object[] { GID, parentDataGroup });
			}
		}

		for (Map<String, Object> gsitem : gschma) {
			String dataGroup = (String) gsitem.get(strings[13]);

			String gn = String.valueOf(gsitem.get(code));
			Map<String, Object> m0 = new HashMap<>();
			m0.putAll(group);
			// The node id is the row's strings[13] value and its label is the row's value in the
			// code column.
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(new PageNode(this, dataGroup, gn, strings[10], m0));
			if (b) {
				rb = node;
				if (!b) {
					insertByOrder(parent, node);
				}
			} else {
				insertByOrder(parent, node);
			}

			// 每个gsitem节点下都显示页面
			List<Map<String, Object>> gpages = pages;
			for (Map<String, Object> map : gpages) {
				String ID = String.valueOf(map.get(strings[20]));
				String a2Name = (String) map.get(strings[30]);
				// Each page copy carries this row's data group and the parent's, and the page
				// row's own keys go in last so they win on clashes.
				Map<String, Object> m1 = new HashMap<>();
				m1.put(strings[13], dataGroup);
				m1.put(strings[3], parentDataGroup);
				m1.putAll(map);
				insertByOrder(node, new DefaultMutableTreeNode(new PageNode(this, ID, a2Name, strings[22], m1)));
			}

			// 子Group的dataGroup赋值为当前结点的dataGroup
			List<Map<String, Object>> gchildren = groups;
			for (Map<String, Object> mapChild : gchildren) {
				// The child-group maps are updated with this row's data group before each
				// recursive call, which receives a copy.
				mapChild.put(strings[3], dataGroup);
				PageNode pnd = new PageNode(this, mapChild.get(strings[20]).toString(), mapChild.get(strings[30]).toString(), strings[21], mapChild);
				DefaultMutableTreeNode mtn = new DefaultMutableTreeNode(pnd);
				insertByOrder(node, mtn);
				makeGroup(new HashMap<String, Object>(mapChild), mtn, dataGroup, false);
			}

			// 若Group结点下仅有一个页面结点，则将其合并到Group结点
			if (node.getChildCount() == 1) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(0);
				PageNode cpn = (PageNode) child.getUserObject();
				// Only a page child is merged: its attributes overwrite the node's, the node takes
				// type strings[5] and the child is removed.
				if (cpn.type.equals(strings[22])) {
					PageNode pnd = (PageNode) node.getUserObject();
					pnd.attributes.putAll(cpn.attributes);
					pnd.type = strings[5];
					node.remove(0);
				}
			}
		}
		return rb;
	}
}
