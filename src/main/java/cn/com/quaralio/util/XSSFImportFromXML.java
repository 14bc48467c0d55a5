/*
 * Exposes the Apache POI importer that writes XML data into a sheet through an XML map, under this
 * package, passing the map unchanged to the POI base class.
 */
package cn.com.quaralio.util;

import org.apache.poi.xssf.usermodel.XSSFMap;

/**
 * 按Excel的XML映射（XSSFMap）把XML数据导入工作表，由POI的XSSFImportFromXML完成
 */
public class XSSFImportFromXML extends org.apache.poi.xssf.extractor.XSSFImportFromXML {

	public XSSFImportFromXML(XSSFMap map) {
		super(map);
	}
}
