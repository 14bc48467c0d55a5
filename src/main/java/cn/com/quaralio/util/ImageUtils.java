/*
 * Crops, scales and rotates images from the numeric strings a front-end crop widget sends, rotates
 * images by quarter turns, and renders a signature string as a transparent PNG. Each crop
 * parameter is parsed and rounded by toInt. The file format name decides whether the canvas has an
 * alpha channel. Rendering always goes through a new BufferedImage whose Graphics2D is disposed
 * before the image is written.
 */
package cn.com.quaralio.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * 图像处理：裁剪缩放、旋转、签名图像
 */
public class ImageUtils {

	/**
	 * Accepts decimal strings and rounds half up: "12.6" gives 13. A null or non-numeric value
	 * throws from parseDouble.
	 */
	private static int toInt(String value) {
		return (int) Math.round(Double.parseDouble(value));
	}

	/**
	 * Only png and gif keep transparency; every other format gets an RGB canvas.
	 */
	private static int imageType(String format) {
		return "png".equalsIgnoreCase(format) || "gif".equalsIgnoreCase(format) ? BufferedImage.TYPE_INT_ARGB
				: BufferedImage.TYPE_INT_RGB;
	}

	/**
	 * 按前端裁剪控件的参数裁剪图像：图像缩放为img_w x img_h、旋转rotate度，放在viewPort_w x viewPort_h的视口中(img_x, img_y)处，
	 * 再取视口中选择框(selector_x, selector_y, selector_w, selector_h)内的部分
	 *
	 * @param in     源图像
	 * @param output 结果文件
	 * @param format 图像格式（扩展名）
	 */
	public static void cropzoom(InputStream in, File output, String format, String rotate, String viewPort_w,
			String viewPort_h, String img_x, String img_y, String img_w, String img_h, String selector_x,
			String selector_y, String selector_w, String selector_h) throws IOException {
		BufferedImage src = ImageIO.read(in);
		int imgW = toInt(img_w), imgH = toInt(img_h);
		int type = imageType(format);
		// The canvas is the whole viewport; the selector is cut from it at the end.
		BufferedImage view = new BufferedImage(toInt(viewPort_w), toInt(viewPort_h), type);
		Graphics2D g = view.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		// RGB has no alpha, so undrawn areas would be black; they are filled white. PNG and GIF
		// areas stay transparent.
		if (type == BufferedImage.TYPE_INT_RGB) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, view.getWidth(), view.getHeight());
		}
		int x = toInt(img_x), y = toInt(img_y);
		AffineTransform at = new AffineTransform();
		// The rotation turns about the centre of the placed, scaled image. A null or empty rotate
		// means 0 degrees.
		at.rotate(Math.toRadians(rotate == null || rotate.isEmpty() ? 0 : Double.parseDouble(rotate)), x + imgW / 2.0,
				y + imgH / 2.0);
		// The transform must be set before drawImage so that the draw is rotated.
		g.setTransform(at);
		g.drawImage(src, x, y, imgW, imgH, null);
		g.dispose();
		// The selector is clamped to the viewport. With a 300-wide view, sx 250 and sw 100, the
		// width becomes 50. If sx reaches the view width, the width is 0 or less and getSubimage
		// throws.
		int sx = Math.max(toInt(selector_x), 0), sy = Math.max(toInt(selector_y), 0);
		int sw = Math.min(toInt(selector_w), view.getWidth() - sx), sh = Math.min(toInt(selector_h), view.getHeight() - sy);
		ImageIO.write(view.getSubimage(sx, sy, sw, sh), format, output);
	}

	/**
	 * 旋转图像
	 *
	 * @param src   源图像
	 * @param angle 顺时针旋转角度，90的倍数
	 */
	public static BufferedImage rotate(BufferedImage src, int angle) {
		int w = src.getWidth(), h = src.getHeight();
		// An odd number of quarter turns swaps width and height: 90 and -90 swap, 180 does not.
		boolean swap = (angle / 90) % 2 != 0;
		int dw = swap ? h : w, dh = swap ? w : h;
		// TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so such sources get an
		// ARGB canvas.
		int type = src.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : src.getType();
		BufferedImage dst = new BufferedImage(dw, dh, type);
		Graphics2D g = dst.createGraphics();
		// The source centre moves to the destination centre, and the rotation is about the source
		// centre. For 200x100 at 90 degrees, dw=100 and dh=200; translate (-50, 50) and rotation
		// about (100, 50) land the centre at (50, 100).
		g.translate((dw - w) / 2.0, (dh - h) / 2.0);
		g.rotate(Math.toRadians(angle), w / 2.0, h / 2.0);
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return dst;
	}

	/**
	 * 图像顺时针旋转90度
	 *
	 * @param in     源图像
	 * @param output 结果文件
	 * @param format 图像格式
	 */
	public static void rotate90DX(FileInputStream in, File output, String format) throws IOException {
		// The caller's stream is closed even if reading or writing fails. If ImageIO.read returns
		// null for an unknown format, rotate throws NullPointerException.
		try {
			ImageIO.write(rotate(ImageIO.read(in), 90), format, output);
		} finally {
			in.close();
		}
	}

	/**
	 * 生成签名图像（PNG，透明背景）
	 *
	 * @param signText 签名文字
	 * @param basePath 应用根路径，其下WEB-INF/fonts/sign.ttf存在时用作签名字体
	 * @return PNG图像数据
	 */
	public static ByteArrayOutputStream createSignImage(String signText, String basePath) {
		// Bold serif at 36 points is the fallback; a readable sign.ttf replaces it.
		Font font = new Font(Font.SERIF, Font.BOLD, 36);
		File fontFile = new File(basePath, "WEB-INF/fonts/sign.ttf");
		if (fontFile.isFile()) {
			try {
				font = Font.createFont(Font.TRUETYPE_FONT, fontFile).deriveFont(Font.PLAIN, 36f);
			} catch (Exception e) {
				Log.error(fontFile.getAbsolutePath(), e);
			}
		}
		// A 1x1 image exists only to obtain FontMetrics, because the real size depends on the text
		// width.
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D pg = probe.createGraphics();
		FontMetrics fm = pg.getFontMetrics(font);
		// Adds 5 pixels of padding on each side. The minimum width of 1 keeps an empty string from
		// producing a zero-width image, which the constructor rejects.
		int w = Math.max(fm.stringWidth(signText) + 10, 1), h = fm.getHeight() + 10;
		pg.dispose();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(Color.BLACK);
		// The baseline sits at 5 plus the ascent, so the top of the glyphs starts at the padding.
		g.drawString(signText, 5, 5 + fm.getAscent());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			// The output is an in-memory stream, so an IOException here is unexpected and is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return out;
	}
}
