package cn.com.quaralio.stat;

/**
 * 统计图形属性的字段名
 */
public class StatBean {
    /** 属性名称 */
    public static final String ATTR_NAME = "ATTR_NAME";
    /** 属性类型 */
    public static final String ATTR_TYPE = "ATTR_TYPE";
    /** 属性值 */
    public static final String ATTR_VALUE = "ATTR_VALUE";
    /** 属性颜色 */
    public static final String ATTR_RGB = "ATTR_RGB";
    /** 属性表达式 */
    public static final String ATTR_EXPR = "ATTR_EXPR";
    /** 颜色或属性值 */
    public static final String RGB_OR_ATTR_VALUE = "RGB_OR_ATTR_VALUE";
}
