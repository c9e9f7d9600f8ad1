package com.np.ImageUploader.core.model.order;

import com.google.gson.JsonObject;
import com.np.ImageUploader.core.controller.StatusUpdateAdapter;
import com.np.ImageUploader.core.model.ModelBase;
import com.renrolor.db.JdbcConnect;
import com.renrolor.libraries.FunctionResult;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModelOrderPicture extends ModelOrder implements ModelBase, Serializable {
	
 private static  Logger log  = LogManager.getLogger();
	private static final long serialVersionUID = 1233300510161198269L;
	private Vector<com.np.ImageUploader.core.model.order.ModelPicture>	pictures  = new Vector<com.np.ImageUploader.core.model.order.ModelPicture>();
  
  private boolean dsc = false;
	private boolean icc = false;
	private boolean hasSchmuckrand = false;
	
	public static final int MAX_PROCESSING_ERRORS = 5;

	public ModelOrderPicture(int productGroupId, ModelOrderCollection coll) {
		super(productGroupId, coll);
	}

	public Vector<com.np.ImageUploader.core.model.order.ModelPicture> getPictures() {
		return this.pictures;
	}

  public void add(com.np.ImageUploader.core.model.order.ModelPicture pic) {
    pictures.addElement(pic);
  }

  public void delete(com.np.ImageUploader.core.model.order.ModelPicture picDel) {
    this.pictures.remove(picDel);    
  }
  
  public void remove(Vector<com.np.ImageUploader.core.model.order.ModelPicture> pics, boolean onlyNonOrderedPics) {
    for (com.np.ImageUploader.core.model.order.ModelPicture pic : pics) {
      // - with onlyNonOrderedPics, pictures in the shop cart are not removed
      // - this enables deleting a certain product or product-group
      //   WITHOUT destroying the ordered pictures as well
      if ((onlyNonOrderedPics && (!pic.isInShopCart())) || (!onlyNonOrderedPics)) {        
        this.pictures.remove(pic);
      }
    }
  }
  
  public void removeAll(Vector<com.np.ImageUploader.core.model.order.ModelPicture> pics) {
    for (com.np.ImageUploader.core.model.order.ModelPicture pic : pics) {
      this.pictures.remove(pic);
    }
  }

  /**
   * Collected first for the same reason as in deleteByProductId. The shop-cart rule is applied
   * again in remove.
   */
  public void remove(int nProductGroupIdCurrent, String lineItemTxt, boolean onlyNonOrderedPics) {
    Vector<com.np.ImageUploader.core.model.order.ModelPicture> delPics = new Vector<com.np.ImageUploader.core.model.order.ModelPicture>();
    for (com.np.ImageUploader.core.model.order.ModelPicture pic : this.pictures) {
      if ((pic.getProduct() != null) && pic.matchFilter(nProductGroupIdCurrent, lineItemTxt, onlyNonOrderedPics)) {
          delPics.add(pic);
      }
    }
    remove(delPics, onlyNonOrderedPics);
  }
  
  public void readFromJson(JsonObject json) {
    ;
  }
  
  @Override
  public double getPostageCosts(JdbcConnect conn, boolean isDeliveryGermany) {
    double postage = 0.00;

    for (com.np.ImageUploader.core.model.order.ModelPicture pic : this.pictures) {
      if (pic.isInShopCart()) {
        if (pic.getProduct() != null) {
          double costs = pic.getProduct().getPostageCosts(conn, isDeliveryGermany);
          // the highest postage of all products in the shop cart applies
          if (costs > postage) {
            postage = costs;
          }
        }
      }
    }
    return postage;
  }

	@Override
	public void setFromJson(JsonObject json) {
		;
	}
  
  @Override
  public double getFreePostageBorder(JdbcConnect conn, boolean isDeliveryGermany) {
    double border = 0.00;
    if (!isDeliveryGermany) {
      border = 999999;
    } else {
      for (com.np.ImageUploader.core.model.order.ModelPicture pic : this.pictures) {
        if (pic.isInShopCart() && (pic.getProduct() != null)) {
          double costs = pic.getProduct().getFreePostageBorder(conn);
          if (costs > border) {
            border = costs;
          }
        }
      }
    }
    return border;
  }

	/**
	 * "prints" sums copy counts; any other type counts pictures. Pictures with a count of 0 or
	 * less never count. Example: counts 3 and 0 give 3 for "prints" and 1 for "files".
	 */
	@Override
	public int countPics(String type, boolean onlyPicsInShopcart) {
		int count = 0;
		for (com.np.ImageUploader.core.model.order.ModelPicture pic : this.pictures) {
			if ((onlyPicsInShopcart && pic.isInShopCart()) || (!onlyPicsInShopcart)) {
				if (pic.getCount() > 0)
					count += ("prints".equals(type) ? pic.getCount() : 1);
			}
		}
		return count;
	}

	/**
	 * Groups the pictures by invoice line item text. The unit price comes from the first picture
	 * of a group, while each picture's total uses its own price for its own count. Example: counts
	 * 2 and 3 at 0.30 give count 5 and 1.50. Pictures without a product, or with group -1, are
	 * left out.
	 */
	@Override
	public HashMap< String, HashMap<String, Object> > getSplitSum(JdbcConnect conn, ModelOrderCollection orderCollect, boolean onlyPicsInShopcart) {
		HashMap< String, HashMap<String, Object> > map = new HashMap< String, HashMap<String,Object> >();
		
		for (com.np.ImageUploader.core.model.order.ModelPicture pic : this.pictures) {
			if ((onlyPicsInShopcart) && (!pic.isInShopCart())) {
				continue;
			}
			if (pic.getProduct() != null) {
				if (pic.getProduct().getProductGroupId() != -1) {
					
					String descr  = pic.getInvoiceLineItemText();
					String key 	  = descr;
					
					int    count  					= 0;
					double unitPrice 	= pic.getUnitPrice(conn, pic.getCount());

					double totalPrice 			= 0.00;
					HashMap<String, Object> picmap = null;
					
					if (map.containsKey(key)) {
						picmap = map.get(descr);
						count  = ((Integer)  picmap.get("count"));
						totalPrice = (double) picmap.get("total_price");
					} else {
						picmap = new HashMap<String, Object>();
						picmap.put("short_description",	pic.getInvoiceDescription());
						picmap.put("description",				descr);
						picmap.put("unit_price", 				unitPrice);
					}
					count 			+= pic.getCount();
					totalPrice +=	pic.getCount()*unitPrice;
						
					picmap.put("count", 				count);
					picmap.put("total_price", 	totalPrice);
					map.put(key, 								picmap);
				}
			}
		}
		
		return map;
	}

	/**
	 * For group 50 or 20 under this order's group, only the dsc or icc flag is cleared and no
	 * picture is removed. Otherwise every picture with the product id goes, whether in the cart or
	 * not.
	 */
	@Override
	public void deleteByProductId(int productId, int productGroupId, int parentGroupId) {
		if ((productGroupId == 50) && (getProductGroupId() == parentGroupId)) {
				setDsc(false);
		} else if ((productGroupId == 20) && (getProductGroupId() == parentGroupId)) {
			setIcc(false);
		} else {
			// Matches are collected first, because removing from the Vector during the for-each
			// would throw ConcurrentModificationException.
			Vector<com.np.ImageUploader.core.model.order.ModelPicture> delPics = new Vector<com.np.ImageUploader.core.model.order.ModelPicture>();
			for (com.np.ImageUploader.core.model.order.ModelPicture pic : this.pictures) {
				if ((pic.getProduct() != null) && (pic.getProduct().getProductId() == productId)) {
					delPics.add(pic);
				}
			}
			for (com.np.ImageUploader.core.model.order.ModelPicture pic : delPics) {
				this.pictures.remove(pic);
			}
		}
	}

	@Override
	public void deleteByLineItemText(int productId, int productGroupId, int parentGroupId, String itemTxt) {
		if ((productGroupId == 50) && (getProductGroupId() == parentGroupId)) {
				setDsc(false);
		} else if ((productGroupId == 20) && (getProductGroupId() == parentGroupId)) {
			setIcc(false);
		} else {
			Vector<com.np.ImageUploader.core.model.order.ModelPicture> delPics = new Vector<com.np.ImageUploader.core.model.order.ModelPicture>();
			for (com.np.ImageUploader.core.model.order.ModelPicture pic : this.pictures) {
				// Pictures without a product are matched too, by their line item text.
				if (itemTxt.equals(pic.getInvoiceLineItemText())) {
					delPics.add(pic);
				}
			}
			for (com.np.ImageUploader.core.model.order.ModelPicture pic : delPics) {
				this.pictures.remove(pic);
			}			
		}
	}

	/**
	 * Only shop-cart pictures are processed and counted. Failures are collected and processing
	 * goes on until MAX_PROCESSING_ERRORS pictures have failed. The failed source files go under
	 * "files", which the collection turns into messages.
	 */
	@Override
	public FunctionResult process(StatusUpdateAdapter statusAdapter, int countCurrent, int totalPics, boolean isWeakSystem) throws ModelPicture.ModelPictureException, IOException, InterruptedException {
		FunctionResult result = new FunctionResult(true);
		Vector<com.np.ImageUploader.core.model.order.ModelPicture> errorPics = new Vector<com.np.ImageUploader.core.model.order.ModelPicture>();

		for (com.np.ImageUploader.core.model.order.ModelPicture pic : pictures) {
			
			// Checked before each picture, so a picture already in progress is finished first.
			if (Thread.currentThread().isInterrupted()) {
				log.info("Aborting process orderPicture");
				result.setFailed(36, "Der Auftragsversand wurde durch den Anwender abgebrochen.");
				break;
			}
			
			if (pic.isInShopCart()) {				

				boolean resultCurrent = pic.process(isWeakSystem);
								
				if (!resultCurrent) {
					result.setFailed();
					log.error("Couldn't process picture in ModelOrderPicture::process: " + pic.getFileSource().getPath());
					errorPics.add(pic);
				}
				countCurrent++;
				// Integer percentage. For example, a starting countCurrent of 6 with totalPics 9
				// gives 7 * 100 / 9 = 77. countCurrent here is a local copy; the caller advances
				// its own.
				statusAdapter.setStatusPct(countCurrent * 100 / totalPics);
			}	
			if (!result.isTrue() && (errorPics.size() >= MAX_PROCESSING_ERRORS)) {
				break;
			}
		} 
		if (!result.isTrue()) {
			int unprocessedPictures = errorPics.size();
			Vector<File> files = new Vector<File>();
			for (com.np.ImageUploader.core.model.order.ModelPicture picErr : errorPics) {
				files.add(picErr.getFileSource());
			}
			result.setFailed(37, "Fehler bei Auftragsverarbeitung. Bitte prüfen Sie die Bilddatei(en) und starten Sie den Bestellabschluss erneut. ");
			result.put("files", files);
		}
		return result;
	}

	public boolean hasSchmuckrand() {
		return hasSchmuckrand;
	}

	public void setSchmuckrand(boolean hasSchmuckrand) {
		this.hasSchmuckrand = hasSchmuckrand;
	}

	public boolean isDsc() {
		return dsc;
	}
	
	public void setDsc(boolean dsc) {
		this.dsc = dsc;
	}
	
	public boolean isIcc() {
		return icc;
	}
	
	public void setIcc(boolean icc) {
		this.icc = icc;
	}

}
