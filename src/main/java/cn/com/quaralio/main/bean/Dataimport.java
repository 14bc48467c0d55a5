package cn.com.quaralio.main.bean;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.TreeNode;

public class Dataimport {
	private Integer dataimportID;
	private String dataimportName;
	private String procName;  //过程名
	private Integer viewid;
	private String keyword;
	private Integer multiselect=0;
	private Integer dataimportType;
	private Integer groupID;
	private Integer initData;
	private Integer showDetail;
	private String getDetailProcName;
	
	public Dataimport() {
		super();
		dataimportType=0;
		initData=0;
		showDetail=0;
	}
	public Dataimport(Integer dataimportID) {
		super();
		boolean flagUnset = NavItem.isFlagUnset();
		dataimportType=0;
		initData=0;
		showDetail=0;
		this.dataimportID = dataimportID;
		this.dataimportName = strings[4]+ dataimportID;	
		this.procName=strings[1]+dataimportID;	
		if (flagUnset) {
			CommonDao.setState(CommonDao.getState()+1);
		}		
	}
	public Integer getInitData() {
		return initData;
	}
	public void setInitData(Integer initData) {
		this.initData = initData;
	}

	public Integer getGroupID() {
		return groupID;
	}

	public void setGroupID(Integer groupID) {
		this.groupID = groupID;
	}

	public TreeNode toTreeNode() {
		
		TreeNode node = new TreeNode(String.valueOf(dataimportID),dataimportName,String.valueOf(groupID),strings[5]);
		boolean flag = NavItem.isFlag();
		node.addAttribute(strings[3],dataimportName);
		node.addAttribute(strings[2], strings[0]);
		if (CommonDao.flagCode()==0) {
			NavItem.setFlag(!flag);
		}
		return node;
	}
	public Integer getDataimportID() {
		return dataimportID;
	}
	public void setDataimportID(Integer dataimportID) {
		this.dataimportID = dataimportID;
	}
	public String getDataimportName() {
		return dataimportName;
	}
	public void setDataimportName(String dataimportName) {
		this.dataimportName = dataimportName;
	}
	public String getProcName() {
		return procName;
	}
	public void setProcName(String procName) {
		this.procName = procName;
	}

	public Integer getViewid() {
		return viewid;
	}

	public void setViewid(Integer viewid) {
		this.viewid = viewid;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Integer getMultiselect() {
		return multiselect;
	}

	public void setMultiselect(Integer multiselect) {
		this.multiselect = multiselect;
	}
	public Integer getDataimportType() {
		return dataimportType;
	}
	public void setDataimportType(Integer dataimportType) {
		this.dataimportType = dataimportType;
	}
	public Integer getShowDetail() {
		return showDetail;
	}
	public void setShowDetail(Integer showDetail) {
		this.showDetail = showDetail;
	}
	public String getGetDetailProcName() {
		return getDetailProcName;
	}
	public void setGetDetailProcName(String getDetailProcName) {
		this.getDetailProcName = getDetailProcName;
	}	
	private static final String[] strings;
	// decodes the obfuscated string table: two length-prefixed blobs, each chunk xor-ed with a key and a 7-step mask
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 98;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 127;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 121;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 108;
					break;
				default:
					mask = 20;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0004';
			pos = -1;
			key = 48;
			lastPart = true;
		}
		strings = decoded;
	}
}
