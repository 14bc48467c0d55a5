/*
 * Root container of a page's controls; for a report it becomes one JasperReports band holding the
 * children's elements.
 */
package cn.com.quaralio.xform.bean;

import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignElement;

/**
 * 页面主体：容纳页面上的全部控件
 */
public class XBody extends XContainer {

	@Override
	public Object toReport() {
		JRDesignBand band = new JRDesignBand();
		for (XObject child : children) {
			// Children whose toReport result is not a JRDesignElement, null included, are left out
			// of the band.
			Object element = child.toReport();
			if (element instanceof JRDesignElement)
				band.addElement((JRDesignElement) element);
		}
		return band;
	}
}
