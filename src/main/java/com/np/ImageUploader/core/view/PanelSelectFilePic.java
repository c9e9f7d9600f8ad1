/*
 * Builds a three-column Swing panel for choosing photos and setting order options. On the left are
 * shortcut icons and a folder tree. The tree is taken from the main view on a background thread
 * once that view reports it loaded. The middle grid shows thumbnails of the image files in a
 * chosen folder, and the right grid shows the current order's pictures above batch settings.
 * Nearly every button, combo and label forwards an action command to one external listener, which
 * the casts require to be an ActionListener, MouseListener and TreeSelectionListener. Call order
 * matters: the constructor creates components, lays them out with absolute bounds, wires the
 * listener, and only then queues initLater on the event dispatch thread.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.controller.ControllerMain;
import com.np.ImageUploader.core.model.masterdata.ModelProduct;
import com.np.ImageUploader.core.model.order.ModelOrderPicture;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.model.other.ModelKeyValue;
import com.np.ImageUploader.core.persistence.PersistKeyValue;
import com.renrolor.db.JdbcConnect;
import com.renrolor.gui.GridPanel;
import com.renrolor.gui.GridPanelByImgFile;
import com.renrolor.gui.SwingToolLibTabOrder;
import com.renrolor.libraries.OSUtilities;
import com.renrolor.libraries.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements ActionListener itself only for ACTION_GUI_TOGGLE_CBOX. All other commands go straight
 * to the external listener given to the constructor.
 */
public class PanelSelectFilePic extends JPanel implements ActionListener{

	private static final long serialVersionUID = -8737804405367530054L;
	private static Logger log = LogManager.getLogger();

	/**
	 * Listeners compare against these string values, not the constant names. Several values differ
	 * from their names, for example ACTION_PICLIST_CHGALL carries "ACTION_FILELIST_CHGALL", so
	 * renaming a value changes which handler branch matches.
	 */
	public static final String ACTIONM_TREE_COMPUTER = "ACTION_TREE_COMPUTER";
	public static final String ACTIONM_TREE_DESKTOP = "ACTION_TREE_DESKTOP";
	public static final String ACTIONM_TREE_MYDOCS = "ACTION_TREE_MYDOCS";
	public static final String ACTIONM_TREE_MYPICS = "ACTION_TREE_MYPICS";
	public static final String ACTION_FILELIST_ADDALL = "ACTION_FILELIST_ADDALL";
	public static final String ACTION_FILELIST_ADDSELECTED = "ACTION_FILELIST_ADDSELECTED";
	public static final String ACTION_FILELIST_ADDFILEOBJ = "ACTION_FILELIST_ADDFILEOBJ";
	public static final String ACTION_FILELIST_REMOVESELECTION = "ACTION_FILELIST_REMOVESELECTION";
	public static final String ACTIONM_FILELIST_ADDPIC = "ACTIONM_FILELIST_ADDPIC";
	public static final String ACTION_PICLIST_CHGALL = "ACTION_FILELIST_CHGALL";
	public static final String ACTION_PICLIST_REMOVEALL = "ACTION_PICLIST_REMOVEALL";
	public static final String ACTION_PICLIST_DELSELECTED = "ACTION_PICLIST_DELSELECTED";
	public static final String ACTION_PICLIST_ITEMCHANGE = "ACTION_PICLIST_ITEM";
	public static final String ACTIONM_PICLIST_DROP = "ACTION_PICLIST_DROP";
	public static final String ACTIONM_PICLIST_COUNT_MINUS = "ACTION_PICLIST_COUNT_MINUS";
	public static final String ACTIONM_PICLIST_COUNT_PLUS = "ACTION_PICLIST_COUNT_PLUS";
	public static final String ACTION_PICLIST_PRODUCT_SELECTED = "ACTION_PICLIST_PRODUCTID";
	public static final String ACTION_PICLIST_ALL_PRODUCTID = "ACTION_PICLIST_ALL_PRODUCTID";
	public static final String ACTION_PICLIST_SURFACE = "ACTION_PICLIST_SURFACE";
	public static final String ACTION_PICLIST_FORMATFILLING = "ACTION_PICLIST_FORMATFILLING";
	public static final String ACTION_PICLIST_DSC = "ACTION_PICLIST_DSC";
	public static final String ACTION_PICLIST_ADDALLTOCART = "ACTION_PICLIST_ADDALLTOCART";
	public static final String ACTION_PICLIST_REFRESHITEM = "ACTION_PICLIST_REFRESHITEM";
	public static final String ACTIONM_PUT_IN_CART = "ACTIONM_PUT_IN_CART";
	public static final String ACTION_ROTATE = "ACTION_ROTATE";
	public static final String ACTION_PIC_DBLCLICK = "ACTION_PIC_DBLCLICK";
	public static final String ACTION_EDITOR = "ACTION_EDITOR";
	public static final String ACTION_UPDATE_GUI = "ACTION_UPDATE_GUI";
	public static final String ACTION_GUI_TOGGLE_CBOX = "ACTION_GUI_TOGGLE_CBOX";
	
	
	private JLabel lblIconComputer;
	private JLabel lblIconDesktop;
	private JLabel lblIconMyDoc;
	private JLabel lblIconMyPic;
	private JSeparator separator;
	private JTree treeFileBrowser = null;

	private PanelFileList panelFileList;
	private PanelPictureList panelPictureList;
	private JScrollPane scrollPaneTree;
	private JScrollPane scrollPaneFile;
	private JScrollPane scrollPanePicture;
	private GridPanelByImgFile gridFileList;
	private GridPanel gridPictureList;
	private JButton btnAddAll;
	private JButton btnAddSelected;
	private JButton btnRemoveSelection;
	private JButton btnRemoveAllPics;
	private JTextField textCount;
	private JButton btnChgCount;
	private JComboBox<ModelProduct> cboProduct;
	private JButton btnAddToCart;
	private JButton btnShowCart;
	private SwingToolLibTabOrder tabOrder;
	private JComboBox<String> cboFormatFilling;
	private JCheckBox cbxIcc;
	private JComboBox<String> cboSurface;
	private JCheckBox cbxDsc;
	private JCheckBox cbxSchmuckrand;
	private JCheckBox cbxFilenameOnly;
	private JCheckBox cbxNoBacksideTxt;
	private JLabel lblInfoIcc;
	private JLabel lblInfoDsc;
	/**
	 * Created at declaration rather than in the constructor, so it exists before any layout or
	 * listener code touches it.
	 */
	private final JLabel lblCart = new JLabel("");
	
	// Panels
	private JPanel panelLeft;
	private JPanel panelRight;
	private JFrame viewMain;
	
	/**
	 * The thumbnail area is derived from the item size and passed to GridPanelByImgFile. With
	 * 130x120 items the picture area is 115x100.
	 */
	private int fileItemWidth = 130;
	private int fileItemHeight = 120;
	private int fileItemPicWidth = fileItemWidth - 15;
	private int fileItemPicHeight = fileItemHeight - 20;
	
	/**
	 * Picture-list items are 180x295. The image area inside them is 180-35=145 wide and a fixed
	 * 145 high.
	 */
	private int picItemWidth = 180;
	private int picItemHeight = 295;
	private int picItemPicWidth = picItemWidth - 35;
	private int picItemPicHeight = 145;
	/**
	 * Preferred width of the left column. The tree scroll pane inside it is fixed at 200 wide.
	 */
	private final int widthLeft = 210;
	private JButton btnRemoveSelected;
	private JLabel lblInfoChgAll;
	private JLabel lblInfoText;
	/**
	 * Set by addListeners. It is read again later by the runnable queued in initLater, so
	 * addListeners must run before that runnable executes.
	 */
	private EventListener listener = null;
		
	/**
	 * Create the panel.
	 */
	public PanelSelectFilePic(	ViewMain viewMain, 
								EventListener listener, 
								int productGroupId,
								Vector<ModelProduct> productList, 
								ModelProduct prodDefault, 
								boolean chkIcc, 
								boolean chkDsc,
								boolean chkSchmuckrand,
								JdbcConnect conn) {
		
		// Kept so repositionPanelComps can size every column from the main window's current width
		// and height.
		this.viewMain = viewMain;
		setLayout(new BorderLayout(0, 0));
		
		panelLeft = new JPanel();
		add(panelLeft, BorderLayout.WEST);
		
		lblIconComputer = new JLabel("");
		lblIconComputer.setToolTipText("Computer");
		lblIconComputer.setIcon(new ImageIcon(PanelSelectFilePic.class.getResource("/famfamfam/silk/icons/computer.png")));
		// Labels have no action command of their own, so the command is stored as a client
		// property. Clicks reach the external MouseListener added in addListeners.
		lblIconComputer.putClientProperty("ActionCommand", ACTIONM_TREE_COMPUTER);
		panelLeft.add(lblIconComputer);
		
		lblIconDesktop = new JLabel("");
		lblIconDesktop.setToolTipText("Desktop");
		lblIconDesktop.setIcon(new ImageIcon(PanelSelectFilePic.class.getResource("/famfamfam/silk/icons/house.png")));
		lblIconDesktop.putClientProperty("ActionCommand", ACTIONM_TREE_DESKTOP);
		Component horizontalStrut_2 = Box.createHorizontalStrut(15);
		panelLeft.add(horizontalStrut_2);
		panelLeft.add(lblIconDesktop);
		
		lblIconMyDoc = new JLabel("");
		lblIconMyDoc.setToolTipText("Eigene Dateien");
		lblIconMyDoc.setIcon(new ImageIcon(PanelSelectFilePic.class.getResource("/famfamfam/silk/icons/folder_user.png")));
		lblIconMyDoc.putClientProperty("ActionCommand", ACTIONM_TREE_MYDOCS);
		Component horizontalStrut = Box.createHorizontalStrut(15);
		panelLeft.add(horizontalStrut);
		panelLeft.add(lblIconMyDoc);
		
		lblIconMyPic = new JLabel("");
		lblIconMyPic.setToolTipText("Eigene Bilder");
		lblIconMyPic.setIcon(new ImageIcon(PanelSelectFilePic.class.getResource("/famfamfam/silk/icons/folder_picture.png")));
		lblIconMyPic.putClientProperty("ActionCommand", ACTIONM_TREE_MYPICS);
		Component horizontalStrut_1 = Box.createHorizontalStrut(15);
		panelLeft.add(horizontalStrut_1);
		panelLeft.add(lblIconMyPic);
		
		separator = new JSeparator();
		separator.setPreferredSize(new Dimension(180, 2));
		panelLeft.add(separator);
		
		scrollPaneTree = new JScrollPane();
		panelLeft.add(scrollPaneTree);
		
		// print thread state
		if (NpImageUploader.isDevMode()) {
			
			JButton btnThreadstate = new JButton("print thread state");
			btnThreadstate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					SystemUtilities.printThreadState();
				}
			});
			panelLeft.add(btnThreadstate);
		}
		
		// close threads
		if (NpImageUploader.isDevMode()) {
			
			JButton btnCloseThread = new JButton("close threads");
			btnCloseThread.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					
					try {
						// Any Throwable is swallowed so a failure while interrupting threads does
						// not propagate out of the button handler.
						SystemUtilities.threadInterruptAll();
					} catch (Throwable e) {
					}
				}
			});
			panelLeft.add(btnCloseThread);
		}

		// Returns at once after starting a thread, so getTree() returns null until that thread has
		// installed the tree.
		loadTreeFilebrowser(viewMain, conn, listener);
		
		JPanel panelMid = new JPanel();
		// With a null layout, children are visible only after repositionPanelComps gives them
		// bounds.
		panelMid.setLayout(null);
		add(panelMid, BorderLayout.CENTER);
		
		scrollPaneFile = new JScrollPane();
		scrollPaneFile.setBorder(new LineBorder(Color.GRAY));
		scrollPaneFile.getVerticalScrollBar().setUnitIncrement(16);
		panelMid.add(scrollPaneFile);
		
		panelFileList = new PanelFileList();
		scrollPaneFile.setViewportView(panelFileList);

		panelRight = new JPanel();
		panelRight.setLayout(null);
		add(panelRight, BorderLayout.EAST);		
		
		scrollPanePicture = new JScrollPane();
		scrollPanePicture.setBorder(new LineBorder(Color.GRAY));
		scrollPanePicture.getVerticalScrollBar().setUnitIncrement(16);
		
		lblInfoText = new JLabel("<html><div align='center'>Was Sie in der Bildansicht sehen<br>- erhalten Sie.</div></html>");
		lblInfoText.setFont(new Font("Tahoma", Font.ITALIC, 11));
		panelRight.add(lblInfoText);
		
		panelRight.add(scrollPanePicture);
		
		// The external listener is cast to ActionListener here, so passing any other EventListener
		// fails during construction.
		panelPictureList = new PanelPictureList((ActionListener) listener);
		scrollPanePicture.setViewportView(panelPictureList);

		// Each grid binds its item sizes to the panel it fills. The file grid also receives the
		// listener for its thumbnail items.
		gridFileList = new GridPanelByImgFile((ActionListener) listener, panelFileList, fileItemWidth, fileItemHeight, fileItemPicWidth, fileItemPicHeight);
		gridPictureList = new GridPanel(panelPictureList, picItemWidth, picItemHeight);
		
		
		btnRemoveAllPics = new JButton("Alle Bilder entfernen");
		NpTheme.colorizeComponent(btnRemoveAllPics, "BLUE");
		panelRight.add(btnRemoveAllPics);
		
		cboProduct = new JComboBox<ModelProduct>();
		cboProduct.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cboProduct.setToolTipText("Bildformat");
		cboProduct.setRenderer(new CboItemRenderer());
		panelRight.add(cboProduct);
		
		textCount = new JTextField();
		textCount.setText("1");
		panelRight.add(textCount);
		textCount.setColumns(10);
		
		btnChgCount = new JButton("<html>Ok</html>");
		btnChgCount.setFont(new Font("Tahoma", Font.PLAIN, 10));
		panelRight.add(btnChgCount);
		
		btnAddToCart = new JButton("Fotos in den Warenkorb");
		btnAddToCart.setFont(new Font("Tahoma", Font.BOLD, 11));
		NpTheme.colorizeComponent(btnAddToCart, "BLUE");
		panelRight.add(btnAddToCart);

		lblCart.setToolTipText("Zum Warenkorb");
		lblCart.setIcon(new ImageIcon(ViewMain.class.getResource("/famfamfam/silk/icons/cart_put.png")));
		panelRight.add(lblCart);
		
		btnShowCart = new JButton("Warenkorb anzeigen");
		btnShowCart.setFont(new Font("Tahoma", Font.PLAIN, 11));
		NpTheme.colorizeComponent(btnShowCart, "GREEN");
		panelRight.add(btnShowCart);

		btnAddAll = new JButton("Alle Fotos hinzufügen");
		NpTheme.colorizeComponent(btnAddAll, "BLUE");
		panelMid.add(btnAddAll);

		btnAddSelected = new JButton("Fotoauswahl hinzufügen");
		NpTheme.colorizeComponent(btnAddSelected, "BLUE");
		panelMid.add(btnAddSelected);
		
		btnRemoveSelection = new JButton("Fotoauswahl aufheben");
		NpTheme.colorizeComponent(btnRemoveSelection, "BLUE");
		panelMid.add(btnRemoveSelection);
		
		btnRemoveSelected = new JButton("Ausgewählte entfernen");
		NpTheme.colorizeComponent(btnRemoveSelected, "BLUE");
		panelRight.add(btnRemoveSelected);
		
		cboFormatFilling = new JComboBox<String>();
		cboFormatFilling.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cboFormatFilling.setModel(new DefaultComboBoxModel<String>(new String[] {"Formatfüllend", "Vollbild"}));
		panelRight.add(cboFormatFilling);
		
		cbxSchmuckrand = new JCheckBox("weißer Schmuckrand");
		cbxSchmuckrand.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbxSchmuckrand.setToolTipText("");
		panelRight.add(cbxSchmuckrand);
		
		cbxDsc = new JCheckBox("Bildverbesserung");
		cbxDsc.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbxDsc.setToolTipText("");
		panelRight.add(cbxDsc);
		
		cbxIcc = new JCheckBox("Masterprint");
		cbxIcc.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbxIcc.setToolTipText("");
		panelRight.add(cbxIcc);
		
		cbxFilenameOnly = new JCheckBox("nur Dateiname / Druckdatum");
		cbxFilenameOnly.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panelRight.add(cbxFilenameOnly);
		
		cbxNoBacksideTxt = new JCheckBox("kein Rückseitenaufdruck");
		cbxNoBacksideTxt.setFont(new Font("Tahoma", Font.PLAIN, 11));
		panelRight.add(cbxNoBacksideTxt);
		
		// Hidden checkboxes keep their listeners and bounds, and their getters still report their
		// selected state.
		if(productGroupId != 0) {
			// These options are shown only for product group 0
			cbxSchmuckrand.setVisible(false);
			cbxFilenameOnly.setVisible(false);
			cbxNoBacksideTxt.setVisible(false);
		}
		
		cboSurface = new JComboBox<String>();
		cboSurface.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cboSurface.setToolTipText("Oberfläche");
		panelRight.add(cboSurface);		
		
		lblInfoChgAll = new JLabel("Einstellungen für alle Fotos in der Ansicht:");
		panelRight.add(lblInfoChgAll);		

		// Only four buttons get an explicit tab order. Combos, checkboxes and the count field are
		// not added.
		tabOrder = new SwingToolLibTabOrder();
		tabOrder.addComponent(btnAddAll);
		tabOrder.addComponent(btnRemoveAllPics);
		tabOrder.addComponent(btnAddToCart);
		tabOrder.addComponent(btnShowCart);
		
			lblInfoDsc = new JLabel("(?)");
			lblInfoDsc.setFont(new Font("Tahoma", Font.PLAIN, 11));
			// The info labels behave like links: a click sends the given command to the external
			// listener.
			addLabelMouseListener(lblInfoDsc, listener, "ACTION_SHOW_DLG_INFO_BILDV");
			panelRight.add(lblInfoDsc);
			
			lblInfoIcc = new JLabel("(?)");
			lblInfoIcc.setFont(new Font("Tahoma", Font.PLAIN, 11));
			addLabelMouseListener(lblInfoIcc, listener, "ACTION_SHOW_DLG_INFO_ICC");
			panelRight.add(lblInfoIcc);
		
		// Layout
		repositionPanelComps();
		
		// Listener
		addListeners(listener);
		
		// init panel later
		initLater(productList, prodDefault, chkIcc, chkDsc, chkSchmuckrand);
	}
	
	/**
	 * Wraps a label so a click is turned into an ActionEvent with the given command. Hovering
	 * switches the whole panel's cursor to a hand, and leaving the label resets it to the default.
	 */
	private void addLabelMouseListener (JLabel lbl, EventListener listener, String command) {
			
		lbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				
				((ActionListener)listener).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
			}
			
			@Override
			public void mouseEntered(java.awt.event.MouseEvent evt) {
				PanelSelectFilePic.this.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(java.awt.event.MouseEvent evt) {
				PanelSelectFilePic.this.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			}
		});
	}

	/**
	 * Starts a plain thread that polls until the main view has finished building its tree, then
	 * installs the tree, selects the pictures folder with startup set, and attaches the tree
	 * selection listener. Those three steps run on this background thread.
	 */
	private void loadTreeFilebrowser(ViewMain viewMain, JdbcConnect conn, EventListener listener) {
		
		log.debug("loadTreeFilebrowser -> start");
		
		// Captures the outer panel for use inside the anonymous Runnable.
		PanelSelectFilePic tthis = this;
				
		(new Thread(new Runnable() {
			
			public void waitUntilLoaded() {
				
				int waitedMillis = 0;
				int delayMs = 500;
				// The 1,000,000 ms limit at 500 ms per step allows at most 2000 sleeps, about 16.7
				// minutes, before giving up.
				int limitLoadTreeFileBrowserMs = 1000000;
				boolean shownWaitCursor = false;
				
				if(!viewMain.isLoadedTreeFileBrowser()) {
					ControllerMain.setCursorWait(tthis);
					shownWaitCursor = true;
				}
				
				while(!viewMain.isLoadedTreeFileBrowser()) {
					
					log.debug("Waiting for tree file browser object...");
					
					try {
						Thread.sleep(delayMs);
					} catch (InterruptedException e) {
						// Restores the interrupt flag and stops waiting. run() then continues and
						// uses whatever getLoadedTreeFileBrowser returns, possibly null.
						Thread.currentThread().interrupt();
						break;
					}
					
					waitedMillis += delayMs;
					
					// After the timeout the view may still be loading. A null tree returned then
					// is only logged by setTreeFilebrowser.
					if(waitedMillis >= limitLoadTreeFileBrowserMs) {
						log.warn("WARN: Skipping wait for loading tree file browser -> non-reacting network shares? Load of tree file browser is still running in background.");
						break;
					}
				}
				
				log.debug("Tree was loaded -> continuing");
				
				// Resets the cursor only if this method set the wait cursor, so a tree that was
				// already loaded never changes it.
				if(shownWaitCursor)
					ControllerMain.setCursorDefault(tthis);
			}

			public void run() {
				
				log.debug("loadTreeFilebrowser -> run");
				
				if(!viewMain.isLoadedTreeFileBrowser()) {
					waitUntilLoaded();
				}

				// The tree must be installed first, because setTreeCurrentFolder and
				// addListenersOnTreeFileBrowser both read getTree() and only log an error when it
				// is null.
				tthis.setTreeFilebrowser(viewMain.getLoadedTreeFileBrowser());
				tthis.setTreeCurrentFolder("mypics", conn, true);
				tthis.addListenersOnTreeFileBrowser(listener);
			}
		})).start();
	}
	
	/**
	 * A null argument leaves any earlier tree and the scroll pane unchanged and logs an error.
	 */
	private void setTreeFilebrowser(JTree treeFilebrowser) {
		
		if(treeFilebrowser!=null) {
			treeFileBrowser = treeFilebrowser;
			scrollPaneTree.setViewportView(treeFileBrowser);
		}else {
			log.error("setTreeFilebrowser:: treeFilebrowser is null");
		}
	}
	
	/**
	 * Synchronized on the panel, so it cannot run at the same time as the other synchronized
	 * reposition methods.
	 */
	public synchronized void repositionFileGridItems() {
		gridFileList.repositionItems();
		
		repaint();
		revalidate();
	}
	
	public synchronized void repositionPictureGridItems() {
		gridPictureList.repositionItems();
		
		repaint();
		revalidate();
	}
	
	/**
	 * Computes absolute bounds from the window size. For example, with an 1280x800 window:
	 * panelWidth=1230, panelHeight=800-114=686, widthMidRight=1030, widthMid=round(412)=412,
	 * widthRight=618 and widthPanelRight=638. The file pane is then 412x576 and the picture pane
	 * 618x516.
	 */
	public synchronized void repositionPanelComps() {
		
		int windowWidth = ViewMain.minWindowWidth;
		int windowHeight = ViewMain.minWindowHeight;
		// Without a main view, the ViewMain minimum window size is used instead.
		if(viewMain != null) {
			windowWidth = viewMain.getWidth();
			windowHeight = viewMain.getHeight();
		}
		
		int panelWidth = windowWidth - 50;
		// Subtracts 68+26+20=114 px of vertical space not available to the panel.
		int panelHeight = windowHeight - 68 - 26 - 20;
		
		// Set panel width
		int leftMid, widthMidRight, widthMid, widthRight, rightMid, heightMid, heightRight, widthPanelRight;
		leftMid = 0;
		// 250 px are reserved for the left column and margins. The rest is split 40/60 between the
		// file grid and the picture grid.
		widthMidRight = windowWidth - 250;
		widthMid = (int) Math.round(widthMidRight * 0.4);
		widthRight = widthMidRight - widthMid;
		rightMid = leftMid + widthMid;
		heightMid = panelHeight - 110;
		heightRight = panelHeight - 170;
		widthPanelRight = widthRight + 20;
		
		// Set panel width panels
		setPreferredSize(new Dimension(panelWidth, panelHeight));
		panelLeft.setPreferredSize(new Dimension(widthLeft, 10));

		// Set panel width containers with scrollbars
		panelRight.setPreferredSize(new Dimension(widthPanelRight, 10));
		scrollPaneTree.setPreferredSize(new Dimension(200, 402));
		scrollPaneFile.setBounds(0, 0, widthMid, heightMid);
		scrollPanePicture.setBounds(10, 0, widthRight, heightRight);
		lblInfoText.setBounds(widthPanelRight - 190, heightRight + 5, 185, 32);
		
		// Buttons
		int yBtn = panelHeight - 64 + 26;
		int yBtn2 = yBtn - 52;
		int yBtn3 = yBtn - 26;
		int yBtnM1 = yBtn + 26;
		
		// Fotos auswählen
		int xLeft = leftMid;
		btnRemoveSelection.setBounds(xLeft, yBtn, 160, 23);
		xLeft = xLeft + 160+5;
		btnAddAll.setBounds(xLeft, yBtn, 170, 23);
		// Below a panel width of 1470 (a window narrower than 1520), the third file button moves
		// onto the row above btnAddAll. Otherwise it sits to the right of btnAddAll.
		if(panelWidth < 1470) {
			btnAddSelected.setBounds(xLeft, yBtn3, 170, 23);
		}else {
			btnAddSelected.setBounds(xLeft + 170+5, yBtn, 170, 23);
		}
		
		// Fotos verwalten
		int xRight0 = 5;
		int xRight = xRight0;
		btnRemoveSelected.setBounds(xRight, yBtn, 170, 23);
		
		xRight = xRight + 170+5;
		btnRemoveAllPics.setBounds(xRight, yBtn, 160, 23);
		
		xRight = xRight + 160+5;
		btnAddToCart.setBounds(xRight, yBtn, 168, 23);
		lblCart.setBounds(xRight - 22, yBtnM1, 168, 23);
		btnShowCart.setBounds(xRight, yBtnM1, 168, 23);

		// The settings block starts 166 px above the panel bottom. With panelHeight 686 the
		// heading is at y=520 and the combos are at 540, 566 and 592.
		int yLineLeft0 = panelHeight - 166;
		int yLineLeft1 = yLineLeft0+20;
		int yLineLeft2 = yLineLeft1+26;
		int yLineLeft3 = yLineLeft2+26;
		lblInfoChgAll.setBounds(10, yLineLeft0, 300, 14);
		textCount.setBounds(150, yLineLeft1, 45, 23);
		cboProduct.setBounds(10, yLineLeft1, 130, 20);		
		cboFormatFilling.setBounds(10, yLineLeft2, 130, 20);		
		cboSurface.setBounds(10, yLineLeft3, 130, 20);		
		btnChgCount.setBounds(150, yLineLeft2, 44, 23);
		
		// The checkbox column uses 20 px steps from the same start row. The info labels sit 115 px
		// right of their checkbox, and the two text options sit in a second column 140 px to the
		// right.
		int yLineRight1 = yLineLeft1;
		int yLineRight2 = yLineRight1+20;
		int yLineRight3 = yLineRight2+20;
		
		int xLineRight = 204;
		cbxDsc.setBounds(204, 554, 115, 23);
		cbxIcc.setBounds(204, 574, 86, 23);
		cbxSchmuckrand.setBounds(xLineRight, yLineRight1, 160, 23);
		cbxDsc.setBounds(xLineRight, yLineRight2, 110, 23);
		lblInfoDsc.setBounds(xLineRight+115, yLineRight2+5, 13, 14);
		cbxIcc.setBounds(xLineRight, yLineRight3, 100, 23);
		lblInfoIcc.setBounds(xLineRight+115, yLineRight3+5, 13, 14);
		
		cbxNoBacksideTxt.setBounds(xLineRight+140, yLineRight2, 180, 23);
		cbxFilenameOnly.setBounds(xLineRight+140, yLineRight3, 180, 23);

		// Reposition picture list items
		repositionPictureGridItems();

		// Repaint
		repaint();
	}
	
	public JComboBox<ModelProduct> getCboProduct() {
		
		return cboProduct;
	}
	
	/**
	 * Returns null when the combo has no selection, for example before initLater has set the
	 * product model.
	 */
	public ModelProduct getProduct() {
		
		return (ModelProduct) cboProduct.getSelectedItem();
	}
	
	public String getSurfaceTxt() {
		
		return (String) cboSurface.getSelectedItem();
	}
	
	public JTextField getTextCount() {
		
		return textCount;
	}
	
	/**
	 * Shows each product's description instead of its toString(). Index -1 is the closed combo's
	 * own display, which shows the same text. A null value keeps the default rendering.
	 */
	class CboItemRenderer extends BasicComboBoxRenderer {

		private static final long serialVersionUID = 7088004613106228568L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
	 
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			if (value != null) {
				ModelProduct item = (ModelProduct) value;
				setText(item.getDescription());
	 
				if (index == -1) {
					setText("" + item.getDescription());
				}
			}
			return this;
		}
	}

	public PanelPictureList getPanelPictureList() {
		return panelPictureList;
	}

	public JScrollPane getScrollPanelFileList() {
		return scrollPaneFile;
	}

	public PanelFileList getPanelFileList() {
		return panelFileList;
	}

	public JTree getTree() {
		return treeFileBrowser;
	}

	public JLabel getLblIconComputer() {
		return lblIconComputer;
	}

	public JLabel getLblIconDesktop() {
		return lblIconDesktop;
	}

	public JLabel getLblIconMyDoc() {
		return lblIconMyDoc;
	}

	public JLabel getLblIconMyPic() {
		return lblIconMyPic;
	}
	
	/**
	 * Stops the thumbnail threads and empties the grid. It then queues every regular file whose
	 * extension is in the image set and starts the workers. A null or unreadable folder, where
	 * list() returns null, leaves the grid empty, and start is still called.
	 */
	public void updateFileList(File folder, MouseListener listener) {
		
		log.debug("PanelSelectFilePic::updateFileList::starting on folder "+folder);
		
		// Abort: Interrupt currently running bgr threads
		gridFileList.stopThreads();
		
		// Reset file panel -> Remove all components
		resetPanelFileList();
		
		// Load directory file names
		if (folder != null) {
			
			String[] files = folder.list();
			
			if (files != null) {
				
				for(String filename:files){
					String filepath = folder.getPath()+File.separator+filename;
					File file = new File(filepath);
					if(file.isFile()) {
						// Add file to panel
						String ext = filename.substring(filename.lastIndexOf(".")+1).toLowerCase();
						
						HashSet<String> items = new HashSet<String>(Set.of("jpg", "jpeg", "gif", "bmp", "png", "tif", "tiff", "heif", "heic"));
						if (items.contains(ext)){
						
							gridFileList.pushTask(file, listener);
						}
					}
				}
			}
		}

		// Load images in multiple threads
		log.debug("PanelSelectFilePic::updateFileList::running bgr job");
		
		// The worker count comes from getNoOfThreads and is used even when no files were queued.
		int noOfThreads = getNoOfThreads();
		
		gridFileList.start(noOfThreads);
		log.debug("PanelSelectFilePic::updateFileList::finished (not BGR job)");
	}

	/**
	 * Uses half the logical cores, at least 1, and exactly 1 on a 32-bit JVM. Above 2 threads, it
	 * is capped at max heap MB / 2000. For example, 16 cores give 8 threads and a 4096 MB heap
	 * caps that to 2. With 8 cores and a 1000 MB heap the cap is 0, so max(1,0) gives 1. Counts of
	 * 1 or 2 skip the memory cap.
	 */
	private int getNoOfThreads() {
		int cores = OSUtilities.getNoOfCpuCoresLogical();
		int threads = cores / 2;
		if(threads < 1)
			threads = 1;

		// Limit threads on java 32bit:
		if(OSUtilities.isJava32() && threads > 1) {
			threads = 1;
		}else if(threads > 2){
			// Limit threads by VM memory:
			long threadsLimitMem = OSUtilities.getVmMaxMemoryMb() / 2000; // using 2GB per thread
			threads = Math.max(1, Math.min(threads, (int) threadsLimitMem));
		}
		log.trace("Using "+threads+" / "+cores+" cores");
		
		return threads;
	}
	
	private void repaintCustom() {
		
		// Repaint panel
		revalidate();
		repaint();
	}
	
	/**
	 * Clears the whole file grid by passing selectedOnly false. Queued tasks are not cleared here;
	 * updateFileList stops the threads beforehand.
	 */
	public void resetPanelFileList() {
		
		log.debug("PanelSelectFilePic::resetPanelFileList::start");
		
		// Remove all components
		gridFileList.clearPanel(false);
		
		// Repaint
		repaintCustom();
		
		log.debug("PanelSelectFilePic::resetPanelFileList::end");
	}

	
	public void repositionPicList(JdbcConnect conn, ModelOrderPicture order, EventListener listener, Vector<ModelProduct> productsCheckbox, int productGroupIdCurrent, int productIdCurrent, Vector<String> surfaces, boolean chkDsc) {
		
		
	}
	
	/**
	 * Rebuilds the picture grid from the order. A picture is added only if it has a product and
	 * passes matchFilter for the group, line-item text and cart flag. One GridItemPictureList
	 * instance serves as the factory for every item.
	 */
	public void updatePicList(JdbcConnect conn, ModelOrderPicture order, EventListener listener, Vector<ModelProduct> productListCbx, int productGroupIdCurrent, String lineItemTxt, boolean showOnlyPicsNotInCart) {
		
		log.debug("PanelSelectFilePic::updatePicList::start");
		
		// Clear panel
		gridPictureList.clearPanel(false);
		
		GridItemPictureList compPicList = new GridItemPictureList();
		
		// Add picture components
		for(ModelPicture pic : order.getPictures()) {

			if(pic.getProduct() != null && pic.matchFilter(productGroupIdCurrent, lineItemTxt, showOnlyPicsNotInCart)){
			
				// Add item
				gridPictureList.addGridItem(compPicList.createComponent(conn, pic, listener, productListCbx, picItemWidth, picItemHeight, picItemPicWidth, picItemPicHeight));
			}
		}
		
		log.debug("PanelSelectFilePic::updatePicList::end");
	}

	/**
	 * Wires every control to the external listener and stores it in the field that initLater
	 * reads. With a null listener nothing is wired. The count button, format combo and surface
	 * combo all send ACTION_PICLIST_CHGALL, so the handler has to read all settings back, not just
	 * the control that fired.
	 */
	private void addListeners(EventListener listener) {
		
		this.listener = listener;

		if(this.listener != null) {
			getLblIconComputer().addMouseListener((MouseListener) this.listener);
			getLblIconMyDoc().addMouseListener((MouseListener) this.listener);
			getLblIconDesktop().addMouseListener((MouseListener) this.listener);
			getLblIconMyPic().addMouseListener((MouseListener) this.listener);
			
			btnAddAll.addActionListener((ActionListener) this.listener);
			btnAddAll.setActionCommand(ACTION_FILELIST_ADDALL);
			btnAddSelected.addActionListener((ActionListener) this.listener);
			btnAddSelected.setActionCommand(ACTION_FILELIST_ADDSELECTED);
			btnRemoveSelection.addActionListener((ActionListener) this.listener);
			btnRemoveSelection.setActionCommand(ACTION_FILELIST_REMOVESELECTION);
			btnRemoveAllPics.addActionListener((ActionListener) this.listener);
			btnRemoveAllPics.setActionCommand(ACTION_PICLIST_REMOVEALL);
			btnRemoveSelected.addActionListener((ActionListener) this.listener);
			btnRemoveSelected.setActionCommand(ACTION_PICLIST_DELSELECTED);
			btnChgCount.addActionListener((ActionListener) this.listener);
			btnChgCount.setActionCommand(ACTION_PICLIST_CHGALL);
			btnAddToCart.addActionListener((ActionListener) this.listener);
			btnAddToCart.setActionCommand(ACTION_PICLIST_ADDALLTOCART);
			btnShowCart.addActionListener((ActionListener) this.listener);
			btnShowCart.setActionCommand("ACTION_SHOW_CART");
			cboProduct.addActionListener((ActionListener) this.listener);
			cboProduct.setActionCommand(ACTION_PICLIST_ALL_PRODUCTID);
			cboFormatFilling.addActionListener((ActionListener) this.listener);
			cboFormatFilling.setActionCommand(ACTION_PICLIST_CHGALL);
			cboSurface.addActionListener((ActionListener) this.listener);
			cboSurface.setActionCommand(ACTION_PICLIST_CHGALL);
			if (cbxNoBacksideTxt != null) {
				// These two checkboxes go to this panel's own actionPerformed, which keeps them
				// mutually exclusive.
				cbxNoBacksideTxt.addActionListener(this);
				cbxNoBacksideTxt.setActionCommand(ACTION_GUI_TOGGLE_CBOX);
			}
			if (cbxFilenameOnly != null) {
				cbxFilenameOnly.addActionListener(this);
				cbxFilenameOnly.setActionCommand(ACTION_GUI_TOGGLE_CBOX);
			}
			
			// The cart icon sends the same "ACTION_SHOW_CART" command as btnShowCart, but fires on
			// mouse release with the label as source.
			lblCart.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent arg0) {
					// on mouse click 
					((ActionListener) listener).actionPerformed(new ActionEvent(lblCart, ActionEvent.ACTION_PERFORMED, "ACTION_SHOW_CART"));
				}
			});
		}
	}

	/**
	 * Removes every existing selection listener before adding the given one, so repeated calls
	 * never stack duplicate listeners on the shared tree.
	 */
	private void addListenersOnTreeFileBrowser(EventListener listener) {
		
		if(listener!=null){
			JTree t = getTree();
			if(t!=null) {
				
				// Remove old listeners
				for(TreeSelectionListener tsl : t.getTreeSelectionListeners()){
					t.removeTreeSelectionListener(tsl);
				}
				
				// Add listener
				t.addTreeSelectionListener((TreeSelectionListener) listener);
			}else
				log.error("addListeners:: Could not add listeners to tree. Tree object is null.");
		}
	}
	
	// Picture panel bottom with pictures of current order
	public void addPictureListItem(JdbcConnect conn, ModelPicture pic, EventListener listener, Vector<ModelProduct> products) {
		
		// Appends one item. It does not reposition or repaint the grid itself.
		gridPictureList.addGridItem(new GridItemPictureList().createComponent(conn, pic, listener, products, picItemWidth, picItemHeight, picItemPicWidth, picItemPicHeight));
	}

	/**
	 * Applies the product, count, format-filling flag and surface to every picture item shown in
	 * the grid. It then refreshes each item's view and calls updatePicture with the connection.
	 */
	public void changeAll(JdbcConnect conn, ModelProduct prod, int count, boolean formatFilling, String surfaceTxt, boolean dsc, boolean icc, boolean hasSchmuckrand, boolean hasOptionNoBacksideTxt, boolean hasOptionFilenameOnly) {
		log.debug("PanelSelectFilePic::changeAll::start");
		JPanel panel = gridPictureList.getPanel();
		
		// Apply changes
		for ( Component component : panel.getComponents() ) {
			// Requires an exact class match, so any subclass of PanelItemPictureList is skipped.
			if( component.getClass() == PanelItemPictureList.class) {
				PanelItemPictureList item = (PanelItemPictureList) component;
				ModelPicture pic = item.getPicture();
				pic.setProduct(conn, prod);
				pic.setCount(count);
				pic.setFormatFilling(formatFilling);
				pic.setSurface(conn, surfaceTxt);
				item.updatePanel();
				item.updatePicture(conn);
			}
		}
		
		log.debug("PanelSelectFilePic::changeAll::finished");
	}
	
	/**
	 * Only sets the in-cart flag on each shown picture and refreshes its view. Nothing is written
	 * through a connection here.
	 */
	public void addAllPicsToCart() {
		JPanel panel = gridPictureList.getPanel();
		
		// Apply changes
		for ( Component component : panel.getComponents() ) {
			if( component.getClass() == PanelItemPictureList.class) {
				
				PanelItemPictureList item = (PanelItemPictureList) component;
				ModelPicture pic = item.getPicture();
				

				pic.setIsInCart(true);
				item.updatePanel();
			}
		}
	}
	
	public Vector<ModelPicture> getPictureListPictures(boolean selectedOnly){
		
		return gridPictureList.getPictures(selectedOnly);
	}
	
	public void clearPanel(boolean selectedOnly) {
		gridPictureList.clearPanel(selectedOnly);
	}
	
	/**
	 * Matches by object identity and removes only the first item holding that picture. It does not
	 * revalidate or repaint afterwards.
	 */
	public void removePicFromPicList(ModelPicture pic) {
		
		for(Component comp : panelPictureList.getComponents()) {
			
			if(comp instanceof PanelItemPictureList) {
				PanelItemPictureList item = (PanelItemPictureList) comp;
				if(item.getPicture() == pic) {
					panelPictureList.remove(item);
					break;
				}
			}
		}
	}
	
	public boolean getIcc() {
		
		return cbxIcc.isSelected();
	}
	
	public void setIcc(boolean checked) {
		
		cbxIcc.setSelected(checked);
	}
	
	public boolean getDsc() {
		
		return cbxDsc.isSelected();
	}
	
	public void setDsc(boolean checked) {
		
		cbxDsc.setSelected(checked);
	}
	
	public boolean getOptionFilenameOnly() {
		
		// A null checkbox reads as false, and the matching setters ignore null.
		return cbxFilenameOnly == null ? false : cbxFilenameOnly.isSelected();
	}
	
	public void setOptionFilenameOnly(boolean checked) {
		
		if(cbxFilenameOnly != null) {
			cbxFilenameOnly.setSelected(checked);
		}
	}
	
	public boolean getOptionNoBacksideTxt() {
		
		return cbxNoBacksideTxt == null ? false : cbxNoBacksideTxt.isSelected();
	}
	
	public void setOptionNoBacksideTxt(boolean checked) {
		
		if(cbxNoBacksideTxt != null) {
			cbxNoBacksideTxt.setSelected(checked);
		}
	}

	public boolean getSchmuckrand() {
		
		return cbxSchmuckrand == null ? false : cbxSchmuckrand.isSelected();
	}
	
	public void setSchmuckrand(boolean checked) {
		
		if(cbxSchmuckrand != null) {
			cbxSchmuckrand.setSelected(checked);
		}
	}
	
	/**
	 * Maps the boolean onto one of the combo's two fixed strings. JComboBox.setSelectedItem fires
	 * the combo's action event, so the external listener receives ACTION_PICLIST_CHGALL.
	 */
	public void setFormatFilling(boolean formatFilling) {
		cboFormatFilling.setSelectedItem(formatFilling ? "Formatfüllend" : "Vollbild");
	}
	
	public boolean isFormatFilling() {
		
		// True only when the first of the two fixed strings is selected, so any other or null
		// selection reads as "Vollbild".
		return "Formatfüllend".equals(cboFormatFilling.getSelectedItem());
	}
	
	/**
	 * Replaces all surface entries, then selects surfaceSelected if it is present. An empty list
	 * leaves the combo empty, and getSurfaceTxt then returns null.
	 */
	public void setSurfaces(Vector<String> surfaces, String surfaceSelected) {
		cboSurface.removeAllItems();
		for (String surface : surfaces) {
			cboSurface.addItem(surface);
		}
		
		setSurfaceSelected(surfaceSelected);
	}
	/**
	 * Selects only on an exact, case-sensitive match in the current model. Null or unknown values
	 * keep whatever selection the combo already has.
	 */
	private void setSurfaceSelected(String surface) {
		if(surface == null)
			return;

		ComboBoxModel<String> model = cboSurface.getModel();
		int i,size = model.getSize();
		for(i = 0; i < size; i++) {
			String surfaceTmp = model.getElementAt(i);
			if(surface.equals (surfaceTmp) ) {
				cboSurface.setSelectedItem(surface);
				break;
			}
		}
	}
	
	/**
	 * Finds the model element with the same getProductId() and selects that element, not the
	 * passed object, so equal IDs from different instances still match. Selecting fires
	 * ACTION_PICLIST_ALL_PRODUCTID to the listener.
	 */
	public void setProductSelected(ModelProduct prodShould) {
		if(prodShould == null)
			return;

		ComboBoxModel<ModelProduct> model = getCboProduct().getModel();
		int i,size = model.getSize();
		ModelProduct prodIs = null;
		for(i = 0; i < size; i++) {
			prodIs = model.getElementAt(i);
			if(prodShould.getProductId() == prodIs.getProductId()) {
				getCboProduct().setSelectedItem(prodIs);
				break;
			}
		}
	}

	/**
	 * 
	 * @param productList List of products (e.g. different photo format types)
	 * @param prodDefault If null: don't set (anything is selected afterwards instead) 
	 */
	private void initLater(Vector<ModelProduct> productList, ModelProduct prodDefault, boolean chkIcc, boolean chkDsc, boolean chkSchmuckrand) {
		
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				cboProduct.setModel(new DefaultComboBoxModel<ModelProduct>(productList));
				// triggers change event to fill list with jpeg images
				((ActionListener)PanelSelectFilePic.this.listener).actionPerformed(new ActionEvent(cboProduct, ActionEvent.ACTION_PERFORMED, PanelSelectFilePic.ACTION_PICLIST_ALL_PRODUCTID));
				// With a null prodDefault the call returns at once, leaving the model's initial
				// selection, which for a non-empty list is normally its first product.
				setProductSelected(prodDefault);
			}
		});
	}

	/**
	 * Maps the keywords desktop, mydocs and mypics to the OS folders and "computer"/"Computer" to
	 * the literal path "Computer". Any other string is used as a path as given. A missing or empty
	 * folder falls back to "Computer". The stored setting is read on every call but only matters
	 * at startup.
	 */
	public void setTreeCurrentFolder(String folder, JdbcConnect conn, boolean startup) {
		
		log.debug("setTreeCurrentFolder -> start on folder "+folder);
		
		File folderFile = new File(folder);
		boolean checkFolder = true;
		
		PersistKeyValue pkv = new PersistKeyValue(conn);
		ModelKeyValue kvStartFolderDisabled = pkv.load("settings_startfolder_disabled"); 
		boolean noStartFolderLoading = "1".equals(kvStartFolderDisabled.getValue());
		
		// At startup, a stored value of "1" for settings_startfolder_disabled skips selecting any
		// folder.
		if(startup && noStartFolderLoading)
			return;
		
		switch (folder) {
			case "desktop":
				folderFile = new File(OSUtilities.getFolderDesktop());
				break;
			case "computer":
						// fall through
			case "Computer" :
				folderFile = new File("Computer");
				// "Computer" is not checked on disk. It can only match a tree node whose String
				// user object equals "Computer", case-insensitively.
				checkFolder = false;
				break;
			case "mydocs":
				folderFile = new File(OSUtilities.getFolderMyDocuments());
				break;
			case "mypics":
				folderFile = new File(OSUtilities.getFolderMyPictures());
				break;
			default:
		}
		
		// if folder doesn't exist for some reason: default to root
		if("".equals(folderFile.getPath())) {
			// empty path
			log.warn("setTreeCurrentFolder::folderFile is empty!");
			// For example, if the desktop lookup returns "", the path is empty and the tree falls
			// back to "Computer".
			folderFile = new File("Computer");
			checkFolder = false;
		}
		if (checkFolder && !folderFile.exists()) {
			log.warn("setTreeCurrentFolder::folder "+folderFile.getPath()+" does not exist, using root folder");
			folderFile = new File("Computer");
			checkFolder = false;
		}
		
		// Starts the recursive search at the tree root with the resolved path.
		setTreeCurrentFolder(null, folderFile.getPath(), null);
		
		log.debug("setTreeCurrentFolder -> end");
	}
	
	/**
	 * Walks down the tree one level per call, comparing case-insensitively. A child is followed
	 * when the search path equals it or starts with it plus a separator. For example, searching
	 * "/data/photos/trip" follows "/data" (prefix "/data/") but skips "/data/photo" (prefix
	 * "/data/photo/" does not match). The first matching child decides the path. Siblings are
	 * never tried after a recursion, and if nothing matches nothing is selected.
	 */
	private void setTreeCurrentFolder(DefaultMutableTreeNode node, String searchPath, TreePath treepath) {
		
		JTree tree = getTree();
		
		if(tree!=null) {

			TreeModel model = tree.getModel();
			String searchPathLower = searchPath.toLowerCase();
			
			// Set root node
			if(node == null) {
				node = (DefaultMutableTreeNode) model.getRoot();
				treepath = new TreePath(node);
			}
			
			// Convert object for checking
			Object nodeObj = node.getUserObject();
			String path = "";
			// Node user objects are either Strings or TreeUserObjects. Anything else leaves path
			// empty, which cannot equal the non-empty search path.
			if(nodeObj.getClass()==String.class) { // convert to string
				path = (String) nodeObj;
			}else if(nodeObj.getClass()==TreeUserObject.class) { // for folders and drives
				TreeUserObject userObj = (TreeUserObject) nodeObj;
				path = userObj.getFile().getPath();
			}
				
			// End of recursion?
			if( searchPathLower.equals( path.toLowerCase() ) ) {
				
				// Expand current node
				tree.expandPath(treepath);
				
				// Select parent node in tree
				tree.setSelectionPath(treepath);
				
				// Scroll to path
				tree.scrollPathToVisible(treepath);

				return; // end of recursion
			}
			
			// Recursively search in children
			for(int i=0;i<model.getChildCount(node);i++) {
				
				// Get new child node
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) model.getChild(node, i);

				// Convert object for checking
				TreeUserObject childObj = (TreeUserObject) childNode.getUserObject();
				
				// Match current folder against child nodes
				String childPath = childObj.getFile().getPath();
				String childPathLower = childPath.toLowerCase();
				if( searchPathLower.equals( childPathLower ) || searchPathLower.startsWith( childPathLower.endsWith(File.separator) ? childPathLower : childPathLower + File.separator ) ) {
					
					// End of recursion?
					if( searchPathLower.compareTo( childPathLower ) == 0) {
						
						// Expand current node
						treepath = treepath.pathByAddingChild(childNode);
						final TreePath ttreepath = treepath;
						
						// The final match is expanded, selected and scrolled into view on the
						// event dispatch thread.
						EventQueue.invokeLater(new Runnable() {
							public void run() {
					
								tree.expandPath(ttreepath);
				
								// Select parent node in tree
								tree.setSelectionPath(ttreepath);
				
								// Scroll to path
								tree.scrollPathToVisible(ttreepath);
							}
						});

						// End of recursion
						return;
					}else {
						// is sub folder
						
						// Add node to tree path
						treepath = treepath.pathByAddingChild(childNode);

						// Recursively search within the child node
						setTreeCurrentFolder(childNode, searchPath, treepath);
						return;
					}
				}
			}
		}else {
			log.error("setTreeCurrentFolder::tree is null");
		}
	}
	
	
	// ==============================================================================	
	
	
	@Override
	public void actionPerformed(ActionEvent event) {

		String cmd = event.getActionCommand();
		Object obj = event.getSource();
		JComponent comp = null;
		JCheckBox jbox = null;
		if(obj != null) {
			
			if(obj instanceof JComponent) {
				comp = (JComponent) obj;
			}
			
			if(obj instanceof JCheckBox) {
				jbox = (JCheckBox) obj;
			}
		}

		switch(cmd) {
		
			case PanelSelectFilePic.ACTION_GUI_TOGGLE_CBOX:
				if(jbox != null) {
					if(jbox == cbxFilenameOnly && jbox.isSelected()) 
						cbxNoBacksideTxt.setSelected(false);
					if(jbox == cbxNoBacksideTxt && jbox.isSelected()) 
						cbxFilenameOnly.setSelected(false);
				}
				break;
				
			default:
				// Any other command arriving here is only logged.
				log.error("Couldn't find action command '" + cmd + "' at PanelSelectFilePic::actionPerformed");
				break;
		}
	}

	/**
	 * Clears the file grid's queued tasks, unlike updateFileList, which calls stopThreads.
	 */
	public void stopWorkers() {
		gridFileList.clearTasks();
	}
}
