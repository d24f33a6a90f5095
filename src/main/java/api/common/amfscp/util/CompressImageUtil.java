/*
 * Turns an uploaded file into images in a chosen ImageIO format. convertPdf renders every PDF
 * page, and convertAndResizeImage shrinks one raster image so its longest side is at most
 * MAX_IMAGE_SIZE. Both hand their pages to _write, which writes one image plainly or several as a
 * sequence in one file. Both answer false on an IOException instead of throwing, and
 * deleteTempFile removes the files once the caller is done with them.
 */
package api.common.amfscp.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public class CompressImageUtil {

	/** The longest side, in pixels, of an image sent to the back office. */
	public static final int MAX_IMAGE_SIZE = 1600;

	/**
	 * Render resolution for PDF pages: a page 10 inches wide becomes 1500 pixels wide. PDF pages
	 * are not scaled down to MAX_IMAGE_SIZE afterwards.
	 */
	private static final int _PDF_DPI = 150;

	public static boolean convertPdf(String source, String target, String format) {
		try (PDDocument document = Loader.loadPDF(new File(source))) {
			PDFRenderer renderer = new PDFRenderer(document);
			List<BufferedImage> pages = new ArrayList<>();
			for (int i = 0; i < document.getNumberOfPages(); i++) {
				pages.add(renderer.renderImageWithDPI(i, _PDF_DPI, ImageType.RGB));
			}
			return _write(pages, target, format);
		}catch (IOException e) {
			return false;
		}
	}

	public static boolean convertAndResizeImage(String source, String target, String format) {
		try {
			BufferedImage image = ImageIO.read(new File(source));
			// ImageIO.read gives null when no installed reader recognises the file, such as a text
			// file, and that counts as a failed conversion.
			if (image == null) return false;

			// Math.min keeps the scale at 1 or below, so images only shrink: 3200x2400 gets 0.5
			// and becomes 1600x1200, while 800x600 stays as it is.
			double scale = Math.min(1, (double)MAX_IMAGE_SIZE / Math.max(image.getWidth(), image.getHeight()));
			int width = (int)Math.round(image.getWidth() * scale);
			int height = (int)Math.round(image.getHeight() * scale);

			// TYPE_INT_RGB has no alpha channel, so formats without one, such as JPEG, can take
			// the result.
			BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = resized.createGraphics();
			graphics.drawImage(image, 0, 0, width, height, null);
			graphics.dispose();
			return _write(List.of(resized), target, format);
		}catch (IOException e) {
			return false;
		}
	}

	/**
	 * A file that cannot be deleted is passed over, since the boolean from delete is not checked.
	 */
	public static void deleteTempFile(File... files) {
		for (File file : files) {
			file.delete();
		}
	}

	private static boolean _write(List<BufferedImage> images, String target, String format) throws IOException {
		// Takes the first writer for the lower-cased name, so JPEG and jpeg pick the same writer;
		// the format must be one ImageIO can write.
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format.toLowerCase()).next();
		try (ImageOutputStream output = ImageIO.createImageOutputStream(new File(target))) {
			writer.setOutput(output);
			// A single image goes through a plain write, which single-image formats such as JPEG
			// support. Two or more go through a write sequence, which needs a writer that holds
			// several images per file, as the TIFF writer does.
			if (images.size() == 1) {
				writer.write(images.get(0));
				return true;
			}
			writer.prepareWriteSequence(null);
			for (BufferedImage image : images) {
				writer.writeToSequence(new IIOImage(image, null, null), null);
			}
			writer.endWriteSequence();
			return true;
		}finally {
			// Try-with-resources closes the output stream first, then the writer is disposed, even
			// when writing threw.
			writer.dispose();
		}
	}

}
