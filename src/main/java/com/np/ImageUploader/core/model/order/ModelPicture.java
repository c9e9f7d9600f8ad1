/*
 * Models one picture in a picture order: its source file, product and surface, count, clip
 * rectangle, rotation and fill mode. From these it builds a cached preview thumbnail and, through
 * process, a final print file. Setters that change the image (set, setProduct, setClipArea,
 * setFormatFilling, rotateNext) mark the object dirty, so the next getThumb rebuilds the preview;
 * getThumb also rebuilds when asked for a different size. Products and surfaces are looked up
 * through PersistProduct with a JdbcConnect from the caller. Pricing, invoice text and filtering
 * read the product, the surface and the owning order's flags.
 */
package com.np.ImageUploader.core.model.order;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.model.ModelBase;
import com.np.ImageUploader.core.model.masterdata.ModelProduct;
import com.np.ImageUploader.core.model.masterdata.ModelProductGroup;
import com.np.ImageUploader.core.model.masterdata.ModelProductPrice;
import com.np.ImageUploader.core.model.other.NpFileHandling;
import com.np.ImageUploader.core.persistence.PersistProduct;
import com.renrolor.db.JdbcConnect;
import com.renrolor.libraries.ImageObject;
import com.renrolor.libraries.ImageObjectCached;
import com.renrolor.libraries.OSUtilities;

import java.awt.Dimension;
import java.awt.image.ColorModel;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModelPicture implements ModelBase, Serializable
{
	private static final long serialVersionUID = -4839131057750560375L;
	
	private static Logger log = LogManager.getLogger();
	
	/**
	 * Shared counter that hands out uniquePicId values 1, 2, 3 in construction order; the id
	 * appears in log messages and in the temp name of the final file.
	 */
	private static int runningId = 1; 
	private int uniquePicId = -1; 
	
	private File fileSource;
	/**
	 * The first file given to setFileSource, kept when later sources replace it;
	 * createFinalFilename names the output after it, and the pixel sizes below are read from it.
	 */
	private File fileSourceFirst;
	/**
	 * Output of process; stays null until process reaches the point of naming the file.
	 */
	private File finalFile;
	private ImageObjectCached thumbImg = null;
	private File thumbLastFile = null;
	private int count = 1;
	/**
	 * Pixel size of fileSourceFirst, read once; -1 until read, and 700 when reading fails.
	 */
	private int fileSourceWidthPx = -1;
	private int fileSourceHeightPx = -1;
	
	// Defines the clip area in the picture (where to cut)
	private double picClipLeftPct = -1;
	/**
	 * Each bound is a fraction of the source size measured from the left or top edge, e.g. left
	 * 0.1 and right 0.7 keep the middle 0.6 of the width; -1 marks an unset bound, and all four at
	 * -1 means unclipped.
	 */
	private double picClipRightPct = -1;
	private double picClipTopPct = -1;
	private double picClipBottomPct = -1;
	
	private ModelProduct product;
	private ModelOrderPicture order;
	private boolean isInCart = false;
	private boolean isMainPic = true;
	/**
	 * Passed to resizeToFormat for both the thumbnail and the final file, and shown as (F) or (V)
	 * in the invoice line text.
	 */
	private boolean formatFilling = true;

	private boolean isAndruck = false;
	/**
	 * Set only after process has saved the final file and copied its profile; once true,
	 * createFinalFilename enforces the output extension.
	 */
	private boolean isProcessed = false;
	/**
	 * Chosen by set from the source extension and read by process and createFinalFilename.
	 */
	private String finalFileExtension = "JPEG"; // "JPEG" or "PNG" 
	
	private ModelProduct surface; // optional
	
 	//constants
	public static final int thumbCacheSize1Large = 800;
	public static final int thumbCacheSize2Small = 145;
	
	private int rotation = 0; // 0, 1, 2, 3 are possible => multiplied by the 90 degrees
	
	// cache (is set to true at start, as an invalid cache)
	boolean dirty = true;
		
	/**
	 * Size of the last built thumbnail; a request with another size rebuilds the cache even when
	 * nothing is dirty.
	 */
	private int thumbLastWidth = 0;
	private int thumbLastHeight = 0;
  
	public class ModelPictureException extends Exception{
		private static final long serialVersionUID = 3419307705557495354L;

		public ModelPictureException(String msg) 
	    {
	      super(msg);
        }
    };

	/**
	 * Each instance takes the next counter value, so ids within one run never repeat.
	 */
	public ModelPicture(ModelOrderPicture order)
	{
		this.order = order;		
		this.uniquePicId = runningId++;
	}
	
	public ModelPicture(ModelOrderPicture order, File file)
	{
		this(order);
		// The result of set is ignored: a path that is not a regular file leaves fileSource null.
		this.set(file);		
	}
	
	public String getSurfaceTxt() {
		// Needs surface to be set; every setSurface call leaves it non-null.
		return this.surface.getDescription();
	}	
	
	
	public void setSurface(JdbcConnect conn, String surfaceTxt) 
	{	
		PersistProduct p = new PersistProduct(conn);	

	    // Looks up the product's surface sub-product by its description, then falls back to the
	    // product's default surface, and finally to an empty ModelProduct. The lookups use
	    // this.product, so the product must already be assigned.
	    this.surface = p.getSubProductByTxt(5, surfaceTxt, this.product, false, true);
	    if (this.surface==null) {
	    		this.surface = p.getDefaultSubProduct(5, this.product);
	    }
	    if (this.surface==null) {
	    		// prevent null exceptions
	    		this.surface = new ModelProduct();
	    }
	}
	
	public ModelProduct getSurface() 
	{	return this.surface;}
	
	public int getCount() 
	{	return count;
	}
	
	public void setIsInCart(Boolean isInShopcart)
	{
		isInCart = isInShopcart;
	}
	
	public void setCount(int count)
	{
		// Counts below 1, e.g. 0 or -3, are stored as 1.
		if (count < 1) {
			count = 1;
		}
		this.count = count;
	}
	
	public void deleteMeFromOrder() 
	{	order.delete(this);
	}
	
	public File getFinalFile() 
	{	
		return finalFile;
	}

	private void setFinalFile(File file) 
	{	
		this.finalFile = file;
	}
	
	public boolean set(File file) 
	{
		boolean result = false;
		
		// A missing path or a directory returns false and changes nothing.
		if (file.isFile()) {
			this.setFileSource(file);	
			
			OSUtilities.Filename fileext;
			fileext = new OSUtilities.Filename(file.getName(), File.separatorChar, '.');
			// Only a png extension, in any case, selects PNG; e.g. photo.PNG gives PNG and
			// photo.tif gives JPEG.
			String ext = fileext.getExtension().toLowerCase(); 
			String extFinal = "JPEG";  // Default
			switch (ext) {
			case "png":
				extFinal = "PNG";
				break;
			}
			finalFileExtension = extFinal;
			
			this.setDirty();	
			result = true;
		}
		
		return result;
	}
	
	
	// Important: This is the creation of the picture for VIEWING in 
	// any case - NOT for printing!
	public ImageObject getThumb(JdbcConnect conn, int width, int height) 
	{	// cache check
		if (this.dirty || this.thumbImg == null || this.thumbImg.getImage() == null
				|| this.thumbLastWidth != width || this.thumbLastHeight != height) {
			
			// Cleared up front; any setter called afterwards sets it again and forces the next
			// rebuild.
			this.dirty = false;
			
			// recalculate cache
			log.trace("thumb recalc #" + this.uniquePicId);
			
			// TODO: check if an old image can be reused!
			if (this.thumbImg != null) { 
				this.thumbImg.destroy();
			}
			this.thumbImg = new ImageObjectCached();
				
			//  We have to load a bigger file into the cache if the picture is cut!
			// (alternatively the big picture from the disk could be re-used here!)
			int widthLoad = width;
			int heightLoad = height;
			// A clipped thumbnail is loaded at a fixed size so the cut-out keeps enough pixels: if
			// the smaller clip side is below half the image, e.g. width 0.4 and height 0.6 gives
			// 0.4, it loads 800 px, otherwise 145 px.
			if (this.isClipped()) { 
				boolean small = this.getPicClipMinPct() < 0.5;   
				widthLoad  = heightLoad = small ? ModelPicture.thumbCacheSize1Large : ModelPicture.thumbCacheSize2Small;
			}
			
			File file = this.getFileSource();
			// Returns null when the source cannot be loaded into the cache; getThumbIcon then
			// returns no icon.
			if (!this.thumbImg.loadFromCache(file, widthLoad, heightLoad, false)) {
				return null;
			}

			// The steps run in a fixed order: format, clip cut, fill to the format ratio, final
			// resize, rotation, then border trim. This way the percentage clip applies to the
			// unrotated source and the trim applies to the finished preview.
			if (this.getProduct() != null) {
				this.thumbImg.setFormat(this.getProduct().getFormatWidth(),
										this.getProduct().getFormatHeight());
			}
			
			// cutting
			this.thumbImg.cutImagePct (
								getPicClipLeftPct(), getPicClipRightPct(), getPicClipTopPct(), getPicClipBottomPct()
					);
			// filling
			this.thumbImg.resizeToFormat(formatFilling, true);
			// then the final width
			this.thumbImg.resize(width, height, true);
			// Stored after the resize, so the cache check above compares against the size actually
			// requested.
			this.thumbLastWidth = width;
			this.thumbLastHeight = height;

			// rotation has to be at the end
			this.thumbImg.rotate(this.getRotation() * 90);
			
			// cut away the border in mm or in % (same as the final image)
			if (this.getProduct() != null) {
				ModelProductGroup pg = this.getProduct().getProductGroup(conn);
				
				// Cut away, if border is available (value > 0)
				int borderPxLR = 0;
				int borderPxTB = 0;
				double borderMm = pg.getBorderTrimmingMm();
				double borderPct = pg.getBorderTrimmingPct();
				
				// The format is in cm, so borderMm / (width * 10) is the border's share of the
				// width; e.g. a 400 px wide thumb, a 3 mm border and a 10 cm format give 400 * 3 /
				// 100 = 12 px.
				if (borderMm > 0) {
					// the format is given in cm
					borderPxLR = (int)(this.thumbImg.getWidthPx() * (borderMm / (this.getProduct().getFormatWidth() * 10)) );
					borderPxTB = (int)(this.thumbImg.getHeightPx() * (borderMm / (this.getProduct().getFormatHeight() * 10)) );
				} 

				// A percentage border, when set, replaces the mm result; e.g. 2 % of 400 px gives
				// 8 px.
				if (borderPct > 0) {
					borderPxLR = (int)(this.thumbImg.getWidthPx() * borderPct / 100.0);
					borderPxTB = (int)(this.thumbImg.getHeightPx() * borderPct / 100.0);
				}
				
				if (borderPxLR > 0 || borderPxTB > 0) {
					// The same amount is trimmed from the left and right, and the same from the
					// top and bottom.
					this.thumbImg.cutImageFromOutside(borderPxLR, borderPxLR, borderPxTB, borderPxTB) ;
				}
				
			} else {
				log.error("no cutting due to product not set for in ModelPicture::getThumb");
			}
			
			if (this.thumbImg != null) {		
				//save perma (for web page)
				File myfile = new File(NpFileHandling.getTmpFilename("thmb","thumb", "jpg"));
				
				// On a failed save, thumbLastFile becomes null instead of keeping an older file.
				if (!this.thumbImg.saveJpeg(myfile) ) {
					myfile = null;
				}
				this.setThumbLastFile(myfile);
			}
		}
		
		return this.thumbImg;
	}
	
	
	
	public ImageIcon getThumbIcon(JdbcConnect conn, int width, int height) 
	{	ImageIcon icon = null;
		ImageObject img = getThumb( conn,  width,  height);
		if (img != null) {
			icon = img.getImageIcon();
		}
		return icon;
	}
	
	@Override
	public void setFromJson(JsonObject json) 
	{
	}

	
	public ModelProduct getProduct() {
		return this.product;
	}
	
	// if necessary => will invalidate/delete the clip area!
	public void setProduct(JdbcConnect conn, ModelProduct product) {

		// Reassigning the same product object does nothing, and the surface and cache stay as they
		// are.
		if (this.product != product) {
				if ((this.product != null) && (product != null)) {
					String oldf = this.product.getFormatWidth() +":"+ this.product.getFormatHeight();    
					String newf = product.getFormatWidth() +":"+ product.getFormatHeight();
					// Formats are compared as "width:height" strings, e.g. "13:18" against
					// "10:15"; only a real format change on a clipped picture drops the clip.
					if (!oldf.equals(newf) && this.isClipped()) {
						// Clip area will be invalidated/deleted
						this.resetClipArea();
					}
				}
				
				// Assigned before setSurface, because the surface lookup runs against
				// this.product.
				this.product= product;
				
				// The previous surface description is used to find the same surface under the new
				// product; "" is passed when there was none.
				String prevSurfaceTxt = "";
				if (this.surface != null) {
					prevSurfaceTxt = this.surface.getDescription();
				}
				setSurface(conn, prevSurfaceTxt);
				
				this.setDirty();
		}
	}
	
	public void setDefaultSubProducts(JdbcConnect conn, int productGroupMain) {
		// Just this time we directly set the default product!
		this.setDefaultProduct(conn,  productGroupMain);
	}
	
	public void setDefaultProduct(JdbcConnect conn, int productGroup) 
	{
		PersistProduct pp = new PersistProduct(conn);

		// When no default product exists, the current product stays unchanged.
		ModelProduct product = pp.getDefaultProduct(productGroup, true);

		if (product != null) {
			this.setProduct(conn, product);
		}
	}
	
	public ModelProductPrice getProductPrice(JdbcConnect conn, int countAll) 
	{
		ModelProduct prod;
		ModelProductPrice productPrice = null;		
		prod = getProduct();
		if (prod != null) {
			productPrice = prod.getProductPrice(conn, countAll);
		}
		
		return productPrice;
	}
	
	/**
	 * Adds the product price and the surface price for the countAll tier, with a missing price
	 * counting as 0; e.g. 2.50 plus 0.80 gives 3.30.
	 */
	public double getUnitPrice(JdbcConnect conn, int countAll) 
	{	
		ModelProduct prod;
		ModelProductPrice pp;
		double priceProduct = 0;
		double priceSurface = 0;
		prod = getProduct();
		if (prod != null) {
			pp = prod.getProductPrice(conn, countAll);
			if (pp != null) {
				priceProduct = pp.getPrice();
			}
		}

		prod = getSurface();
		if (prod != null) {
			pp = prod.getProductPrice(conn, countAll);
			if (pp != null) {
				priceSurface = pp.getPrice();
			}
		}
		
		return priceProduct + priceSurface;
	}
	

	public double getPostageCosts(JdbcConnect conn, boolean isDeliveryGermany) 
	{
		// Needs a product; with none set, this throws NullPointerException.
		return getProduct().getPostageCosts(conn, isDeliveryGermany);
	}

	public boolean isInShopCart() 
	{
		return this.isInCart;
	}

	public String getInvoiceLineItemText() 
	{
		String txt = "";
		
		ModelProduct prod = this.getProduct();
		// Reads the owning order's collection before the null checks, so order must be set.
		ModelOrderCollection coll = this.order.getColl();
		
		if (prod == null) {
			return "";
		}
		if (coll == null) {
			return "";
		}
		
		if (isAndruck) {
			txt += "Andruck, ";
		}
		
		// Builds text such as "Andruck, Poster (30 x 20 cm), Matt (F), ICC"; the size is added
		// only for price type "C", and the fill suffix only for main pictures outside groups 10, 8
		// and 17.
		txt += prod.getDescription(); 
		if ("C".equals(prod.getPriceType())) {
			txt += " (" + prod.getFormatWidth() + " x " + prod.getFormatHeight() + " cm)"; 
		}

		if (this.surface != null) {
			txt += ", " + this.surface.getDescription();
		}
		
		if (!(prod.getProductGroupId() == 10 || prod.getProductGroupId() == 8 || prod.getProductGroupId() == 17)
			&& isMainPic) {
			txt += this.isFormatFilling() ? " (F)" : " (V)";
		}
		if (this.order.isIcc()) {
			txt += ", ICC";
		}
		if (this.order.isDsc()) {
			txt += ", DSC";
		}
		if (this.order.hasSchmuckrand()) {
			txt += ", WRAND";
		}
		if (this.getProduct().getProductGroupId() == 0) {
			if (coll.isOptionFilenameOnly()) {
				txt += ", ND";
			}
			if (coll.isOptionNoBacksideTxt()) {
				txt += ", KR";
			}
		}
		
		return txt;
	}

	
	public int getUniquePicId() 
	{	return this.uniquePicId;
	}


	public String createFinalFilename() 
	{	
		// Named after the first source, not the current one, so renaming the source through
		// setFileSource keeps the original name.
		String filename = getFileSourceFirst().getName();

		// Shorten 
		filename = OSUtilities.checkFilepath(filename, 60);
		// Lowercase
		filename = filename.toLowerCase();
		
		// Before process succeeds, the name keeps its own extension; afterwards PNG and JPEG both
		// map to jpg. E.g. IMG_01.JPG with count 2 gives "2 img_01.jpg".
		if (isProcessed) {
			// check if file ending matches!
			String ext;
			switch (this.finalFileExtension) {
			case "xxx":
				ext = "png";
				break;
			case "PNG": // process writes PNG as JPEG
			case "JPEG":
			default:
				ext = "jpg";
				break;
			}
		
			if (!filename.endsWith(ext)) {
				filename= OSUtilities.addFileExtension(filename, ext);
			}
		}

		// The count prefix keeps copies of the same picture apart and shows the quantity.
		return this.getCount() + " " + filename;
	}


	// Will be used for the shop cart when 
	// a) the lightbox LineItem is the same as the current one
	// b) no filter is available
	public String getInvoiceDescription() {
		// An empty short description becomes a lone newline, and a non-empty one is returned
		// unchanged.
		String tmp = this.getProduct().getShortDescription();
		return tmp + ("".equals(tmp) ? "\n" : "");
	}




	// Main criteria: Returns true if for a proposed product group the current picture
	// 				 is 
	//				 a) in the shopping cart AND has the same line item text; level => maximum! 
	//               OR b) in the same group but NOT in the shopping cart 
	//               or c) when nProductGroupId = -1 and lineItemTxt is NULL
	public boolean matchFilter(int nProductGroupIdCurrent, String lineItemTxt, boolean showOnlyPicsNotInCart) {
		
		// Needs a product; sameGroup reads its group id.
		boolean noLineItemFilter = (lineItemTxt == null || "".equals(lineItemTxt));
		boolean sameGroup = (this.getProduct().getProductGroupId() == nProductGroupIdCurrent);
		
		
		// Group -1 with no line item filter accepts every picture: those in the cart match here,
		// and the rest match the final check below.
		if (nProductGroupIdCurrent == -1) {
			// Special mode (e.g. creative): Return only pictures that ARE in the shopping cart!
			if (noLineItemFilter && isInShopCart()) {
				return true;
			} 
		} else {
			// a)
			// when a line item is selected the identical pictures should be shown
			if (sameGroup) {
				if (noLineItemFilter) {
					// b)
					return (showOnlyPicsNotInCart) ? !isInShopCart() : true;
				} else if (lineItemTxt.equals(getInvoiceLineItemText()) && isInShopCart()) { 
					return true;
				}
			}
		}
		
		// when filtering is switched on, then not yet selected pictures should also be shown
		if (showOnlyPicsNotInCart && sameGroup && !isInShopCart()) {
			return true;
		}

		// when no filtering is active
		if (nProductGroupIdCurrent == -1 && noLineItemFilter) {
			return true;
		}

		return false;
	}


	// The result is saved to a new file
	public boolean process(boolean isWeakSystem) 
			throws ModelPictureException, IOException, InterruptedException 
	{  	
		
	    boolean result = false;
 	    ImageObject img;
 	    
 	    log.trace("File #" + this.uniquePicId + ": Start ModelPicture::process");
	    
		// Returns false and only logs when the source file, the product or the image load is
		// missing; I/O and interruption errors propagate to the caller.
		if (this.fileSource.isFile())   {
		
			if (this.getProduct() != null) {

				img = new ImageObject();
		        
					if (img.load(this.getFileSource())) {

							img.setFormat(this.getProduct().getFormatWidth(),
										          this.getProduct().getFormatHeight());
						
						    // Stays -1 when no colour model is available, which leaves
						    // fixWrongColoursIssue false.
						    int pixelSize = -1;
							int numComponents = -1;
							if (img.getImage() != null) {
								ColorModel cm = img.getImage().getColorModel();
								if (cm != null) {
									cm.getComponentSize(0);
									pixelSize = cm.getPixelSize();
									numComponents = cm.getNumComponents();
									log.trace("pic #" + this.uniquePicId + ": pixel size/bits = " + cm.getPixelSize());
									log.trace("pic #" + this.uniquePicId + ": num components = " + cm.getNumComponents());
								}
							}							
	
							// Checks if we have to rewrite the picture because ICC profile issues could produce wrong colours. 
							boolean fixWrongColoursIssue = pixelSize > 8;   
							
							// cut the picture AND save the JPEG
							if (this.isClipped() || fixWrongColoursIssue) {
								// This also runs for unclipped pictures whose colour model has
								// more than 8 bits per pixel, e.g. 24-bit RGB, with all four
								// bounds at -1.
								img.cutImagePct (getPicClipLeftPct(), getPicClipRightPct(), getPicClipTopPct(), getPicClipBottomPct());
							}
				
							// resize to format-ratio
							int jpgQualityPct = this.product.getPostOrderJpegCompressionRatePct();
							log.trace("Writing pic #" + this.uniquePicId + " with compression rate pct = " + jpgQualityPct + "%");
							img.resizeToFormat(this.formatFilling, true); 
								
							// Shrink if necessary 						
							int maxAllowedPx = this.product.getPostOrderMaxPictureLengthPx();
							// Longer side of the filled image; e.g. 6000 x 4000 with a limit of
							// 3000 is scaled to fit a 3000 px box.
							int maxSizePx = (img.getWidthPx() > img.getHeightPx()) ? img.getWidthPx() : img.getHeightPx();
							
							// A limit of 0 or less disables shrinking, and weak systems skip it
							// entirely.
							if (maxSizePx > maxAllowedPx && maxAllowedPx > 0 && !isWeakSystem) {
								// We need a resize!
								log.trace("File #" + this.uniquePicId + ": Resizing pic from w/h " + img.getWidthPx() + "/" + img.getHeightPx() + " to mx " + maxAllowedPx + "px");
								img.resize(maxAllowedPx, maxAllowedPx, true, true);
							}
							
							
							// Write out an already scaled file and save the path to the resized file
							String ext;
							switch (this.finalFileExtension) {
							case "xxx":
								ext = "png";
								break;
							case "PNG":
							case "JPEG":
							default:
								ext = "jpg";
								break;
							}
							// Temp name built from the id, e.g. pic7.final with the chosen
							// extension.
							this.setFinalFile (new File(
									NpFileHandling.getTmpFilename
									("proc", "pic" + this.uniquePicId + ".final", ext 
							)));
							
							switch (this.finalFileExtension) {
							case "xxx":
								log.trace("File #" + this.uniquePicId + ": Writing PNG to " + this.getFinalFile().getName());
								result = img.savePng(this.getFinalFile());									
								break;
							case "JPEG":
							case "PNG":
							default:
								log.trace("File #" + this.uniquePicId + ": Writing JPG (" + jpgQualityPct + "%) to " + this.getFinalFile().getName());
								result = img.saveJpeg(this.getFinalFile(), jpgQualityPct);									
								break;
							}

							// Released before the profile copy, which works on the two files
							// rather than on the image in memory.
							img.destroy(); 
							
							// The result reflects only the save: a failed profile copy still
							// returns true but leaves isProcessed false.
							if (!result) {
								log.error(
										new ModelPictureException("File #" + this.uniquePicId + ": Could not save file!")
									);			
							} else {
		 	    				// Copy the profile (e.g. so that the colours will be correct) 
		 	    				if (!ImageObject.copyProfileData(this.getFileSource(), this.getFinalFile())) {
				               		  log.trace("Couldn't copy image profile");
		 	    				} else {
		 	    					this.isProcessed = true;
		 	    				}
							}
							
					} else {
						log.error("Error when loading image in ModelPicture::process " + this.getFileSource().getPath() + "!");
					}
					
			} else  {
				log.error("Product not set in ModelPicture::process");
			}

		} else {
			log.error("File not found when loading image in ModelPicture::process: " + this.fileSource.getPath());
		}

 	    return result;
	}


	public boolean isFormatFilling() 
	{
		return formatFilling;
	}


	public void setFormatFilling(boolean formatFilling) 
	{	
		if (this.formatFilling != formatFilling) {
			this.formatFilling = formatFilling;
			this.setDirty();	
		}
	}

	public void setDirty() 
	{
		this.dirty = true;
	}

	public File getThumbLastFile() {
		return thumbLastFile;
	}

	public void setThumbLastFile(File file) {
		this.thumbLastFile = file;
	}

	public void setFileSource(File fileSource) 
	{
		this.fileSource = fileSource;
		
		boolean isFirsttime = false;
		if (this.fileSourceFirst == null) { 
			this.fileSourceFirst = this.fileSource;
			isFirsttime = true;
		}
		
		loadFileSourceSizes(isFirsttime);
	}

	/**
	 * Dimensions are read only for the first source, so later replacements keep the original sizes
	 * for the dpi rating.
	 */
	private void loadFileSourceSizes(boolean isFirsttime) 
	{
		if (isFirsttime) {
			try {
				// 700 x 700 is kept if both the header read and the full load fail, or if an
				// exception is caught.
				this.fileSourceWidthPx = 700;
				this.fileSourceHeightPx = 700;
				Dimension d = ImageObject.readImageWidthHeightWithoutLoadingImg(this.fileSource);
				if (d != null) {
					this.fileSourceWidthPx = (int)d.getWidth();
					this.fileSourceHeightPx = (int)d.getHeight();
				} else {
					// Fallback: load the whole image
			        ImageObject img = new ImageObject();
			        if (img.load(this.fileSource)) {
			        	this.fileSourceWidthPx = img.getWidthPx();
			        	this.fileSourceHeightPx = img.getHeightPx();
			        }
			        img.destroy();
				}
			} catch (Exception ex) {
				log.error("Could not read image sizes for dpi info light", ex);
			}
		}
	}

	public File getFileSource() 
	{	return this.fileSource;
	}

	public File getFileSourceFirst() 
	{	return this.fileSourceFirst;
	}


	/**
	 * Cycles through 0, 1, 2, 3, with 3 wrapping to 0; each step is another 90 degrees applied in
	 * getThumb.
	 */
	public void rotateNext() 
	{	this.rotation++;
		if (this.rotation>3) {
			this.rotation = 0;
		}
		this.setDirty();
	}
	
	public int getRotation() 
	{	return this.rotation;
	}


	
	// Rates the resolution of the (clipped) source picture on the product format
	public int getDpiQualityId() 
	{	
		// Returns 0 without a product or sizes, 1 above 105 dpi, 2 above 65 dpi, and 3 otherwise.
		int levelDefaultLow = 65;  // warning
		int levelDefaultHigh = 105; // everything above: worry-free!
		
		int qualityId = 0;
		if (this.getProduct() != null) {
			double formatWidth = this.getProduct().getFormatWidth();
			double formatHeight = this.getProduct().getFormatHeight();
			if (fileSourceWidthPx > 0 && fileSourceHeightPx > 0 &&
				formatWidth > 0 && formatHeight > 0)
			{
				// Fraction of the source kept by the clip, 1 when unclipped.
				double pctWidth = getPicClipWidthPct();
				double pctHeight = getPicClipHeightPct();
				
				// do we have a clip?
				if (getPicClipLeftPct() > -1 && getPicClipRightPct() > -1) {
					pctWidth = getPicClipRightPct() - getPicClipLeftPct();
				}
				if (getPicClipTopPct() > -1 && getPicClipBottomPct() > -1) {
					pctHeight = getPicClipBottomPct() - getPicClipTopPct();
				}
				
				// The format width in cm / 2.54 gives inches; e.g. 3000 px, no clip and 20 cm give
				// 3000 / 7.87 ≈ 381 dpi, rated 1.
				double dpiWidth = this.fileSourceWidthPx * pctWidth  / (formatWidth / 2.54) ;
				double dpiHeight = this.fileSourceHeightPx * pctHeight / (formatHeight / 2.54);
				
				int dpiMin = (dpiWidth < dpiHeight) ? (int)  dpiWidth : (int) dpiHeight;
				
				if (dpiMin > levelDefaultHigh) {
					qualityId = 1;  // 1: good; worry-free
				} else if (dpiMin > levelDefaultLow) {
					qualityId = 2;  // 2: warning; maybe
				} else {
					qualityId = 3; // 3: not recommended; lowest level
				}
			}
		}
		return qualityId;
	}

	public void resetClipArea() 
	{
		this.setClipArea(-1, -1, -1, -1);
	}
	
	public void setClipArea(double leftPct, double rightPct, double topPct, double bottomPct) 
	{
		// The cache is marked dirty only when a bound actually changes.
		if (picClipLeftPct != leftPct || picClipRightPct != rightPct || 
			picClipTopPct != topPct || picClipBottomPct != bottomPct)
		{
			picClipLeftPct = leftPct;
			picClipRightPct = rightPct;
			picClipTopPct = topPct;
			picClipBottomPct = bottomPct;
			this.setDirty();
		}
		
	}
	
	public boolean isClipped()
	{
		// Any single set bound counts as clipped.
		return (this.getPicClipLeftPct() != -1 ||
				this.getPicClipRightPct() != -1 ||
				this.getPicClipTopPct() != -1 ||
				this.getPicClipBottomPct() != -1);
	}

	public double getPicClipLeftPct() {
		return picClipLeftPct;
	}

	public double getPicClipRightPct() {
		return picClipRightPct;
	}

	public double getPicClipTopPct() {
		return picClipTopPct;
	}

	public double getPicClipBottomPct() {
		return picClipBottomPct;
	}

	public double getPicClipWidthPct() {
		double pctWidth = 1;
		// do we have a clip?
		if (getPicClipLeftPct() > -1 && getPicClipRightPct() > -1) {
			pctWidth = getPicClipRightPct() - getPicClipLeftPct();
		}
		return pctWidth;
	}
	
	public double getPicClipHeightPct() {
		double pctHeight = 1;
		if (getPicClipTopPct() > -1 && getPicClipBottomPct() > -1) {
			pctHeight = getPicClipBottomPct() - getPicClipTopPct();
		}		
		return pctHeight;
	}
	
	/**
	 * The smaller kept fraction; getThumb uses it to choose the cache load size.
	 */
	public double getPicClipMinPct() {
		double w  = getPicClipWidthPct();
		double h = getPicClipHeightPct();
		return (w < h) ? w : h;
	}

	public int getFileSourceWidthPx() {
		return fileSourceWidthPx;
	}

	public int getFileSourceHeightPx() {
		return fileSourceHeightPx;
	}

	
}
