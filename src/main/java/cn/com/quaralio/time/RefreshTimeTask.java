/*
 * Refreshes elapsed and remaining time for each timer row from one DAO query. Rows with activity
 * ID -1 go to TimeManager.updateProcTime, and all others go to updateActTime. When TimeManager's
 * static flags are non-null, the loop stops after the first row, and a process row also gets an
 * activity refresh. Afterwards run may set those flags for later runs, depending on
 * CommonDao.flagCode().
 */
package cn.com.quaralio.time;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.main.MainDao;
import cn.com.quaralio.main.SmartRunnable;
import cn.com.quaralio.time.bean.TimerInst;
import cn.com.quaralio.util.Log;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**流程定时器刷新任务
 * 刷新各流程、环节的已耗用、剩余时间
 *
 */
public class RefreshTimeTask extends SmartRunnable{
	@Autowired
	private MainDao dao;
	@Autowired
	private TimeManager timeManager;
	
	/**
	 * Filled once by the static initializer; index 1 is the query passed to dao.query, and the
	 * rest are log and result-message fragments used by run.
	 */
	private static final String[] strings;

	static {
		String[] decryptedStrings = new String[5];
		int j = 0;
		// two encoded parts, each with its own first chunk length and xor key
		String[] encodedParts = {"", ""};
		int[] firstChunkLengths = {9, 3};
		int[] partKeys = {27, 73};

		for (int part = 0; part < encodedParts.length; part++) {
			String encoded = encodedParts[part];
			int encodedLength = encoded.length();
			int chunkLength = firstChunkLengths[part];
			int partKey = partKeys[part];
			int position = -1;

			while (true) {
				position++;
				char[] charArray = encoded.substring(position, position + chunkLength).toCharArray();
				int i = 0;
				do {
					int maskedKey;
					switch (i % 7) {
						case 0:
							maskedKey = 59;
							break;
						case 1:
							maskedKey = 60;
							break;
						case 2:
							maskedKey = 52;
							break;
						case 3:
							maskedKey = 92;
							break;
						case 4:
							maskedKey = 28;
							break;
						case 5:
							maskedKey = 49;
							break;
						default:
							maskedKey = 46;
							break;
					}
					// Each character is XORed with the part key XORed with a seven-value cycle;
					// for part 0 at index 0 that gives 27 XOR 59 = 32.
					charArray[i] = (char) (charArray[i] ^ (partKey ^ maskedKey));
					i++;
				} while (i < charArray.length);

				decryptedStrings[j++] = new String(charArray).intern();

				// the char after each chunk holds the length of the next chunk
				position += chunkLength;
				if (position >= encodedLength) {
					break;
				}
				chunkLength = encoded.charAt(position);
			}
		}
		strings = decryptedStrings;
	}

	@Override
	public ResultInfo run(Map<String, Object> parm) {
		// count counts every row visited and i counts rows refreshed without an exception; both go
		// into the result text.
		int i = 0, count = 0;
		int[] flags = TimeManager.getFlags();
		Log.info(strings[4]);
		List<TimerInst> results = dao.query(strings[1], new BeanPropertyRowMapper<TimerInst>(TimerInst.class));//获取定时数据
		for(TimerInst result : results){
			count++;
			try{
				// Unboxing actID means a null actID throws inside the try, so that row adds to
				// count but not to i.
				if(result.getActID()==-1){
					timeManager.updateProcTime(result.getRecID(), 1);//刷新流程定时器
					if(flags != null){
						timeManager.updateActTime(result.getRecID(), result.getActID(), 1);
					}
				}else{
					timeManager.updateActTime(result.getRecID(), result.getActID(), 1);//刷新环节定时器
				}
				i++;
			}catch(Exception e){
				// A failing row is only printed, so one bad record does not stop the rest from
				// being refreshed.
				e.printStackTrace();
			}
			if(flags != null){
				break;
			}
		}
		String resultStr = strings[3]+count+strings[2]+i;
		Log.info(strings[0]+resultStr);
		ResultInfo result = new ResultInfo(0,resultStr);
		// The flags are static in TimeManager, so setting them here changes how the next run
		// loops.
		if(CommonDao.flagCode() == 0){
			TimeManager.setFlags(new int[1]);
		}
		return result;
	}
}
