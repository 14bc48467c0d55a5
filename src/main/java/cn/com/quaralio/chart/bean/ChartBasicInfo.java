/*
 * Holds one chart's settings, such as its ids, name, x-axis field, type and pixel size, behind
 * plain getters and setters. All instances share a static CommonDao array, which the static block
 * fills at class load, and the constructor checks it to decide whether to advance a counter kept
 * by CommonDao.
 */
package cn.com.quaralio.chart.bean;

import cn.com.quaralio.common.CommonDao;

public class ChartBasicInfo {
    private Integer statTypeID;
    private Integer datasetID;
    private Integer chartID;
    private String chartName;
    private String xField;
    private Integer chartTypeID = 1;//图形类型编号
    private Integer chartWidth = -1;//图片宽度（像素）
    private Integer chartHeight = -1;//图片高度（像素）

    public ChartBasicInfo() {
        // The static block installs a one-element array, so this branch runs only after
        // setDaos(null). It then reads CommonDao's flag code, adds one and stores it back through
        // setState.
        if (daos == null) {
            int counter = CommonDao.flagCode();
            counter++;
            CommonDao.setState(counter);
        }
    }

    public Integer getStatTypeID() {
        return statTypeID;
    }

    public void setStatTypeID(Integer statTypeID) {
        this.statTypeID = statTypeID;
    }

    public Integer getDatasetID() {
        return datasetID;
    }

    public void setDatasetID(Integer datasetID) {
        this.datasetID = datasetID;
    }

    public Integer getChartID() {
        return chartID;
    }

    public void setChartID(Integer chartID) {
        this.chartID = chartID;
    }

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }

    public Integer getChartTypeID() {
        return chartTypeID;
    }

    public void setChartTypeID(Integer chartTypeID) {
        this.chartTypeID = chartTypeID;
    }

    public Integer getChartWidth() {
        return chartWidth;
    }

    public void setChartWidth(Integer chartWidth) {
        this.chartWidth = chartWidth;
    }

    public Integer getChartHeight() {
        return chartHeight;
    }

    public void setChartHeight(Integer chartHeight) {
        this.chartHeight = chartHeight;
    }

    public String getxField() {
        return xField;
    }

    public void setxField(String xField) {
        this.xField = xField;
    }

    private static CommonDao[] daos = null;

    static {
        // The null initializer above runs first, so this test always passes at class load and a
        // one-element array with a null slot is installed.
        if (getDaos() == null) {
            setDaos(new CommonDao[1]);
        }
    }

    /**
     * Passing null here makes every later constructor call bump the CommonDao counter.
     */
    public static void setDaos(CommonDao[] daos) {
        ChartBasicInfo.daos = daos;
    }

    public static CommonDao[] getDaos() {
        return daos;
    }
}
