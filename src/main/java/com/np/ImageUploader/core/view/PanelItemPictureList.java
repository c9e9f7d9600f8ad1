/*
 * Builds one tile of a picture list: a thumbnail with quantity, product, fill-mode and surface
 * controls, action icons, a DPI-quality marker and a price line, all placed at fixed pixel
 * positions. The tile holds no state of its own besides selection and an event-suppression flag;
 * it reads the picture from the "ModelPicture" client property. One external listener receives
 * every user action, told apart by an "ActionCommand" tag on each widget. Mouse press, drag and
 * release on the thumbnail are also forwarded to the parent list's mouse-selection handler.
 * updatePanel copies the picture's values into the widgets and then fires a product-selection
 * event to the listener.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.model.masterdata.ModelProduct;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.renrolor.db.JdbcConnect;
import com.renrolor.gui.GridPanelItemBase;
import com.renrolor.gui.MouseSelectionPanelItem;
import com.renrolor.libraries.TxtNumUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class PanelItemPictureList extends GridPanelItemBase implements MouseSelectionPanelItem{

	private static final long serialVersionUID = 1336189336609193816L;
	
	/**
	 * Quantity entry; getCount reads it back and treats any non-integer text as 0.
	 */
	private JTextField textCount;
	private JLabel lblText;
	private JLabel lblPicture;
	private JLabel lblIconRemove;
	private JLabel lblIconAdd;
	private JLabel lblIconPreview;
	private JLabel lblIconRotate;
	
	private JLabel lblCountMinus;
	private JLabel lblCountPlus;
	private JLabel lblQualityInfo;


	/**
	 * Set while widgets are filled from code; it is only a flag, read through
	 * isDisabledChangeEvent, and does not stop events from firing.
	 */
	private boolean disableDocumentEvent=false;
	private JComboBox<ModelProduct> cboProductSelection;
	private JComboBox<String> cboSurface;
	private JComboBox<String> cboFormatFilling;
	/**
	 * Tracks the highlight state so setSelected rebuilds the border only on a real change.
	 */
	private boolean selected=false;
	/**
	 * The single receiver for all widget events; it is cast to DocumentListener, MouseListener and
	 * ActionListener, so it must implement all three.
	 */
	private EventListener listener=null;
	private JLabel lblPrice;
	
	
	/**
	 * Create the panel.
	 */
	public PanelItemPictureList(JdbcConnect conn, EventListener listener, Vector<ModelProduct> productsAvailable, int itemWidth, int itemHeight, int picWidthPx, int picHeightPx, String tooltipTxt) 	{
		// Rows below the thumbnail are stacked from picHeightPx downward; with picHeightPx=100 the
		// caption sits at y=112, the quantity row near 133-136, the three combos at 155, 181 and
		// 207, and the price at 233.
		int itemY=picHeightPx;
		// Grey level 70 gives a dark background in dark mode and 238 a light one otherwise.
		int color=ViewMain.isDarkMode()?70:238;
		setBackground(new Color(color,color,color,255));
		
		setPreferredSize(new Dimension(itemWidth,itemHeight));
		setLayout(null);
		
		lblText = new JLabel("n/a");
		lblText.setHorizontalAlignment(SwingConstants.CENTER);
		lblText.setFont(new Font("Tahoma", Font.PLAIN, 11));
		itemY+=12;
		lblText.setBounds(5,itemY, 120, 14);
		// With no tooltip text the caption keeps the "n/a" placeholder.
		if (tooltipTxt!=null)
		{
			lblText.setText(tooltipTxt);
			lblText.setToolTipText(tooltipTxt);
		}
		add(lblText);
		
		lblPicture = new JLabel("");	
		lblPicture.setHorizontalAlignment(SwingConstants.CENTER);
		lblPicture.setBounds(10, 10, picWidthPx, picHeightPx);
		lblPicture.setBorder(new LineBorder(new Color(0, 0, 0), 1));
		add(lblPicture);
		
		JLabel lblAnzahl = new JLabel("Anzahl:");
		lblAnzahl.setFont(new Font("Tahoma", Font.PLAIN, 11));
		itemY+=24;
		lblAnzahl.setBounds(10, itemY, 44, 14);
		add(lblAnzahl);
		
		textCount = new JTextField();
		textCount.setFont(new Font("Tahoma", Font.PLAIN, 11));
		itemY-=3;
		textCount.setBounds(56, itemY, 38, 20);
		textCount.setColumns(10);
		add(textCount);
		
		// The icon column sits just right of the thumbnail at x=picWidthPx+15; tmpy steps give y=5
		// for remove, 28 for add, 62 for rotate and 120 for preview.
		int tmpy=5;
		lblIconRemove = new JLabel("");
		lblIconRemove.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblIconRemove.setIcon(new ImageIcon(PanelItemPictureList.class.getResource("/famfamfam/silk/icons/cross.png")));
		lblIconRemove.setBounds(picWidthPx+15, tmpy, 15, 15);
		lblIconRemove.setToolTipText("Bild löschen");
		add(lblIconRemove);
		
		tmpy+=23;
		lblIconAdd = new JLabel("");
		lblIconAdd.setBounds(picWidthPx+15, tmpy, 15, 14);
		// The add icon and its tooltip are set later by updatePanel, depending on whether the
		// picture is already in the cart.
		add(lblIconAdd);
		
		
	
		
		tmpy+=23;
		tmpy+=11;
		lblIconRotate = new JLabel("");
		lblIconRotate.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblIconRotate.setIcon(new ImageIcon(PanelItemPictureList.class.getResource("/famfamfam/silk/icons/arrow_rotate_clockwise.png")));
		lblIconRotate.setBounds(picWidthPx+15, tmpy, 15, 14);
		lblIconRotate.setToolTipText("Bild drehen");
		add(lblIconRotate);
		
		tmpy+=12;
		tmpy+=23;
		tmpy+=23;
		lblIconPreview = new JLabel("");
		lblIconPreview.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblIconPreview.setIcon(new ImageIcon(PanelItemPictureList.class.getResource("/np/img/magnify.png")));
		lblIconPreview.setBounds(picWidthPx+11, tmpy, 24, 24);
		lblIconPreview.setBackground(new Color(10, 10, 10));
		lblIconPreview.setToolTipText("Bild - Ausschnitt anpassen");
		add(lblIconPreview);
		
		
		lblCountMinus = new JLabel("");	
		lblCountMinus.setIcon(new ImageIcon(PanelItemPictureList.class.getResource("/famfamfam/silk/icons/control_rewind.png")));
		itemY+=1;
		lblCountMinus.setBounds(98, itemY, 16, 16);
		add(lblCountMinus);
		
		
		lblCountPlus = new JLabel("");	
		lblCountPlus.setIcon(new ImageIcon(PanelItemPictureList.class.getResource("/famfamfam/silk/icons/control_fastforward.png")));
		lblCountPlus.setBounds(113, itemY, 16, 16);
		add(lblCountPlus);
		

		
		cboProductSelection = new JComboBox<>(productsAvailable);
		cboProductSelection.setToolTipText("Bildformat");
		cboProductSelection.setFont(new Font("Tahoma", Font.PLAIN, 11));
		itemY+=21;
		cboProductSelection.setBounds(11, itemY, 130, 20);
		add(cboProductSelection);
		
		cboFormatFilling = new JComboBox<String>();
		cboFormatFilling.setFont(new Font("Tahoma", Font.PLAIN, 11));
		itemY+=26;
		cboFormatFilling.setBounds(10, itemY, 130, 20);
		cboFormatFilling.setToolTipText("Bildansicht");
		add(cboFormatFilling);
		
		cboSurface = new JComboBox<String>();
		cboSurface.setFont(new Font("Tahoma", Font.PLAIN, 11));
		itemY+=26;
		cboSurface.setBounds(10, itemY, 130, 20);
		cboSurface.setToolTipText("Oberfläche");
		add(cboSurface);
		
	    itemY+=26;
		lblPrice = new JLabel("", JLabel.LEFT);
		lblPrice.setBounds(13, itemY, 164, 13);
		add(lblPrice);
		

		
		
		cboProductSelection.setRenderer(new CboItemRendererModelProduct());
		cboFormatFilling.setModel(new DefaultComboBoxModel<String>(new String[] {"Formatfüllend", "Vollbild"}));
		
		lblQualityInfo = new JLabel("");
		// Places the quality marker directly right of the product combo, at x=11+130+1=142 and 3
		// px below its top.
		lblQualityInfo.setBounds(cboProductSelection.getX()+cboProductSelection.getWidth()+1, cboProductSelection.getY()+3, 38, 13);
		add(lblQualityInfo);
		// A null picture selects the default case, so the tile starts with no quality icon and
		// only the generic tooltip.
		setQualityIcon(null);
		
		addListeners(listener);
		addMouseMotionListeners() ;
		// The field is already false, so this call changes nothing; the 1 px black border comes
		// from the thumbnail setup above.
		setSelected(false);
		
	}
	
	/**
	 * Maps the picture's DPI quality id to a traffic-light icon: 1 green, 2 yellow, 3 red. Any
	 * other id, including the 0 used for a null picture, clears the icon.
	 */
	public void setQualityIcon(ModelPicture pic)
	{
		int qualityId=0;
		if (pic!=null) qualityId= pic.getDpiQualityId();
		
		String file="";
		String infotxt="";
		
		
		switch (qualityId) {
		case 1:
			file="/np/img/quality_greens.png";
			infotxt="DPI-Qualität - Sehr gut bis Gut";
			break;
		case 2:
			file="/np/img/quality_yellows.png";
			infotxt="DPI-Qualität - Mittel";
			break;

		case 3:
			file="/np/img/quality_reds.png";
			infotxt="DPI-Qualität - Ausreichend bis Mangelhaft";
			break;
		
		default:
			file="";
			infotxt="Qualitätsampel";
			break;
		
		}
		
		if (file!="")
		{
			lblQualityInfo.setIcon(new ImageIcon(PanelItemPictureList.class.getResource(file)));
		}
		else
		{
			lblQualityInfo.setIcon(null);
		}
		lblQualityInfo.setToolTipText(infotxt);
		
	}
	



	/**
	 * Shows each product by its description in both the drop-down list and the closed box (index
	 * -1); a null value keeps the base renderer's text.
	 */
	class CboItemRendererModelProduct extends BasicComboBoxRenderer 
	{
		private static final long serialVersionUID = 7088004613106228568L;

		@Override
		public Component getListCellRendererComponent(JList list,
	            Object value, int index, boolean isSelected,
	            boolean cellHasFocus) 
		{
		  super.getListCellRendererComponent(list, value, index,
	        isSelected, cellHasFocus);
		
		  if (value != null)
		  {
				ModelProduct item = (ModelProduct)value;
	       	    setText(item.getDescription());
	       
	       	    if (index==-1)
	       	    {
	       	    	setText("" + item.getDescription());
	       	    }
		   }
	          
		        
		    return this;
		  }
		 
	}
	
	
	
	/**
	 * Wires every widget to the one listener and tags it with a command string. Labels carry the
	 * tag as a client property, combos as their action command, and the quantity document also
	 * carries a "parent" property pointing to this tile, so document events can be traced back to
	 * it. With a null listener nothing is wired.
	 */
	private void addListeners(EventListener listener)
	{
		this.listener=listener;
		if (this.listener!=null)
		{
			textCount.getDocument().addDocumentListener((DocumentListener) this.listener);
			textCount.getDocument().putProperty("ActionCommand", "ACTION_PICLIST_ITEM");
			textCount.getDocument().putProperty("parent", this);
			
			
			lblIconPreview.addMouseListener((MouseListener) this.listener);
			lblIconPreview.putClientProperty("ActionCommand", "ACTION_EDITOR");
			
			
			lblIconRemove.addMouseListener((MouseListener)this.listener);
			lblIconRemove.putClientProperty("ActionCommand", "ACTION_PICLIST_DROP");
			
			lblIconAdd.addMouseListener((MouseListener)this.listener);
			lblIconAdd.putClientProperty("ActionCommand", "ACTIONM_PUT_IN_CART");
			
			lblIconRotate.addMouseListener((MouseListener)this.listener);
			lblIconRotate.putClientProperty("ActionCommand", "ACTION_ROTATE");
			
			lblCountMinus.addMouseListener((MouseListener)this.listener);
			lblCountMinus.putClientProperty("ActionCommand", "ACTION_PICLIST_COUNT_MINUS");

			lblCountPlus.addMouseListener((MouseListener)this.listener);
			lblCountPlus.putClientProperty("ActionCommand", "ACTION_PICLIST_COUNT_PLUS");
			
			cboProductSelection.addActionListener((ActionListener)this.listener);
			cboProductSelection.setActionCommand("ACTION_PICLIST_PRODUCTID");
		
			cboSurface.addActionListener((ActionListener)this.listener);
			cboSurface.setActionCommand("ACTION_PICLIST_SURFACE");
			
			cboFormatFilling.addActionListener((ActionListener)this.listener);
			cboFormatFilling.setActionCommand("ACTION_PICLIST_FORMATFILLING");
			
			lblPicture.addMouseListener((MouseListener)this.listener);
			lblPicture.putClientProperty("ActionCommand", "ACTION_PIC_DBLCLICK");
			
		}
	}
	

	/**
	 * Requires the "ModelPicture" client property and a non-null listener. It switches the cart
	 * icon, then copies count, product and fill mode into the widgets with the suppression flag
	 * set. Last, it sends the listener a synthetic ACTION_PICLIST_PRODUCTID event from the product
	 * combo, as if the user had picked that product.
	 */
	public void updatePanel()
	{
		setDisableDocumentEvents(true);
		
		String iconfile="/famfamfam/silk/icons/cart.png";
		String icontxt="Das Bild wurde dem Warenkorb bereits hinzugefügt";
		if (!getPicture().isInShopCart())
		{
			iconfile="/famfamfam/silk/icons/add.png";
			icontxt="Zum Warenkorb hinzufügen";
		}
		
		lblIconAdd.setIcon(new ImageIcon(PanelItemPictureList.class.getResource(iconfile)));
		lblIconAdd.setToolTipText(icontxt);
		
		setCount(getPicture().getCount());
		setProduct(getPicture().getProduct());
		setFormatFilling(getPicture().isFormatFilling());
		
		setDisableDocumentEvents(false);
		
		((ActionListener)listener).actionPerformed(new ActionEvent(cboProductSelection, ActionEvent.ACTION_FIRST, "ACTION_PICLIST_PRODUCTID"));
		
	}
	
	
	
	/**
	 * Replaces only the field; the label added in the constructor stays in the panel with its
	 * listener.
	 */
	public void setLblRemoveIcon(JLabel lblRemoveIcon) {
		this.lblIconRemove = lblRemoveIcon;
	}


	/**
	 * Empty, non-numeric or out-of-int-range text such as "abc" or "99999999999" makes parseInt
	 * throw, so the result is 0.
	 */
	public int getCount() {
		int count=0;
		try {
			count=Integer.parseInt(textCount.getText());
		} 
		catch (Exception e) 
		{		
		}
		
		return count;
	}

	

	public void setCount(int count) {
		textCount.setText(Integer.toString(count));
	}

	/**
	 * Returns true when a thumbnail was shown or the picture was null and the image cleared; false
	 * when no thumbnail could be made and the file name is shown instead.
	 */
	public boolean setPicture(JdbcConnect conn, ModelPicture pic) 
	{
		return setIcon(conn, pic);
	}
	
	
	/**
	 * Reloads the thumbnail and price for the picture stored in the "ModelPicture" client
	 * property, which must be set, because the price step dereferences it.
	 */
	public void updatePicture(JdbcConnect conn)
	{
		ModelPicture pic=(ModelPicture)getClientProperty("ModelPicture");
		
		setIcon(conn, pic);
		updatePriceLabel(conn, pic);
	}

	public void refreshPriceLabel(JdbcConnect conn)
	{
		ModelPicture pic=(ModelPicture)getClientProperty("ModelPicture");
		updatePriceLabel(conn, pic);
	}
	
	/**
	 * The unit price is asked for with the current quantity, so it can vary by amount; for 3
	 * pieces at 1.5 each the label reads "Preis: 3 x 1.50 = 4.50 €". String.format uses the
	 * default locale, so the decimal separator can be a comma.
	 */
	private void updatePriceLabel(JdbcConnect conn, ModelPicture pic)
	{
		int selectedCount = this.getCount();

		double unitPrice = pic.getUnitPrice(conn, selectedCount);
		double totalPrice= unitPrice*selectedCount;
		
		
		String txt=String.format("Preis: %d x %.2f = %.2f €", selectedCount, TxtNumUtilities.roundDigits(unitPrice), TxtNumUtilities.roundDigits(totalPrice));
		lblPrice.setText(txt);
	}

	private boolean setIcon(JdbcConnect conn, ModelPicture pic) 
	{
		boolean result=false;
		
		if (pic!=null)
		{
			// The thumbnail is requested at the label's own size, which the constructor set to
			// picWidthPx by picHeightPx.
			ImageIcon icon= pic.getThumbIcon(conn, lblPicture.getWidth(), lblPicture.getHeight());
			if (icon!=null)
			{
				lblPicture.setIcon(icon);
				lblPicture.setText(null);
				setQualityIcon(pic);
				result=true;
			}
			else
			{
				lblPicture.setIcon(null);
				// Without a thumbnail, the name of the picture's first source file is shown as
				// text, and the quality marker is cleared.
				lblPicture.setText(pic.getFileSourceFirst().getName());
				setQualityIcon(null);
			}
		}
		else
		{
			setIconNull();
			setQualityIcon(null);
			result=true;
		}
		return result;
		
	}
	
	@Override
	public void setIconNull()
	{
		lblPicture.setIcon(null);
	}



	public ModelProduct getProduct() 
	{
		return (ModelProduct) cboProductSelection.getSelectedItem();
	}


	public String getSurfaceTxt() {
		return (String)cboSurface.getSelectedItem();
	}
	
	public JComboBox<String> getCboSurface()
	{
		return cboSurface;
		
	}
	
	/**
	 * The two strings must match those put into the combo model in the constructor, or the
	 * selection and isFormatFilling stop agreeing.
	 */
	public void setFormatFilling(boolean formatFilling)
	{
		setDisableDocumentEvents(true);
		cboFormatFilling.setSelectedItem(formatFilling?"Formatfüllend":"Vollbild");
		
		setDisableDocumentEvents(false);
	}

	public boolean isFormatFilling()
	{
		return "Formatfüllend".equals(cboFormatFilling.getSelectedItem());
	}

	
	
	
	
	public boolean isDisabledChangeEvent() {
		return disableDocumentEvent;
	}

	public void setDisableDocumentEvents(boolean disable) {
		this.disableDocumentEvent = disable;
	}

	/**
	 * Matches by product id rather than by object, so a product instance other than the combo's
	 * own entries still selects the right one. There is no break, so with duplicate ids the last
	 * match wins. A null product, or an id not in the list, leaves the selection unchanged.
	 */
	public void setProduct(ModelProduct product) 
	{

		if (product!=null)
		{
			setDisableDocumentEvents(true);
			ComboBoxModel<ModelProduct> model = cboProductSelection.getModel();
			int size = model.getSize();
			for (int i=0;i<size;i++)
			{
				ModelProduct prod=model.getElementAt(i);
				if (prod.getProductId() == product.getProductId())
				{
					cboProductSelection.setSelectedItem(prod);
				}
				
			}
			
			setDisableDocumentEvents(false);
			
				
			
		}
		
	}
	/**
	 * Refills the surface choices under the suppression flag. The first item added to the emptied
	 * combo becomes selected. setSurfaceSelected then overrides that only when the wanted surface
	 * is among the new items.
	 */
	public void setSurfaces(Vector<String> surfaces, String surfaceSelected) 
	{
		setDisableDocumentEvents(true);
		cboSurface.removeAllItems();
		
		for (String surface: surfaces)
		{
			cboSurface.addItem(surface);
		}
		setDisableDocumentEvents(false);
		setSurfaceSelected(surfaceSelected);
	}
	
	private void setSurfaceSelected(String surface)
	{
		if (surface!=null) 
		{
			setDisableDocumentEvents(true);
			ComboBoxModel<String> model = cboSurface.getModel();
			int size=model.getSize();
			for (int i=0;i<size;i++)
			{
				String surfaceTmp=model.getElementAt(i);
				if (surface.equals(surfaceTmp))
				{
					cboSurface.setSelectedItem(surface);
					break;
				}	
			}
			setDisableDocumentEvents(false);
		}
	}

	
	
	public ModelPicture getPicture()
	{
		return ((ModelPicture)getClientProperty("ModelPicture"));
	}
	
	/**
	 * Selected tiles get a 3 px light-blue thumbnail border, others a 1 px black one.
	 */
	@Override
	public void setSelected(boolean selected) 
	{
		if (this.selected!=selected)
		{
			this.selected = selected;
			lblPicture.setBorder(new LineBorder(this.selected?new Color(136, 183, 221):new Color(0, 0, 0), this.selected?3:1));
		}
	}

	@Override
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Only installed when a listener exists. Press, drag and release on the thumbnail are passed,
	 * with this tile, to the parent's mouseSel. This only happens while the tile sits directly
	 * inside a PanelPictureList whose mouseSel is non-null.
	 */
	private void addMouseMotionListeners() 
	{                                     
		if (listener!=null)
		{
			PanelItemPictureList pflitem = this;
			MouseMotionListener ml=new MouseAdapter()
			{
				 @Override
		         public void mouseDragged(MouseEvent e) 
		         {
					 PanelPictureList pfl =null;
					if (pflitem.getParent() instanceof PanelPictureList) 
						{
							pfl = (PanelPictureList) pflitem.getParent();
							if (pfl.mouseSel!=null)
							{
								pfl.mouseSel.mouseDragged(e, pflitem);
							}
						}
					
		         }
				 
				 @Override
				public void mousePressed(MouseEvent e) {
					
					PanelPictureList pfl =null;
					if (pflitem.getParent() instanceof PanelPictureList) 
					{
						pfl = (PanelPictureList) pflitem.getParent();
						if (pfl.mouseSel!=null)
						{
							pfl.mouseSel.mousePressed(e, pflitem);
						}
					}

				}
				@Override
				public void mouseReleased(MouseEvent e) {
					
					PanelPictureList pfl =null;
					if (pflitem.getParent() instanceof PanelPictureList) 
					{
						pfl = (PanelPictureList) pflitem.getParent();
						if (pfl.mouseSel!=null)
						{
							pfl.mouseSel.mouseReleased(e, pflitem);
						}
					}
					
					
				}
			};
			// The adapter is added as both mouse and motion listener, because presses and releases
			// arrive through the first and drags through the second.
			lblPicture.addMouseListener((MouseListener) ml);
			lblPicture.addMouseMotionListener(ml);
			
		}
		
	   }

}
