package cn.com.quaralio.plugin;

import cn.com.quaralio.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;

class PluginManager$1 extends TimerTask {

	final File bat;
	final PluginManager pluginManager;

	PluginManager$1(PluginManager pluginManager, File bat) {
		super();
		this.pluginManager = pluginManager;
		this.bat = bat;
	}

	@Override
	public void run() {
		try {
			String cmd = prefix + bat.getAbsolutePath();
			Log.debug(cmd);
			Runtime.getRuntime().exec(cmd);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	// the command prefix is stored obfuscated and decoded at class load
	private static final String prefix = decode("");

	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 7) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 40;
					break;
				case 4:
					key = 45;
					break;
				case 5:
					key = 42;
					break;
				default:
					key = 127;
					break;
			}
			chars[i] = (char) (chars[i] ^ (27 ^ key));
		}
		return new String(chars).intern();
	}
}
