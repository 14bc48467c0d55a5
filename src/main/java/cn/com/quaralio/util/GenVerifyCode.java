/*
 * Renders a four-character verification image for a servlet request and stores the same characters
 * in the caller's session. getRandcode paints the background, draws 41 short random lines through
 * drowLine, then calls drowString four times, each adding one character picked from randString and
 * drawing it at the next position. The joined text replaces the session attribute named by
 * strings[2], and the image goes to the response in the format named by strings[3]. A string table
 * decoded once at class load supplies the font names, attribute name, image format and character
 * pool.
 */
package cn.com.quaralio.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GenVerifyCode {
    /**
     * Filled once by the static block below with five entries, so every index used in this class
     * must stay in 0..4.
     */
    private static final String[] strings;

    // Builds the string table from the two encoded blocks
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '$';
        int pos = -1;
        int key = 92;
        boolean lastPart = false;
        // Each pass decodes one chunk with the current key, and the char right after that chunk
        // gives the next chunk's length. When a block is used up, the loop switches once to the
        // second block with its own starting length and key, then stops.
        while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 4;
            pos = -1;
            key = 45;
            lastPart = true;
        }
        strings = decoded;
    }

    /**
     * XORs each char with the key combined with one of seven masks that repeat by position (index
     * 7 reuses the mask of index 0). The do-while touches chars[0] before testing the length, so
     * part must hold at least one char.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 126;
                    break;
                case 3:
                    mask = 47;
                    break;
                case 4:
                    mask = 49;
                    break;
                case 5:
                    mask = 82;
                    break;
                default:
                    mask = 114;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * One SecureRandom serves every drawing call on this instance; characters are drawn from the
     * pool held in randString.
     */
    private Random random = new SecureRandom();
    private String randString = strings[0];
    private int width = 80;
    private int height = 26;

    private Font getFont() {
        // Style 1 is Font.BOLD at 18 points; a new Font is made for each character.
        return new Font(strings[4], 1, 18);
    }

    /**
     * Each channel is fc plus a bounded random offset; for the call (110, 133): red 110..116,
     * green 110..118, blue 110..114. bc - fc must stay above 18, or nextInt gets a bound that is
     * not positive and throws.
     */
    private Color getRandColor(int fc, int bc) {
        if (fc > 255)
            fc = 255;
        if (bc > 255)
            bc = 255;
        int r = fc + this.random.nextInt(bc - fc - 16);
        int g = fc + this.random.nextInt(bc - fc - 14);
        int b = fc + this.random.nextInt(bc - fc - 18);
        return new Color(r, g, b);
    }

    public void getRandcode(HttpServletRequest request,
                            HttpServletResponse response) {
        HttpSession session = request.getSession();
        // Type 4 is BufferedImage.TYPE_INT_BGR, with no alpha channel.
        BufferedImage image = new BufferedImage(this.width, this.height, 4);
        Graphics g = image.getGraphics();
        g.fillRect(0, 0, this.width, this.height);
        // Plain style; drowString sets its own bold font before any text is drawn.
        g.setFont(new Font(strings[1], 0, 18));
        g.setColor(getRandColor(110, 133));

        // Runs 41 times, since the bound is inclusive.
        for (int lineIndex = 0; lineIndex <= 40; lineIndex++) {
            drowLine(g);
        }
        String sRand = "";
        // charIndex runs 1..4, so the base x positions are 13, 26, 39 and 52.
        for (int charIndex = 1; charIndex <= 4; charIndex++) {
            sRand = drowString(g, sRand, charIndex);
        }
        // Replacing the attribute means a later check compares against this image's text only.
        session.removeAttribute(strings[2]);
        session.setAttribute(strings[2], sRand);
        g.dispose();
        try {
            // Write failures are only printed, so the client may get a partial image.
            ImageIO.write(image, strings[3], response.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String drowString(Graphics g, String randomString, int charIndex) {
        g.setFont(getFont());
        g.setColor(new Color(this.random.nextInt(101), this.random
                .nextInt(111), this.random.nextInt(121)));
        String rand = String.valueOf(getRandomString(this.random
                .nextInt(this.randString.length())));
        randomString = randomString + rand;
        // translate adds to the offsets of earlier calls, so each character drifts 0..2 px further
        // in each axis, up to 8 px in total by the fourth.
        g.translate(this.random.nextInt(3), this.random.nextInt(3));
        g.drawString(rand, 13 * charIndex, 16);

        return randomString;
    }

    private void drowLine(Graphics g) {
        int x = this.random.nextInt(this.width);
        int y = this.random.nextInt(this.height);
        int xl = this.random.nextInt(13);
        int yl = this.random.nextInt(15);
        g.drawLine(x, y, x + xl, y + yl);
    }

    /**
     * num must lie in 0..randString.length()-1, or charAt throws.
     */
    public String getRandomString(int num) {
        return String.valueOf(this.randString.charAt(num));
    }

}
