/*
 * Holds one decoded picture and provides loading, scaling, cropping, fitting to a target format,
 * rotating and saving as PNG or JPEG. Files ending in heic, heif or avif go through the openize
 * decoder, and all other files go through ImageIO, optionally with subsampling. Each method that
 * changes the picture builds a new BufferedImage, calls destroy on the old one and stores the new
 * one in img. The format size stored by setFormat drives resizeToFormat and the orientation
 * checks. Static helpers read image dimensions, thin out raw pixel arrays and run exiftool to copy
 * an ICC profile between files.
 */
package com.renrolor.libraries;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

import openize.heic.decoder.HeicImage;
import openize.heic.decoder.PixelFormat;
import openize.io.IOFileStream;
import openize.io.IOMode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImageObject implements Serializable {

    private static final long serialVersionUID = 1701462593804725539L;
    private static Logger log = LogManager.getLogger();
    /**
     * Transient, so a deserialized object has no pixels until load is called again; the file and
     * format fields are serialized.
     */
    private transient BufferedImage img;
    private File fileLoaded;
    /**
     * Every constructor chain passes through the no-argument constructor and increments this once;
     * finalize decrements it.
     */
    private static int instanceCount = 0;
    /**
     * The -1 values mean setFormat has not been called; resizeToFormat still uses them, and -1/-1
     * gives a ratio of 1, i.e. a square.
     */
    private double formatWidth = -1d;
    private double formatHeight = -1d;

    public ImageObject() {
        instanceCount++;
    }

    /**
     * A failed load is not reported here; the object then has no image, and getImage returns null.
     */
    public ImageObject(final File file) {
        this();
        this.load(file);
    }

    /**
     * No pixels are copied: both objects reference the same BufferedImage until one of them
     * replaces its own img through resize, cut or rotate.
     */
    public ImageObject(final ImageObject im) {
        this(im.img);
        this.fileLoaded = im.getFileLoaded();
        this.setFormat(im.getFormatWidth(), im.getFormatHeight());
    }

    public ImageObject(final BufferedImage img) {
        this();
        this.img = img;
    }

    public ImageObject(final String filename) {
        this();
        this.load(new File(filename));
    }

    public IconObject getIconObject() {
        if (this.img == null) {
            return null;
        }
        return new IconObject(this.img);
    }

    public ImageIcon getImageIcon(final int width, final int height, final boolean keepFormat) {
        return this.getImageIcon(width, height, keepFormat, true);
    }

    /**
     * Returns null for a zero width or height or when nothing is loaded; otherwise scales into the
     * width by height box as resizeGetNewInstance does.
     */
    public ImageIcon getImageIcon(final int width, final int height, final boolean keepFormat, final boolean bestQuality) {
        if ((width == 0) || (height == 0)) {
            return null;
        }
        if (this.img == null) {
            return null;
        }
        final ImageObject resizedImage = this.resizeGetNewInstance(width, height, keepFormat, bestQuality);
        final ImageIcon icon = new ImageIcon(resizedImage.img);
        // only the temporary copy is released, never this instance's own image
        if (resizedImage != this) {
            resizedImage.destroy();
        }
        return icon;
    }

    public ImageIcon getImageIcon() {
        if (this.img == null) {
            return null;
        }
        return new ImageIcon(this.img);
    }

    public void resize(final int width, final int height, final boolean keepFormat) {
        this.resize(width, height, keepFormat, true);
    }

    public void resize(final int width, final int height, final boolean keepFormat, final boolean bestQuality) {
        // Skips work when no image is loaded, or when the image already matches the box: with
        // keepFormat, one side equals the target and the other fits inside it; without it, both
        // sides are equal.
        if ((this.img == null) || (keepFormat && ((this.getHeightPx() == height && this.getWidthPx() <= width) || (this.getWidthPx() == width && this.getHeightPx() <= height))) || (!keepFormat && ((this.getHeightPx() == height) && (this.getWidthPx() == width)))) {
            return;
        }
        ImageObject imgNew = this.resizeGetNewInstance(width, height, keepFormat, bestQuality);
        // The old pixels are released only after the scaled copy exists, because
        // resizeGetNewInstance reads from img.
        this.destroy();
        this.img = imgNew.img;
    }

    /**
     * Always preserves the aspect ratio and fits the result inside widthMax by heightMax;
     * keepFormat only decides when the current image is returned unchanged. Example: 4000x3000
     * into 800x800 gives ratioImg 1.333 > 1, so w=800 and h=(int)(800/1.333)=600. Callers must
     * check whether the result is this before destroying it.
     */
    public ImageObject resizeGetNewInstance(final int widthMax, final int heightMax, final boolean keepFormat, final boolean bestQuality) {

        ImageObject imgResized = null;
        if (this.img == null) {
            return imgResized;
        }

        int w, h;
        BufferedImage buf;
        // This condition mirrors the early return in resize: it is true when scaling is needed,
        // and when it is false the method returns this instance itself rather than a copy.
        if (keepFormat && (widthMax != this.getWidthPx() || heightMax < this.getHeightPx()) && (heightMax != this.getHeightPx() || widthMax < this.getWidthPx()) || (!keepFormat) && ((widthMax != this.getWidthPx()) || (heightMax != this.getHeightPx()))) {
            double ratioImg = ((double) this.getWidthPx()) / ((double) this.getHeightPx());
            double ratioMax = ((double) widthMax) / ((double) heightMax);
            if (ratioImg > ratioMax) {
                w = (widthMax);
                h = (int) (widthMax / ratioImg);
            } else {
                w = (int) (heightMax * ratioImg);
                h = (heightMax);
            }
            // The scaled image is drawn again onto a fresh TYPE_INT_RGB buffer of the same size,
            // so the returned object owns a new image.
            buf = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

            if (bestQuality) {
                BufferedImage scaled = scaleQuality(this.img, w, h);
                final Graphics2D g = buf.createGraphics();
                g.drawImage(scaled, 0, 0, null);
                g.dispose();
            } else {

                BufferedImage scaled = scaleFast(this.img, w, h);
                final Graphics2D g = buf.createGraphics();
                g.drawImage(scaled, 0, 0, null);
                g.dispose();
            }
            imgResized = new ImageObject(buf);

        } else {

            imgResized = this;

        }
        return imgResized;

    }

    /**
     * Nearest-neighbour interpolation picks one source pixel per target pixel; it is faster than
     * bicubic and gives coarser edges.
     */
    private static BufferedImage scaleFast(BufferedImage src, int w, int h) {
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(
                RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();

        return dst;
    }

    private static BufferedImage scaleQuality(BufferedImage src, int w, int h) {
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();

        return dst;
    }

    /**
     * Keeps every factor-th pixel of every factor-th row of a packed RGB array of srcW by srcH.
     * Example: srcW=10 and factor 3 give dstW=3, sampling columns 0, 3 and 6. factor must be at
     * least 1, because zero makes the integer division throw. Rows run in parallel, and each one
     * writes only its own slice of dst.
     */
    public static BufferedImage subsampleFast(int[] src, int srcW, int srcH, int factor) {

        int dstW = srcW / factor;
        int dstH = srcH / factor;
        final int[] dst = new int[dstW * dstH];

        IntStream.range(0, dstH)
                .parallel()
                .forEach(y -> {
                    int sy = y * factor;
                    int srcIndex = sy * srcW;
                    int dstIndex = y * dstW;
                    for (int x = 0; x < dstW; x++) {
                        dst[dstIndex + x] = src[srcIndex + x * factor];
                    }
                });

        BufferedImage out = new BufferedImage(dstW, dstH, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, dstW, dstH, dst, 0, dstW);
        return out;
    }

    /**
     * Turns margins into inclusive corner coordinates. Example: width 100, left 10 and right 5
     * give x1=10 and x2=94, i.e. 85 columns kept.
     */
    public void cutImageFromOutside(final int leftPx, final int rightPx, final int topPx, final int bottomPx) {
        if (this.img == null) {
            return;
        }
        final int x1 = leftPx;
        final int x2 = this.getWidthPx() - rightPx - 1;
        final int y1 = topPx;
        final int y2 = this.getHeightPx() - bottomPx - 1;
        this.cutImage(x1, x2, y1, y2);
    }

    /**
     * x2 and y2 are inclusive, so the size adds 1 and the source rectangle passed to drawImage
     * ends at x2+1 and y2+1, the exclusive bound it expects.
     */
    public void cutImage(final int x1, final int x2, final int y1, final int y2) {
        if (this.img == null) {
            return;
        }

        if ((x1 == 0) && (y1 == 0) && (x2 == this.getWidthPx()) && (y2 == this.getHeightPx())) {
            return;
        }
        final int w = x2 - x1 + 1;
        final int h = y2 - y1 + 1;
        final BufferedImage buf = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = buf.createGraphics();
        g.drawImage(this.img, 0, 0, w, h, x1, y1, x2 + 1, y2 + 1, null);
        g.dispose();
        this.destroy();
        this.img = buf;
    }

    /**
     * The fractions are positions measured from the left and top edges, not margins: right and
     * bottom give where the kept area ends.
     */
    public void cutImagePct(double leftPct, double rightPct, double topPct, double bottomPct) {

        if ((this.img == null) || (this.getWidthPx() <= 0) || (this.getHeightPx() <= 0)) {
            return;
        }

        leftPct = (leftPct < 0d) ? (0d) : (leftPct);
        // A negative right or bottom value means the full extent, while a negative left or top
        // value means the edge itself.
        rightPct = (rightPct < 0d) ? (1d) : (rightPct);
        topPct = (topPct < 0d) ? (0d) : (topPct);
        bottomPct = (bottomPct < 0d) ? (1d) : (bottomPct);

        leftPct = (leftPct > 1d) ? (1d) : (leftPct);
        rightPct = (rightPct > 1d) ? (1d) : (rightPct);
        topPct = (topPct > 1d) ? (1d) : (topPct);
        bottomPct = (bottomPct > 1d) ? (1d) : (bottomPct);

        final int x1 = (int) Math.round((leftPct) * (this.getWidthPx()));
        // The minus 1 makes the end inclusive for cutImage. Example: width 200 with left 0.1 and
        // right 0.9 gives x1=20 and x2=179, i.e. 160 columns.
        final int x2 = (int) Math.round((rightPct) * (this.getWidthPx())) - 1;
        final int y1 = (int) Math.round((topPct) * (this.getHeightPx()));
        final int y2 = (int) Math.round((bottomPct) * (this.getHeightPx())) - 1;

        this.cutImage(x1, x2, y1, y2);

    }

    public void resizeToFormat(final boolean formatFilling, final boolean optimizeFormatFitting) {
        this.resizeToFormat(this.formatWidth, this.formatHeight, formatFilling, optimizeFormatFitting);
    }

    /**
     * formatFilling selects cropping to the format ratio, and otherwise white padding is added.
     * With optimizeFormatFitting, the format sides are swapped when the picture and format
     * orientations differ, so that a portrait picture receives a portrait format.
     */
    private void resizeToFormat(final double widthFormat, final double heightFormat, final boolean formatFilling, final boolean optimizeFormatFitting) {
        double wf = widthFormat;
        double hf = heightFormat;
        if (optimizeFormatFitting) {
            if (!this.hasOptimalRotation(widthFormat, heightFormat)) {
                hf = wf;
                wf = heightFormat;
            }
        }
        if (formatFilling) {
            this.resizeToFormatFF(wf, hf);
        } else {
            this.resizeToFormatVB(wf, hf);
        }
    }

    /**
     * Crops a centred region with the format ratio, keeping the full height when the picture is
     * wider than the format and the full width otherwise. Example: 4000x3000 with format 1:1 gives
     * w=3000 and x=500.
     */
    private void resizeToFormatFF(final double widthFormat, final double heightFormat) {
        int x = 0;
        int y = 0;
        final int origW = this.getWidthPx();
        int w = origW;
        final int origH = this.getHeightPx();
        int h = origH;

        final double ratioImg = ((double) w) / ((double) h);
        final double ratioFormat = (widthFormat) / (heightFormat);

        if (ratioImg > ratioFormat) {
            w = (int) (h * ratioFormat);
            x = (origW - w) / 2;
        } else {
            h = (int) (w / ratioFormat);
            y = (origH - h) / 2;
        }

        // getSubimage shares the original raster instead of copying pixels, so the old img
        // reference is dropped but its data stays in use.
        final BufferedImage dstImg = this.img.getSubimage(x, y, w, h);
        this.destroy();
        this.img = dstImg;
    }

    /**
     * Pads instead of cropping: the canvas is enlarged along the short direction to match the
     * format ratio, the picture is centred and the rest is filled white. Example: 4000x3000 with
     * format 1:1 gives heightNew=4000 and y=500.
     */
    private void resizeToFormatVB(final double widthFormat, final double heightFormat) {
        int x = 0;
        int y = 0;

        final int w = this.getWidthPx();
        final int h = this.getHeightPx();

        int widthNew = w;
        int heightNew = h;

        final double ratioImg = ((double) w) / ((double) h);
        final double ratioFormat = (widthFormat) / (heightFormat);

        if (ratioImg > ratioFormat) {
            // zu breit
            heightNew = (int) (widthNew / ratioFormat);
            y = (heightNew - h) / 2;
        } else {
            // zu hoch
            widthNew = (int) (heightNew * ratioFormat);
            x = (widthNew - w) / 2;
        }

        final BufferedImage dstImg = new BufferedImage(widthNew, heightNew, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = dstImg.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, widthNew, heightNew);
        g.drawImage(this.img, x, y, w, h, null);
        g.dispose();
        this.destroy();
        this.img = dstImg;
    }

    public boolean load(final File fileSrc) {
        return this.load(fileSrc, 0);
    }

    /**
     * Always releases the previous image first, so a failed load leaves the object empty.
     * fileLoaded stays set when the file exists but cannot be decoded. The subsampling limit is
     * applied only on the ImageIO path, and 0 means full resolution.
     */
    public boolean load(final File fileSrc, final int subsamplingMaxLengthPx) {
        boolean result = false;
        this.destroy();
        this.fileLoaded = null;
        if ((fileSrc == null) || !fileSrc.isFile()) {
            return false;
        }
        this.fileLoaded = fileSrc;
        if (isHeicHeifAvifFile(fileSrc)) {
            result = loadImgHeic(fileSrc);
        } else {
            result = loadImgAwt(fileSrc, subsamplingMaxLengthPx);
        }
        return result;
    }

    private static String getFileExtension(File file) {
        String name = file.getName();
        int lastDot = name.lastIndexOf('.');

        // lastDot > 0 gives names such as .hidden no extension, and the upper bound rejects a
        // trailing dot; the extension is returned in lower case.
        if (lastDot > 0 && lastDot < name.length() - 1) {
            return name.substring(lastDot + 1).toLowerCase();
        }

        return ""; // No extension found or it's a hidden file without extension
    }

    private static boolean isHeicHeifAvifFile(File file) {
        String extension = getFileExtension(file);
        String[] extensionValues = {"heic", "heif", "avif"};
        List<String> heicAvifFileExtensions = Arrays.asList(extensionValues);
        return heicAvifFileExtensions.contains(extension.toLowerCase());
    }

    /**
     * The decoder delivers packed ARGB ints, which are written into an RGB image, so any alpha
     * channel is dropped. Nothing here catches what the decoder throws, so it passes up through
     * load.
     */
    private boolean loadImgHeic(File file) {
        boolean result = false;
        this.img = null;

        try (IOFileStream fs = new IOFileStream(file, IOMode.READ)) {
            HeicImage image = HeicImage.load(fs);

            int width = (int) image.getWidth();
            int height = (int) image.getHeight();

            // Creating a BufferedImage of RGB
            this.img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int[] pixels = image.getInt32Array(PixelFormat.Argb32);

            this.img.setRGB(0, 0, width, height, pixels, 0, width);

            result = true;

        }

        return result;
    }

    private boolean loadImgAwt(File file, int subsamplingMaxLengthPx) {
        boolean result = false;
        this.img = null;

        try (ImageInputStream input = ImageIO.createImageInputStream(file)) {

            try {
                if (input == null) {
                    throw new IOException("Could not open ImageInputStream for file " + file);
                }
                // Positions the stream at its start before readers are chosen and probe its
                // header.
                input.seek(0);

                final Iterator<ImageReader> it = ImageIO.getImageReaders(input);
                if (!it.hasNext()) {
                    throw new IOException("No image reader for: " + file);
                }

                ImageReader reader = it.next();
                try {
                    reader.setInput(input, false, false);

                    ImageReadParam param = reader.getDefaultReadParam();
                    if (subsamplingMaxLengthPx > 0) {

                        int minIndex = reader.getMinIndex();
                        log.debug("Subsampling for " + file.getPath());
                        int originalWidth = reader.getWidth(minIndex);
                        int originalHeight = reader.getHeight(minIndex);
                        int originalLength = Math.max(originalWidth, originalHeight);
                        // Reads every n-th pixel so that the longest side comes out near the
                        // limit. Example: 6000x4000 with a limit of 1500 gives factor 4 and about
                        // 1500x1000; the factor never drops below 1, so a small image is read at
                        // full size.
                        int samplingFactor = Math.max(1, originalLength / subsamplingMaxLengthPx);
                        param.setSourceSubsampling(samplingFactor, samplingFactor, 0, 0);

                    } else {
                        log.debug("No subsampling for " + file.getPath());
                    }

                    this.img = reader.read(0, param);
                    if (this.img != null) {
                        result = true;
                    }

                    reader.getNumThumbnails(0);

                } finally {
                    // The reader is disposed even when read fails; the outer try-with-resources
                    // then closes the stream.
                    reader.dispose();
                }
            } catch (final Exception e) {
                // Any read failure is logged and load returns false with img still null.
                log.error("Loading file (awt/adv), cannot load image, " + e.toString() + ": " + file.getName(), e);
            }

        } catch (IOException e) {
            log.error("Loading file (awt/adv), cannot create input stream: " + file.getName(), e);
        }

        return result;

    }

    public BufferedImage getImage() {
        return this.img;
    }

    /**
     * Can be called repeatedly; after it, getImage returns null and the size methods throw until a
     * new image is set.
     */
    public void destroy() {
        if (this.img != null) {
            this.img.flush();
        }
        this.img = null;
    }

    @Override
    protected void finalize() {
        this.destroy();
        instanceCount--;
    }

    /**
     * Requires a loaded image, because img is dereferenced without a check.
     */
    public int getWidthPx() {
        return this.img.getWidth(null);
    }

    public int getHeightPx() {
        return this.img.getHeight(null);
    }

    public boolean isUprightPicture() {
        return ImageObject.isUpright(this.getWidthPx(), this.getHeightPx());
    }

    public boolean isUprightFormat() {
        return ImageObject.isUpright(this.formatWidth, this.formatHeight);
    }

    /**
     * Only a strictly taller shape counts as upright, so a square counts as landscape.
     */
    public static boolean isUpright(final double width, final double height) {
        return width < height;
    }

    public boolean hasOptimalRotation() {
        return (this.isUprightPicture() == this.isUprightFormat());
    }

    public boolean hasOptimalRotation(final double formatWidth, final double formatHeight) {
        return (this.isUprightPicture() == isUpright(formatWidth, formatHeight));
    }

    /**
     * Applies the same crop rule as resizeToFormatFF to a rectangle given by corners, here with
     * exclusive ends (x2 - x1), and returns only the resulting size. Example: (0,0,4000,3000) with
     * 16:9 gives ratio 1.333 < 1.778, so h=(int)(4000/1.778)=2250.
     */
    public static Dimension calcMeasuresDependentOnFormatFF(final int x1, final int y1, final int x2, final int y2, final double formatWidth, final double formatHeight) {
        final Dimension dim = new Dimension(0, 0);
        int w = x2 - x1;
        int h = y2 - y1;

        final double ratioImg = ((double) w) / ((double) h);
        final double ratioFormat = (formatWidth) / (formatHeight);

        if (ratioImg > ratioFormat) {
            w = (int) (h * ratioFormat);
            dim.setSize(w, h);
        } else {
            h = (int) (w / ratioFormat);
            dim.setSize(w, h);
        }

        return dim;
    }

    public boolean savePng(final File file) {
        return this.savePicture(file, "png", 100);
    }

    public boolean saveJpeg(final File file) {
        return this.savePicture(file, "jpg", 85);
    }

    public boolean saveJpeg(final File file, final int quality) {
        return this.savePicture(file, "jpg", quality);
    }

    /**
     * Only png and jpg are accepted. Quality affects only JPEG, and PNG ignores it. Without an
     * image the result is false, and any exception is logged rather than thrown.
     */
    private boolean savePicture(final File file, final String format, final int quality) {
        boolean result = false;

        switch (format) {
            case "png":
            case "jpg":
                break;
            default:
                return false;

        }

        try {
            if (this.img != null) {
                switch (format) {
                    case "png":
                        // ImageIO.write returns false when no writer for the format accepts the
                        // image, and that becomes the result.
                        if (!ImageIO.write(this.img, format, file)) {
                            result = false;
                        } else {
                            result = true;
                        }
                        break;
                    case "jpg":
                        result = this.savePictureJpeg(file, format, quality);
                        break;
                }
            }
        } catch (Exception e) {
            log.error("Error in savePicture for {}", file.getPath(), e);
        }

        return result;
    }

    /**
     * The quality is given in percent and mapped to the 0 to 1 range that ImageIO expects, e.g. 85
     * gives 0.85. The outer catch covers a missing JPEG writer and failures while closing the
     * streams.
     */
    private boolean savePictureJpeg(final File targetFile, final String format, final int quality) {
        boolean result = false;
        try {
            final ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            final JPEGImageWriteParam jpegParams = (JPEGImageWriteParam) writer.getDefaultWriteParam();
            jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            jpegParams.setCompressionQuality((float) quality / (float) 100);
            jpegParams.setOptimizeHuffmanTables(true);

            FileOutputStream os = null;
            ImageOutputStream stream = null;
            try {
                os = new FileOutputStream(targetFile);
                stream = ImageIO.createImageOutputStream(os);
                writer.setOutput(stream);
                writer.write(null, new IIOImage(this.img, null, null), jpegParams);
                result = true;
            } catch (final Exception e) {
                log.error("Error2 in savePictureJpeg for " + targetFile.getPath(), e);
            } finally {
                // The image stream is closed before the file stream under it, and the writer is
                // disposed whether or not writing succeeded.
                if (stream != null) {
                    stream.close();
                }
                if (os != null) {
                    os.close();
                }
                writer.dispose();
            }
        } catch (final Exception e) {
            log.error("Error1 in savePictureJpeg for " + targetFile.getPath(), e);
        }
        return result;
    }

    @Override
    public String toString() {
        // Requires a loaded image, like the size getters.
        return "w/h = " + this.getWidthPx() + "/" + this.getHeightPx() + "px";
    }

    /**
     * Chooses a reader by the file name ending and returns the metadata of image 0, or null for
     * other endings or on any error.
     */
    private IIOMetadata loadExifData(File fileFrom) {
        IIOMetadata metadata = null;
        if ((fileFrom != null) && !"".equals(fileFrom.getPath()) && fileFrom.exists()) {
            String fileSuffix = "none";
            if (fileFrom.getName().toLowerCase().endsWith("jpg")
                    || fileFrom.getName().toLowerCase().endsWith("jpeg")) {
                fileSuffix = "jpg";
            }
            if (fileFrom.getName().toLowerCase().endsWith("png")) {
                fileSuffix = "png";
            }
            if (fileFrom.getName().toLowerCase().endsWith("tiff")
                    || fileFrom.getName().toLowerCase().endsWith("tif")) {
                fileSuffix = "tiff";
            }
            if (!"none".equals(fileSuffix)) {
                try {
                    final Iterator<ImageReader> it = ImageIO.getImageReadersBySuffix(fileSuffix);
                    if (it.hasNext()) {
                        final ImageReader reader = it.next();
                        if (reader != null) {
                            reader.setInput(ImageIO.createImageInputStream(new FileInputStream(fileFrom)));
                            metadata = reader.getImageMetadata(0);
                        }
                    } else {
                        log.trace("No reader plugin found for " + fileSuffix);
                    }
                } catch (IOException e) {
                    log.error("loadExifData/IOException for " + fileSuffix, e);
                    metadata = null;
                } catch (final Throwable e) {
                    log.error("loadExifData/Exception for " + fileSuffix, e);
                    metadata = null;
                }
            }
        }
        return metadata;
    }

    /**
     * Loads the first embedded thumbnail of image 0 instead of the full picture. The current img
     * is replaced without destroy, and fileLoaded is left unchanged. The result is false when
     * there is no thumbnail or any step throws.
     */
    public boolean loadExifPreview(final File file) {
        boolean result = false;
        try {
            final ImageInputStream input = ImageIO.createImageInputStream(file);
            try {
                final Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
                if (!readers.hasNext()) {
                    throw new IllegalArgumentException("No image reader found for: " + file);
                }
                final ImageReader reader = readers.next();
                try {
                    reader.setInput(input);
                    final int numThumbs = reader.getNumThumbnails(0);
                    if (numThumbs > 0) {
                        this.img = reader.readThumbnail(0, 0);
                        if (this.img != null) {
                            result = true;
                        }
                    }
                } finally {
                    reader.dispose();
                }
            } finally {
                input.close();
            }

        } catch (final Throwable e) {
            log.warn("Loading exif preview: " + file.getName(), e);
        }

        return result;
    }

    @SuppressWarnings("unused")
    private void printMetadataDump(IIOMetadata meta) {
        if (meta == null) {
            return;
        }
        ImageMetadataUtilities.dumpMetadataNative(meta);
        ImageMetadataUtilities.dumpMetadataStandard(meta);
    }

    private void readColorModel() {
        this.img.getColorModel();
    }

    public void rotate(final double angle) {
        if ((this.img == null) || (angle == 0d)) {
            return;
        }
        // Uses absolute sine and cosine to compute the bounding box of the rotated rectangle.
        // Example: 400x300 at 90 degrees gives 300x400.
        double sin = Math.abs(Math.sin(Math.toRadians(angle))), cos = Math.abs(Math.cos(Math.toRadians(angle)));
        int w = this.getWidthPx();
        int h = this.getHeightPx();
        int neww = (int) Math.floor(w * cos + h * sin);
        int newh = (int) Math.floor(h * cos + w * sin);
        BufferedImage rotatedimg = new BufferedImage(neww, newh, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rotatedimg.createGraphics();
        // The translation centres the original on the larger canvas, and rotating about the image
        // centre keeps it there; corners not covered stay black.
        g.translate((neww - w) / 2, (newh - h) / 2);
        g.rotate(Math.toRadians(angle), w / 2, h / 2);
        g.drawRenderedImage(this.img, null);
        g.dispose();
        this.destroy();
        this.img = rotatedimg;
    }

    /**
     * Runs exiftool to copy the ICC profile tag from fromfile into tofile, and returns true only
     * on exit code 0. The executable path is relative to the working directory and depends on the
     * operating system; on other systems it stays the path unknown, and the exists check decides.
     */
    public static boolean copyProfileData(final File fromfile, final File tofile) throws IOException, InterruptedException {
        // From Windows:
        // .\exiftool -tagsfromfile 100_0081.JPG -icc_profile 100_0081.PNG 
        // get real executable file
        File execfile = new File("unknown");
        if (OSUtilities.isWindows()) {
            execfile = new File("ext\\exiftool\\curt\\exiftool.exe");
        }
        if (OSUtilities.isMac()) {
            execfile = new File("ext/exiftool/curt/exiftool");
        }

        if (!execfile.exists()) {
            log.error("exiftool not found: " + execfile.getPath());
            return false;
        }
        if (!fromfile.exists()) {
            log.error("from file not found: " + fromfile.getPath());
            return false;
        }
        if (!tofile.exists()) {
            log.error("to file not found: " + tofile.getPath());
            return false;
        }

        // assemble arguments
        boolean result = false;
        String args = "-tagsfromfile ";
        String file1 = fromfile.getPath();
        String file2 = tofile.getPath();
        // The paths are quoted because they are joined into a single argument string, where spaces
        // would otherwise split them.
        file1 = "\"" + file1 + "\"";
        file2 = "\"" + file2 + "\"";
        args += file1;
        args += " -icc_profile ";
        args += file2;

        final SystemUtilities sc = new SystemUtilities();
        final int exitcode = sc.execWait(execfile, args);

        result = (exitcode == 0);
        log.trace("outtxt: " + sc.getOutputTxt().trim());
        if (!result) {
            log.trace("exiftool " + args);
            log.trace("Exit code = " + exitcode);
            log.trace("Error output: " + sc.getErrorTxt().trim());
        }
        // After success, the file named after the target plus _original is deleted.
        if (result) {
            final File tofileorig = new File(tofile.getPath() + "_original");
            if (tofileorig.exists()) {
                tofileorig.delete();
            }
        }
        return result;
    }

    public void setFormat(final double w, final double h) {
        this.formatWidth = w;
        this.formatHeight = h;
    }

    /**
     * On the ImageIO path, only the reader's width and height for image 0 are queried, without
     * reading the pixels. The result is null when no reader matches, and stream errors are thrown
     * to the caller.
     */
    public static Dimension readImageWidthHeightWithoutLoadingImg(File file) throws IOException {

        
        if (isHeicHeifAvifFile(file)) {
            try (IOFileStream fs = new IOFileStream(file, IOMode.READ)) {
                HeicImage image = HeicImage.load(fs);
                int width = (int) image.getWidth();
                int height = (int) image.getHeight();
                return new Dimension(width, height);

            }
        } else {
            
            try ( ImageInputStream in = ImageIO.createImageInputStream(file)) {
                final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (readers.hasNext()) {
                    final ImageReader reader = readers.next();
                    try {
                        reader.setInput(in);
                        return new Dimension(reader.getWidth(0), reader.getHeight(0));
                    } finally {
                        reader.dispose();
                    }
                }
            }
        }
        return null;
    }

    public File getFile() {
        return getFileLoaded();
    }

    public File getFileLoaded() {
        return fileLoaded;
    }

    public double getFormatWidth() {
        return this.formatWidth;
    }

    public double getFormatHeight() {
        return this.formatHeight;
    }

}
