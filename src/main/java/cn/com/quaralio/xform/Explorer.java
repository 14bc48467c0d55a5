/*
 * Main application window, created once per process: main sets the look and feel and UI font, then
 * on the Swing event thread builds the frame, whose constructor runs init to read configuration
 * from the work directory, configure logging and attach one shared database connection to the DAO,
 * SqlUtils and a FileManager. initUI then builds the menu bar from database rows for the selected
 * application, plus the closable tab pane and status bar. Menu items and auto-opened items call
 * loadPage, which takes a page's JSON layout from the lazily filled page cache and renders it into
 * a tab. Closing a tab saves its page first.
 */
package cn.com.quaralio.xform;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.FileManager;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.SqlUtils;
import cn.com.quaralio.xform.bean.XObject;
import cn.com.quaralio.xform.bean.XPage;
import cn.com.quaralio.xform.swing.LoginDialog;
import cn.com.quaralio.xform.swing.MultiPage;
import cn.com.quaralio.xform.swing.Page;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.jidesoft.action.CommandBarFactory;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.MemoryStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.PropertyConfigurator;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class Explorer extends JFrame implements WindowListener
{
	private static final long serialVersionUID = 8553838204754824145L;
	/**
	 * Created on the first getInstance call, which main makes inside invokeLater so construction
	 * happens on the event dispatch thread; getInstance has no locking.
	 */
	private static Explorer instance;
	private JideTabbedPane mainTab;
	private FileManager fileManager;
	private SqlUtils sqlUtils;
	private ExplorerDao dao;
	/**
	 * Menu rows keyed by item ID. The same ID string is each JMenuItem's name, which is how the
	 * shared action listener finds its row from the event source.
	 */
	private Map<String, Map<String, Object>> menuItems;
	/**
	 * Stays null until the first getIconPath call. After that it is never rebuilt, even if reading
	 * the mapping file failed.
	 */
	private Map<String, String> iconClsCache;
	/**
	 * Filled by initUI and clicked in insertion order by windowOpened.
	 */
	private List<JMenuItem> autoOpenItems = new ArrayList<JMenuItem>();
	private LabelStatusBarItem statusLabel;
	private File workDir;
	/**
	 * Set in init from the suffix of the home property. It selects the work directory and config
	 * path prefix, makes getPage re-query every time, and adds the look-and-feel menu.
	 */
	private boolean developMode;
	private static CommonDao[] daoFlags = new CommonDao[0];

	public static String FILE_SERVER_ID;

	private String applicationID;

	/**
	 * Page rows by page ID. getPageTables and getPageFileFields store their derived lists inside
	 * these same row maps, so getPage must already have cached the ID before either is called.
	 */
	private final Map<String, Map<String, Object>> pageCache = new HashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> pageGroupCache = new HashMap<String, Map<String, Object>>();

	/**
	 * Cleared by a Swing Timer that repeats by default. info and warn restart it, so the text
	 * disappears 10 seconds after the latest message.
	 */
	Timer timer = new Timer(10 * 1000, new ActionListener()
	{

		@Override
		public void actionPerformed(ActionEvent e)
		{
			statusLabel.setText("");
		}
	});

	private static final String[] STRINGS;
	private static final String[] MENU_STRINGS;

	static
	{
		// each table is packed into two literals, decoded with different keys
		String[] strings = new String[55];
		// The second call starts at the index the first returned, so both literals fill one array
		// in sequence.
		int count = unpack("", 4, 123, false, strings, 0);
		unpack("", 4, 80, false, strings, count);
		STRINGS = strings;
		// Becomes the only key in the FileManager server map built by init.
		FILE_SERVER_ID = STRINGS[10];

		String[] menuStrings = new String[5];
		count = unpack("", 3, 63, true, menuStrings, 0);
		unpack("", 2, 107, true, menuStrings, count);
		MENU_STRINGS = menuStrings;
	}

	/**
	 * Splits a packed literal into length-prefixed segments (the first segment has the given length),
	 * decodes each one and stores it in out starting at count. Returns the next free index.
	 */
	private static int unpack(String packed, int length, int key, boolean menuTable, String[] out, int count)
	{
		// The first segment has the given length. After each segment, the next char holds the next
		// segment's length. For example, with length 4 the chars at 0..3 are decoded, the char at
		// 4 gives n, and chars 5..4+n form the next entry. The loop stops once pos reaches the
		// end.
		int pos = 0;
		while (true)
		{
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			// The mask index restarts at 0 for every segment, because i counts within the segment.
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (key ^ (menuTable ? menuMask(i % 7) : stringMask(i % 7))));
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) return count;
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Per-position masks for the STRINGS table. Index 6, and anything outside 0..5, falls to the
	 * default.
	 */
	private static int stringMask(int index)
	{
		switch (index)
		{
			case 0:
				return 23;
			case 1:
				return 4;
			case 2:
				return 97;
			case 3:
				return 122;
			case 4:
				return 126;
			case 5:
				return 10;
			default:
				return 22;
		}
	}

	/**
	 * Per-position masks for the MENU_STRINGS table, with the same index rule as stringMask.
	 */
	private static int menuMask(int index)
	{
		switch (index)
		{
			case 0:
				return 105;
			case 1:
				return 98;
			case 2:
				return 74;
			case 3:
				return 41;
			case 4:
				return 12;
			case 5:
				return 86;
			default:
				return 19;
		}
	}

	/**
	 * Runs init before showing the frame. Menus, tabs and status bar come later, when main calls
	 * initUI.
	 */
	private Explorer()
	{
		init();
		setVisible(true);
	}

	public static Explorer getInstance()
	{
		if (instance == null) instance = new Explorer();
		return instance;
	}

	/**
	 * Replaces every UIManager default whose value is a FontUIResource. Only components created
	 * after this call pick up the font, so main runs it before building the frame.
	 */
	public static void setUIFont(FontUIResource fontUIResource)
	{
		Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value != null && value instanceof FontUIResource)
			{
				UIManager.put(key, fontUIResource);
			}
		}
	}

	public static void main(String[] args)
	{
		try
		{
			UIManager.LookAndFeelInfo[] installedLookAndFeels = UIManager.getInstalledLookAndFeels();
			for (UIManager.LookAndFeelInfo info : installedLookAndFeels)
			{
				// The first installed look and feel whose name matches is used. If none matches,
				// the default stays.
				if (STRINGS[33].equals(info.getName()))
				{
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
			setUIFont(new FontUIResource(STRINGS[30], Font.PLAIN, 14));
			SwingUtilities.invokeLater(new Runnable()
			{

				@Override
				public void run()
				{
					Explorer.getInstance().initUI();
				}
			});
		}
		catch (Exception e)
		{
			// Setup failures are logged and not rethrown, so the frame may still be scheduled.
			Log.error(STRINGS[0], e);
		}

	}

	public void init()
	{
		try
		{
			String home = System.getProperty(STRINGS[45]);
			// In develop mode the work directory is a subdirectory of home and config files get a
			// path prefix. Otherwise home is used directly with no prefix.
			developMode = home.endsWith(STRINGS[13]);
			workDir = developMode ? new File(home, STRINGS[43]) : new File(home);
			String basePath = developMode ? STRINGS[40] : "";

			ImageIcon icon = new ImageIcon(workDir.getAbsolutePath() + STRINGS[35]);
			if ("".equals(System.getProperty(STRINGS[49])))
			{
				LoginDialog ld = new LoginDialog(this, true);
				ld.setIconImage(icon.getImage());
				ld.setVisible(true);
			}

			// Set before PropertyConfigurator.configure, which substitutes system properties in
			// the configuration it reads.
			System.setProperty(STRINGS[26], workDir.getAbsolutePath());
			PropertyConfigurator.configure(new File(workDir, basePath + STRINGS[54]).getAbsolutePath());
			setIconImage(icon.getImage());

			dao = new ExplorerDao();
			Properties props = new Properties();
			Reader reader = new FileReader(new File(workDir, basePath + STRINGS[29]));
			props.load(reader);
			reader.close();
			String database = props.getProperty(STRINGS[28]);
			applicationID = props.getProperty(STRINGS[52]);
			// The true flag suppresses close, so the one connection stays open and is shared by
			// the DAO and SqlUtils. sqlUtils.init runs only after its data source is set.
			SingleConnectionDataSource ds = new SingleConnectionDataSource(database, true);
			dao.setDataSource(ds);
			sqlUtils = new SqlUtils();
			sqlUtils.setDataSource(ds);
			sqlUtils.init();
			fileManager = new FileManager();
			Map<String, String> servers = new HashMap<String, String>();
			servers.put(FILE_SERVER_ID, workDir.getAbsolutePath() + STRINGS[37]);
			fileManager.setServers(servers);
			fileManager.init();
		}
		catch (Exception e)
		{
			Log.error(STRINGS[0], e);
		}
	}

	/**
	 * Finds the Page on the selected tab the way loadPage built it: a MultiPage's currentPage, or
	 * else the Page viewed inside the JScrollPane.
	 */
	public XObject getXObject(String id)
	{
		Page page;
		Object selectedComponent = mainTab.getSelectedComponent();
		if (selectedComponent instanceof MultiPage)
			page = ((MultiPage) selectedComponent).currentPage;
		else
			page = (Page) ((JScrollPane) selectedComponent).getViewport().getView();
		return page.getObject(id);
	}

	/**
	 * On the first call the mapping file is read and matched with the pattern. Each piece of group
	 * 1 is trimmed, its first character is dropped, and it is mapped to the work directory plus
	 * prefix plus group 2. Unknown classes return null.
	 */
	public String getIconPath(String iconCls)
	{
		if (iconClsCache == null)
		{
			iconClsCache = new HashMap<String, String>();
			try
			{
				Pattern cpPattern = Pattern.compile(STRINGS[23], Pattern.DOTALL + Pattern.CASE_INSENSITIVE + Pattern.MULTILINE + Pattern.UNICODE_CASE);
				File cpFile = new File(workDir, STRINGS[38]);
				Matcher cpMatcher = cpPattern.matcher(FileUtils.readFileToString(cpFile));
				String prebase = workDir.getAbsolutePath();
				while (cpMatcher.find())
				{
					String[] group1 = cpMatcher.group(1).split("");
					for (int i = 0; i < group1.length; i++)
						iconClsCache.put(StringUtils.trim(group1[i]).substring(1), prebase + STRINGS[15] + cpMatcher.group(2));
				}
			}
			catch (Exception e)
			{
				Log.error(STRINGS[0], e);
			}
		}
		return iconClsCache.get(iconCls);
	}

	/**
	 * Caches the first row returned. In develop mode the query runs every time, and each new row
	 * replaces the cached map along with any derived lists stored in it. An empty result returns
	 * the earlier cached row, or null.
	 */
	public Map<String, Object> getPage(String pageID)
	{
		Map<String, Object> page = pageCache.get(pageID);
		if (page == null || developMode)
		{
			List<Map<String, Object>> result = dao.queryForList(STRINGS[12], pageID);
			if (!result.isEmpty()) pageCache.put(pageID, page = result.get(0));
		}
		return page;
	}

	/**
	 * Parses the page's JSON layout and takes the first top-level child whose type field matches.
	 * It collects one field from each of that child's children and memoizes the list in the page
	 * row. If parsing fails, an empty list is returned and nothing is memoized.
	 */
	public List<String> getPageTables(String pageID)
	{
		Map<String, Object> page = pageCache.get(pageID);
		List<String> tables = new ArrayList<String>();
		if (page.get(STRINGS[39]) == null)
		{
			try
			{
				String ui = (String) page.get(STRINGS[44]);
				ArrayNode children = (ArrayNode) new ObjectMapper().readTree(ui).get(STRINGS[36]);
				ArrayNode table = null;
				Iterator<JsonNode> cit = children.iterator();
				while (cit.hasNext())
				{
					JsonNode next = cit.next();
					if (STRINGS[21].equals(next.get(STRINGS[17]).asText()))
					{
						table = (ArrayNode) next.get(STRINGS[36]);
						break;
					}
				}
				Iterator<JsonNode> tit = table.elements();
				while (tit.hasNext())
					tables.add(tit.next().get(STRINGS[22]).asText());
				page.put(STRINGS[39], tables);
				return tables;
			}
			catch (IOException e)
			{
				Log.error(STRINGS[0], e);
				return tables;
			}
		}
		return (List<String>) page.get(STRINGS[39]);
	}

	/**
	 * Depth-first walk. A node whose type matches either value adds one combined string of two of
	 * its fields, and its children are not visited. Any other node recurses into its children
	 * array, if it has one.
	 */
	private void findFileFields(JsonNode cNode, List<String> results)
	{
		JsonNode n = cNode.get(STRINGS[27]);
		if (n != null && (STRINGS[24].equals(n.asText()) || STRINGS[53].equals(n.asText())))
		{
			results.add(cNode.get(STRINGS[8]).asText() + "" + cNode.get(STRINGS[46]).asText());
			return;
		}

		n = cNode.get(STRINGS[36]);
		if (n != null)
		{
			Iterator<JsonNode> it = ((ArrayNode) n).iterator();
			while (it.hasNext())
				findFileFields(it.next(), results);
		}
	}

	/**
	 * Memoized in the cached page row under its own key, so the layout is parsed only once per
	 * cached row.
	 */
	public List<String> getPageFileFields(String pageID)
	{
		Map<String, Object> page = pageCache.get(pageID);
		ArrayList<String> results = new ArrayList<String>();
		if (page.get(STRINGS[11]) == null)
		{
			String ui = (String) page.get(STRINGS[44]);
			JsonNode root = null;
			try
			{
				root = new ObjectMapper().readTree(ui);
			}
			catch (IOException e)
			{
				Log.error(STRINGS[0], e);
			}
			findFileFields(root, results);
			page.put(STRINGS[11], results);
			return results;
		}
		return (List<String>) page.get(STRINGS[11]);
	}

	/**
	 * Builds a group row with a flattened list: the page IDs joined directly to the group, plus
	 * the lists of all descendant groups, taken by recursing through child group IDs and appending
	 * each child's list. Only groups that exist are cached. A missing ID returns null.
	 */
	public Map<String, Object> getPageGroup(String id)
	{
		Map<String, Object> group = pageGroupCache.get(id);
		if (group == null)
		{
			List<Map<String, Object>> queryForList = dao.queryForList(STRINGS[5], id);
			if (!queryForList.isEmpty())
			{
				group = queryForList.get(0);
				List<String> joined = dao.query(STRINGS[3], new Object[] { id }, new SingleColumnRowMapper<String>(String.class));
				group.put(STRINGS[19], joined);
				List<String> children = dao.query(STRINGS[42], new Object[] { id }, new SingleColumnRowMapper<String>(String.class));
				for (String groupId : children)
				{
					Map<String, Object> pageGroup = getPageGroup(groupId);
					pageGroupCache.put(groupId, pageGroup);
					joined.addAll((List<String>) pageGroup.get(STRINGS[19]));
				}
				pageGroupCache.put(id, group);
			}
		}
		return group;
	}

	/**
	 * Tab component names are tab IDs. If a tab with this ID is already open, it is only selected
	 * and no page is built.
	 */
	public void loadPage(String pageID, String text, String tabID, String iconCls, Map<String, Object> params, String opener)
	{
		int tabCount = mainTab.getTabCount();
		for (int i = 0; i < tabCount; i++)
		{
			Component tabRender = mainTab.getComponentAt(i);
			if (tabRender.getName().equals(tabID))
			{
				mainTab.setSelectedIndex(i);
				return;
			}
		}
		Dimension size = mainTab.getSize();
		// Page IDs that split into more than one part go to a MultiPage, which renders itself
		// after being added and selected.
		if (pageID.split("").length > 1)
		{
			MultiPage page = new MultiPage(pageID, params, opener);
			page.setName(tabID);
			page.setBounds(0, 0, size.width, size.height);
			ImageIcon icon = new ImageIcon(getIconPath(iconCls));
			mainTab.addTab(text, icon, page);
			mainTab.setSelectedIndex(mainTab.indexOfComponent(page));
			page.render();
			return;
		}
		String jsonStr = (String) getPage(pageID).get(STRINGS[44]);
		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> root;
		try
		{
			root = mapper.readValue(jsonStr, new TypeReference<Map<String, Object>>()
			{
			});
			Page page = new Page();
			page.opener = opener;
			page.setName(tabID);
			page.params = params;
			page.setLayout(null);
			// These bounds are provisional. The final size is set after rendering from the page's
			// computed extent.
			page.setBounds(0, 0, size.width - 20, size.height - 64);
			ImageIcon icon = new ImageIcon(getIconPath(iconCls));
			JScrollPane pane = new JScrollPane(page);
			pane.setViewportBorder(null);
			pane.setBorder(null);
			// The pane carries the tab ID as its name because the duplicate check above compares
			// the names of tab components.
			pane.setName(tabID);
			mainTab.addTab(text, icon, pane);
			mainTab.setSelectedIndex(mainTab.indexOfComponent(pane));
			XPage pageObj = new XPage();
			// The XPage is registered with the Page and linked to it before load, render and
			// loadData run, in that order.
			page.addObject(pageObj);
			pageObj.setPage(page);
			pageObj.load(root);
			pageObj.render();
			pageObj.loadData(params);
			// maxWidth and maxHeight are read only after render and loadData, so the preferred
			// size covers all rendered content and the scroll pane can scroll to it.
			page.setPreferredSize(new Dimension(page.maxWidth, page.maxHeight));
			page.setBounds(0, 0, page.maxWidth, page.maxHeight);
			pane.getVerticalScrollBar().setUnitIncrement(20);
		}
		catch (Exception e)
		{
			Log.error(STRINGS[0], e);
		}
	}

	/**
	 * With exactly one application row, its ID is used when none was configured and its title is
	 * taken. With several rows, the title comes from the row matching the configured ID.
	 */
	public void initUI()
	{
		this.addWindowListener(this);
		Container contentPane = getContentPane();
		menuItems = new HashMap<String, Map<String, Object>>();
		JMenuBar menuBar = new JMenuBar();
		List<Map<String, Object>> menusFromXml = dao.queryForList(STRINGS[34]);
		if (menusFromXml.size() == 1)
		{
			if (applicationID == null) applicationID = menusFromXml.get(0).get(STRINGS[2]).toString();
			setTitle(menusFromXml.get(0).get(STRINGS[51]).toString());
		}
		else
		{
			for (Map<String, Object> app : menusFromXml)
			{
				if (app.get(STRINGS[50]).toString().equals(applicationID))
				{
					setTitle(app.get(STRINGS[51]).toString());
					break;
				}
			}
		}
		// Without an application ID the method returns here, and no menus, tab pane or status bar
		// are built.
		if (applicationID == null) return;
		menusFromXml = dao.queryForList(STRINGS[31] + applicationID + STRINGS[41]);
		for (Map<String, Object> menuItem : menusFromXml)
		{
			String groupName = menuItem.get(STRINGS[18]).toString();
			JMenu menu = new JMenu();

			String iconPath = getIconPath((String) menuItem.get(STRINGS[6]));
			// Group icons are scaled to 16x16. Item icons further down are used at their own size.
			if (iconPath != null) menu.setIcon(new ImageIcon(new ImageIcon(iconPath).getImage().getScaledInstance(16, 16, Image.SCALE_DEFAULT)));

			menu.setText(groupName);
			Integer groupID = Integer.parseInt(menuItem.get(STRINGS[7]).toString());
			menu.setName(groupID.toString());

			List<Map<String, Object>> items = dao.queryForList(STRINGS[25], groupID);
			// Groups without items are never added to the menu bar.
			if (!items.isEmpty())
			{
				menuBar.add(menu);
				for (Map<String, Object> item : items)
				{
					JMenuItem menuItem2 = new JMenuItem();
					menuItem2.setPreferredSize(new Dimension(150, 32));
					menuItem2.setText(item.get(STRINGS[4]).toString());
					final String item_iconCls = (String) item.get(STRINGS[6]);
					String item_iconPath = getIconPath(item_iconCls);
					if (item_iconPath != null) menuItem2.setIcon(new ImageIcon(item_iconPath));
					Integer itemID = Integer.parseInt(item.get(STRINGS[1]).toString());
					menuItem2.setName(itemID.toString());
					menuItems.put(itemID.toString(), item);
					// Only scripts that match the first pattern open anything. The page ID comes
					// from group 1 of the second pattern, and the parameters come from the part
					// after the separator, with keys upper-cased. The row supplies the tab ID, and
					// the opener is null.
					menuItem2.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							JMenuItem source = (JMenuItem) e.getSource();
							Map<String, Object> item = menuItems.get(source.getName());
							String javascript = item.get(MENU_STRINGS[0]).toString();
							if (javascript.matches(MENU_STRINGS[1]))
							{
								Matcher m = Pattern.compile(MENU_STRINGS[4], Pattern.CASE_INSENSITIVE + Pattern.MULTILINE + Pattern.UNICODE_CASE).matcher(javascript);
								if (m.find())
								{
									String pid = m.group(1);
									Map<String, Object> params = new HashMap<String, Object>();
									for (String v : javascript.split(MENU_STRINGS[3])[1].split(""))
									{
										String[] kv = v.split("");
										params.put(kv[0].toUpperCase(), kv[1]);
									}
									loadPage(pid, source.getText(), item.get(MENU_STRINGS[2]).toString(), item_iconCls, params, null);
								}
							}
						}
					});
					// Items whose flag field matches are opened automatically when the window
					// opens.
					if ("".equals(item.get(STRINGS[9]).toString())) autoOpenItems.add(menuItem2);
					menu.add(menuItem2);
				}
			}
		}
		if (developMode)
		{
			menuBar.add(CommandBarFactory.createLookAndFeelMenu(this));
		}
		setJMenuBar(menuBar);
		// Every tab removal, including the close button and middle-click, first finds the tab's
		// Page the same way getXObject does and saves it through XAction.savePage. Only then does
		// it remove the tab.
		mainTab = new JideTabbedPane()
		{
			@Override
			public void removeTabAt(int index)
			{
				Component pane = mainTab.getComponentAt(index);
				Page page;
				if (pane instanceof MultiPage)
				{
					page = ((MultiPage) pane).currentPage;
				}
				else
				{
					page = (Page) ((JScrollPane) pane).getViewport().getView();
				}
				XAction.savePage(page, true);
				super.removeTabAt(index);
			}
		};
		mainTab.setCloseTabOnMouseMiddleButton(true);
		mainTab.setShowCloseButtonOnTab(true);
		mainTab.setTabPlacement(JideTabbedPane.TOP);
		mainTab.setTabInsets(new Insets(5, 10, 5, 10));
		contentPane.add(mainTab, STRINGS[48]);
		StatusBar statusBar = new StatusBar();
		statusLabel = new LabelStatusBarItem(STRINGS[32]);
		statusBar.add(statusLabel, STRINGS[14]);
		statusBar.add(new MemoryStatusBarItem(), STRINGS[47]);
		contentPane.add(statusBar, STRINGS[16]);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		setExtendedState(MAXIMIZED_BOTH);
		setMinimumSize(new Dimension(800, 600));
	}

	/**
	 * Black text for normal messages. The timer restart delays clearing.
	 */
	public void info(String msg)
	{
		statusLabel.setText(msg);
		statusLabel.setForeground(Color.black);
		timer.restart();
	}

	/**
	 * Same as info, but the text is red.
	 */
	public void warn(String msg)
	{
		statusLabel.setText(msg);
		statusLabel.setForeground(Color.red);
		timer.restart();
	}

	public SqlUtils getSqlUtils()
	{
		return sqlUtils;
	}

	public ExplorerDao getDao()
	{
		return dao;
	}

	public FileManager getFileManager()
	{
		return fileManager;
	}

	/**
	 * Clicking each item runs its action listener, so auto-opened pages load through the same path
	 * as menu clicks.
	 */
	@Override
	public void windowOpened(WindowEvent e)
	{
		for (JMenuItem jMenuItem : autoOpenItems)
			jMenuItem.doClick();
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
	}

	@Override
	public void windowIconified(WindowEvent e)
	{
	}

	@Override
	public void windowDeiconified(WindowEvent e)
	{
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
	}

	@Override
	public void windowDeactivated(WindowEvent e)
	{
	}

	/**
	 * Reloads data, using the page's stored params, for every scroll-pane tab whose name equals
	 * the given opener tab ID. MultiPage tabs are never refreshed here.
	 */
	public void refreshOpener(String opener)
	{
		int tabCount = mainTab.getTabCount();
		for (int i = 0; i < tabCount; i++)
		{
			Component tabRender = mainTab.getComponentAt(i);
			if (tabRender.getName().equals(opener) && tabRender instanceof JScrollPane)
			{
				Page page = (Page) ((JScrollPane) tabRender).getViewport().getView();
				((XPage) page.getObject(STRINGS[20])).loadData(page.params);
			}
		}
	}

	public File getWorkDir()
	{
		return workDir;
	}

	/**
	 * Returns the shared static array itself, which starts empty.
	 */
	public static CommonDao[] getDaoFlags()
	{
		return daoFlags;
	}
}
