/*
 * A report parameter node holding a name, a title, a data type and default text. toReport maps
 * these onto a JRDesignParameter, and XPage adds that parameter to the design and then to each
 * dataset.
 */
package cn.com.quaralio.xform.bean;

import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignParameter;

public class XParam extends XObject {
    private static final String typeName;

    static {
        // XOR-encoded type name
        char[] chars = "".toCharArray();
        // Decoded once when the class loads: each character is XORed with key 107 XOR a mask
        // chosen by position modulo 7.
        int key = 107;
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 44;
                    break;
                case 4:
                    mask = 11;
                    break;
                case 5:
                    mask = 104;
                    break;
                default:
                    mask = 76;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            ++index;
        } while (index < chars.length);

        typeName = (new String(chars)).intern();
    }

    public String name;
    public String title;
    public String dataType;
    /**
     * Null means no default expression at all, while an empty string still produces an expression
     * with empty text.
     */
    public String defaultValue;


    public XParam() {
        xtype = typeName;
    }

    /**
     * The title becomes the parameter description, and dataType must be a fully qualified class
     * name, because it is passed as the value class name. The default text is used as the
     * expression source exactly as given.
     */
    @Override
    public Object toReport() {
        JRDesignParameter param = new JRDesignParameter();
        param.setName(name);
        param.setDescription(title);
        param.setValueClassName(dataType);
        if ( defaultValue != null ) {
            JRDesignExpression expr = new JRDesignExpression();
            expr.setText(defaultValue);
            param.setDefaultValueExpression(expr);
            param.setValueClassName(dataType);
        }
        return param;
    }
}
