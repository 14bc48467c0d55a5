package cn.com.quaralio.map;

/**
 * CAD(dwg/dxf)与shape文件互转
 * 转换器不在本项目可用的类库中：此处为替身，调用即报告不支持
 */
public class ConvertUtils {

	/**
	 * CAD文件转为shape文件
	 * @param basePath 应用根目录
	 * @param converterPath 转换工具目录
	 * @param cadFile CAD文件
	 * @param outPath shape文件输出目录
	 * @return 0 成功
	 */
	public static int cadToShp(String basePath, String converterPath, String cadFile, String outPath) {
		throw new UnsupportedOperationException("CAD to shapefile conversion is not available");
	}

	/**
	 * shape文件转为CAD文件
	 * @param basePath 应用根目录
	 * @param converterPath 转换工具目录
	 * @param shpFile shape文件
	 * @param cadFile CAD输出文件
	 * @return 0 成功
	 */
	public static int shpToCad(String basePath, String converterPath, String shpFile, String cadFile) {
		throw new UnsupportedOperationException("shapefile to CAD conversion is not available");
	}
}
