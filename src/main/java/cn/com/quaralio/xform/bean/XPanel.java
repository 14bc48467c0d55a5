/*
 * A panel node whose xtype is decoded once when the class loads, and whose Swing component is an
 * empty JLayeredPane, so child components can be stacked in layers on it.
 */
package cn.com.quaralio.xform.bean;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class XPanel extends XComponent {

    private static final String typeName;

    static {
        // XOR-encoded type name
        char[] chars = "".toCharArray();
        // Each character is XORed with key 62 XOR a mask that cycles through seven values by
        // position.
        int key = 62;
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 65;
                    break;
                case 4:
                    mask = 33;
                    break;
                case 5:
                    mask = 125;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            ++index;
        } while (index < chars.length);

        typeName = (new String(chars)).intern();
    }

    public String title;


    public XPanel() {
        xtype = typeName;
    }

    /**
     * Returns a new pane on each call.
     */
    @Override
    public JComponent createComponent() {
        JLayeredPane pane = new JLayeredPane();
        return pane;
    }

}
