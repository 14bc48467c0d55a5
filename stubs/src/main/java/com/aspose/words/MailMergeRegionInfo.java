// Stand-in for Aspose.Words's com.aspose.words.MailMergeRegionInfo (Aspose is not on Maven Central).
// Called members only; the document conversion it stands in for is no served library, so those members refuse.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

public class MailMergeRegionInfo {
	private String name;
	private final List<MailMergeRegionInfo> regions = new ArrayList<MailMergeRegionInfo>();

	public String getName() {
		return name;
	}

	public List<MailMergeRegionInfo> getRegions() {
		return regions;
	}
}
