// Stand-in for Zelix KlassMaster's com.zelix.ZKM (a commercial obfuscator that Maven Central does not serve).
// Only the member tools.build.SmartBuild calls; there is no obfuscator here, so a run stops with a plain message.
package com.zelix;

import java.util.Properties;

public class ZKM {

	public static void run(String configFile, String controlFile, String logFile, String outPath, String dictFile,
			String tmpDir, boolean debug, boolean trace, Properties props) {
		throw new UnsupportedOperationException("Zelix KlassMaster (com.zelix.ZKM) is not available in this build");
	}
}
