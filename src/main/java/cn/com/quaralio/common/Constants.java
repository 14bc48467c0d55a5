/*
 * Holds integer codes for dictionary item display types, form field types, list types, business
 * types, workflow actions, workflow node types and data scopes. The seven session and
 * configuration key strings and CORE_APP_ID have no initializer. The static block fills the
 * strings when the class loads: it runs decode twice into one array and then copies the entries
 * out in a fixed order.
 */
package cn.com.quaralio.common;

/**
 * 常量约定
 * 			
 */
public final class Constants {
	
	/**
	 *session验证码标识
	 */
	public static final String VERIFYCODE;
	/**
	 * session用户key
	 */
	public static final String USER_SESSION;
	/**
	 * session用户对象key
	 */
	public static final String USER_OBJ_SESSION;
    /**
     * session用户APP Key
     */
	public static final String APP_SESSION;
	/**
	 * These two prefixes, like the other session keys, are blank finals that get their values only
	 * in the static block below.
	 */
	public static final String APP_SESSION_PREFIX;
	public static final String APP_CONFIG_PREFIX;
	/**
	 * session用户删除标识，用户是否可以删除当前记录
	 */
	public static final String DELENABLE_SESSION;
    /**
     * 核心事务平台ID
     */
	public static final Integer CORE_APP_ID;
	
	/**
	 * 字典项显示类型-表单
	 */
	public static final int DIC_ITEM_FORM = 1;
	/**
	 * 字典项显示类型-文档
	 */
	public static final int DIC_ITEM_DOC = 2;
	/**
	 * 字典项显示类型-打印
	 */
	public static final int DIC_ITEM_PRINT = 3;
	/**
	 * 字典项显示类型-办件增加
	 */
	public static final int DIC_ITEM_ADD = 9;
	/**
	 * 字典项显示类型-办件修改
	 */
	public static final int DIC_ITEM_EDIT = 10;
	/**
	 * 字典项显示类型-办件删除
	 */
	public static final int DIC_ITEM_DELETE = 11;
	/**
	 * 字典项显示类型-获取图形展示数据
	 */
	public static final int DIC_ITEM_MAPINFO = 14;
	/**
	 * 字典项显示类型-办件决策
	 */
	public static final int DIC_ITEM_ADVICE = 17;
	/**
	 * 字典项信息表单项类型-普通字段
	 */
	public static final int FIELD_TYPE_COMMON = 101;
	/**
	 * 字典项信息表单项类型-材料清单
	 */
	public static final int FIELD_TYPE_DOCCODE = 103;
	/**
	 * 字典项信息表单项类型-字典字段
	 */
	public static final int FIELD_TYPE_DICT = 104;
	/**
	 * 字典项信息表单项类型-签名字段
	 */
	public static final int FIELD_TYPE_SIGN = 105;
	/**
	 * 字典项信息表单项类型-文件上传
	 */
	public static final int FIELD_TYPE_FILE = 106;
	
	/**
	 * 列表类型-待办
	 */
	public static final int LIST_TODO = 1;
	/**
	 * 列表类型-已办
	 */
	public static final int LIST_DONE = 2;
	/**
	 * 列表类型-查询
	 */
	public static final int LIST_QUERY = 101;
	/**
	 * 列表类型-办结
	 */
	public static final int LIST_DEALDONE = 102;
	/**
	 * 列表类型-补正
	 */
	public static final int LIST_SUP = 105;
	/**
	 * 列表类型-调整
	 */
	public static final int LIST_ADJUST = 106;
	/**
	 * 列表类型-废止
	 */
	public static final int LIST_DISCARD = 108;
	/**
	 * 列表类型-暂停
	 */
	public static final int LIST_SUSPEND = 107;
	/**
	 * 列表类型-授权
	 */
	public static final int LIST_AUTHORISE = 109;
	/**
	 * 列表类型-退回
	 */
	public static final int LIST_RETREAT = 110;
	/**
	 * 列表类型-决策件
	 */
	public static final int LIST_ADVICE = 111;
	/**
	 * 列表类型-补录件
	 */
	public static final int LIST_MAKEUP = 112;
	
	/**
	 * 业务类型-正常
	 */
	public static final int BIZ_TYPE_NORMAL = 0;
	/**
	 * 业务类型-补正
	 */
	public static final int BIZ_TYPE_SUB = 1;
	
	/**
	 * 工作流动作-表单
	 */
	public static final int WORKFLOW_TASK_FORM = 1;
	/**
	 * 工作流动作-附件
	 */
	public static final int WORKFLOW_TASK_ATTATCH = 2;
	/**
	 * 工作流动作-打印
	 */
	public static final int WORKFLOW_TASK_PRINT = 3;
	/**
	 * 工作流动作-创建关联办件
	 */
	public static final int WORKFLOW_TASK_RELRECORD = 13;
	/**
	 * 工作流动作-获取图形展示数据
	 */
	public static final int WORKFLOW_TASK_MAPINFO = 14;
	/**
	 * 工作流动作-办件决策
	 */
	public static final int WORKFLOW_TASK_ADVICE = 17;
	/**
	 * 工作流动作-转发
	 */
	public static final int WORKFLOW_TASK_TRANSIT = 19;
	/**
	 * 工作流动作-补办
	 */
	public static final int WORKFLOW_TASK_SENDBACK = 21;
	/**
	 * 工作流动作-办结
	 */
	public static final int WORKFLOW_TASK_FINISH = 23;

	/**
	 * 工作流节点类型-开始节点
	 */
	public static final int WORKFLOW_ACT_DEF_TYPE_START = 1;
	/**
	 * 工作流节点类型-普通节点
	 */
	public static final int WORKFLOW_ACT_DEF_TYPE_COMMON = 3;
	/**
	 * 工作流节点类型-结束节点
	 */
	public static final int WORKFLOW_ACT_DEF_TYPE_END = 2;
	

	static {
		// The array is sized for the seven string constants, and both decode calls write into it.
		String[] strings = new String[7];
		// The first call fills from slot 0 and returns how many entries it wrote. The second call
		// starts at that count, so it appends after those entries instead of overwriting them.
		int count = decode("", 16, 1, strings, 0);
		decode("", 12, 46, strings, count);
		// Slot order is not the field declaration order: slot 0 goes to USER_OBJ_SESSION, while
		// VERIFYCODE comes from slot 3. Reordering these lines or the encoded data changes which
		// key each field receives.
		USER_OBJ_SESSION = strings[0];
		APP_SESSION = strings[1];
		APP_SESSION_PREFIX = strings[2];
		VERIFYCODE = strings[3];
		APP_CONFIG_PREFIX = strings[4];
		USER_SESSION = strings[5];
		DELENABLE_SESSION = strings[6];
		// As a blank final, CORE_APP_ID must be assigned in the static block; its value is 0,
		// autoboxed to Integer.
		CORE_APP_ID = 0;
	}
	
	// Each entry is XOR-encoded; every entry after the first is preceded
	// by a char holding its length.
	private static int decode(String data, int length, int seed,
			String[] out, int count) {
		int[] keys = { 72, 47, 80, 106, 42, 72, 17 };
		int pos = 0;
		while (true) {
			char[] c = data.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < c.length; i++) {
				// The key is seed ^ keys[i % 7]. It cycles every seven characters, counting from
				// the start of each entry, and applying the same XOR a second time restores the
				// input.
				c[i] = (char) (c[i] ^ (seed ^ keys[i % 7]));
			}
			// intern() makes each decoded key the same String instance as any equal literal or
			// interned string.
			out[count++] = new String(c).intern();
			pos += length;
			// The loop ends when pos reaches the end of data right after an entry, and the
			// returned count is the next free slot in out.
			if (pos >= data.length()) {
				return count;
			}
			// The char at pos gives the next entry's length and is then skipped. For example, with
			// a first length of 16, the first entry spans positions 0 to 15, the length char sits
			// at 16 and the next entry starts at 17.
			length = data.charAt(pos++);
		}
	}

	/**
	 * 范围类型
	 * 			
	 */
	public static final class ScopeType {
		/**
		 * 全范围
		 */
		public static final Integer SCOPE_ALL = -1;
		/**
		 * 本级（自身）
		 */
		public static final Integer SCOPE_HUMAN_ME = 0;
		/**
		 * 本级部门，包括下属索引含本级部门
		 */
		public static final Integer SCOPE_UNIT_ME = 1;
		/**
		 * 本级区划，包括下属索引含本级区划
		 */
		public static final Integer SCOPE_CANTON_ME = 2;
	}
}
