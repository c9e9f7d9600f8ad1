/*
 * The main application window: a frame with a menu bar (logo, four menus, cart label and, in
 * dev/test mode, a run-mode label) and a content pane that holds exactly one panel at a time.
 * addListeners routes menu clicks, logo and cart clicks, the window close button and a debounced
 * resize signal to one controller listener as ActionEvents with string commands. showPanel swaps
 * the active panel by numeric id and hands that same listener to each new panel. The getPanel…
 * accessors return the active panel cast to a concrete type, or null when another panel is
 * showing. Panels built before addListeners receive a null listener.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.controller.ControllerMain;
import com.np.ImageUploader.core.model.masterdata.ModelProduct;
import com.renrolor.db.JdbcConnect;
import com.renrolor.gui.ViewDefaults;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import swing.FocusTraversalOnArray;

public class ViewMain extends JFrame implements ViewDefaults {

  private static final long serialVersionUID = 1479112611240764064L;
  private static Logger log = LogManager.getLogger();
  /**
   * Static, so isDarkMode can be read from anywhere without a window reference; each constructor
   * call overwrites it for the whole program.
   */
  private static boolean darkMode = false;

  /**
   * Command strings the controller matches on; the controller sees the string value, so the Info
   * item arrives as "ACTION_ABOUT".
   */
  public final static String ACTION_CLOSE = "ACTION_CLOSE";
  public final static String ACTION_CLOSE_REALLY = "ACTION_CLOSE_REALLY";
  public final static String ACTION_UPDATE_CLOSE = "ACTION_UPDATE_CLOSE";
  public final static String ACTION_MY_BUTTON = "ACTION_MY_BUTTON";
  public final static String ACTION_OPTIONS = "ACTION_OPTIONS";
  public final static String ACTION_HELP = "ACTION_HELP";
  public final static String ACTION_INFO = "ACTION_ABOUT";
  public final static String ACTION_PRICE_BW = "ACTION_PRICE_BW";
  public final static String ACTION_PRICE_FP = "ACTION_PRICE_FP";
  public final static String ACTION_PRICE_FA = "ACTION_PRICE_FA";
  public final static String ACTION_PRICE_PF = "ACTION_PRICE_PF";
  public final static String ACTION_SHOW_HOME = "ACTION_SHOW_HOME";
  public final static String ACTION_SHOW_CART = "ACTION_SHOW_CART";
  public final static String ACTION_SHOW_CUSTACCOUNT = "ACTION_SHOW_CUSTACCOUNT";
  public final static String ACTIONM_SELECT_PRDGRP = "ACTION_SELECT_PRDGRP";
  public final static String ACTION_UPDATE_REFDATA = "ACTION_UPDATE_REFDATA";
  public final static String ACTION_UPDATE_SW = "ACTION_UPDATE_SW";
  public final static String ACTION_ORDER_LOAD = "ACTION_ORDER_LOAD";
  public final static String ACTION_ORDER_SAVE = "ACTION_ORDER_SAVE";
  public final static String ACTION_SHOW_DLG_INFO_ICC = "ACTION_SHOW_DLG_INFO_ICC";
  public final static String ACTION_SHOW_DLG_INFO_BILDV = "ACTION_SHOW_DLG_INFO_BILDV";

  private final JMenuBar menuBar = new JMenuBar();
  private final JMenu mnDatei = new JMenu("Datei");
  private final JMenu mnExtras = new JMenu("Extras");
  private final JMenu mnAnsicht = new JMenu("Ansicht");
  private final JMenu mnHelp = new JMenu("Hilfe");
  private final JMenuItem mntmStart = new JMenuItem("Startseite");
  /**
   * A second "Startseite" item is needed because a Swing component can sit in only one menu; this
   * one goes into Ansicht, the first into Datei.
   */
  private final JMenuItem mntmStart2 = new JMenuItem("Startseite");
  private final JMenuItem mntmDateiBeenden = new JMenuItem("Beenden");
  private final JMenuItem mntmExtrasEinstellungen = new JMenuItem("Einstellungen");
  private final JMenuItem mntmInfo = new JMenuItem("Info");
  private final JMenuItem mntmHelp = new JMenuItem("Hilfe");
  private final JMenuItem mntmUpdateRefData = new JMenuItem("Update Preisliste");
  private final JMenuItem mntmUpdSoftware = new JMenuItem("Software Update");
  private final JMenuItem mntmWarenkorb = new JMenuItem("Warenkorb");

  private JTree treeFileBrowser = null;
  /**
   * Folder handed to the file-selection panel (id 2) when it is built; showSelectFilePicPanel
   * replaces it before each such build.
   */
  private String folderTreeSelection = "mypics";
  private boolean isLoadedTreeFileBrowser = false;
  private final JLabel lblLogo = new JLabel("");
  private final JLabel lblCart = new JLabel("");
  /**
   * Used both as the initial bounds and as the frame's minimum size in initialize.
   */
  public static final int minWindowWidth = 1100;
  public static final int minWindowHeight = 794;
  private JPanel panelActive = null;
  /**
   * Holds the id last requested from showPanel, including ids that fell through to the start
   * panel, so it can differ from the class of panelActive.
   */
  private int panelActiveId = -1;  // main pan-ID
  /**
   * Gates the logo shortcut and mirrors the enabled state of the four menus; the cart label
   * ignores it.
   */
  private boolean enabledMenuButtons = true;
  /**
   * Kept so showPanel can give every newly built panel the controller; null until addListeners
   * runs.
   */
  private EventListener listenerController = null;
  /**
   * productList and prodDefault are passed into the file-selection panel each time id 2 is built,
   * so setProductGroup must run first for that panel to get them.
   */
  private Vector<ModelProduct> productList;
  private ModelProduct prodDefault;
  private int photoGroupId;
  /**
   * One-shot debounce timer created in addListeners; while it is null, resize events reposition
   * the panel but never notify the controller.
   */
  private Timer repositionTimer = null;
  private final JSeparator separator = new JSeparator();
  private final JSeparator separator_1 = new JSeparator();
  private final JMenuItem mntmCustAccount = new JMenuItem("Ihr Kundenkonto");
  private final JSeparator separator_2 = new JSeparator();
  private final JMenuItem mntmOrderLoad = new JMenuItem("Bestellung laden");
  private final JMenuItem mntmOrderSave = new JMenuItem("Bestellung speichern");
  private final JSeparator separator_3 = new JSeparator();
  private final JSeparator separator_4 = new JSeparator();
  private final JMenuItem mntmPriceProfi = new JMenuItem("Preisliste: Profifotos");
  private final JMenuItem mntmPriceFotoposter = new JMenuItem("Preisliste: Fotoposter");
  private final JMenuItem mntmPriceBw = new JMenuItem("Preisliste: Pass / Bewerbungssets");
  private final JMenuItem mntmPriceFineart = new JMenuItem("Preisliste: FineArt Prints");
  private final JSeparator separator_5 = new JSeparator();
  private final JMenuItem mntmIcc = new JMenuItem("Masterprint");
  private final JSeparator separator_6 = new JSeparator();
  private final JMenuItem mntmBildverb = new JMenuItem("Bildverbesserung");

  /**
   * Unlike the other accessors this one reads panelActive without a null check, so a panel must
   * already have been shown; it returns the panel shown for any id outside 2–13.
   */
  public PanelStart getPanelStart()
  {
    if(panelActive.getClass() == PanelStart.class)
    {
      return (PanelStart) panelActive;
    }
    return null;
  }

  public boolean getEnabledMenuButtons()
  {
    return enabledMenuButtons;
  }

  /**
   * Uses an exact class comparison, so a subclass of the panel would also give null; the panel is
   * the one built for id 2.
   */
  public PanelSelectFilePic getPanelSelectFilePic()
  {
    if(panelActive != null) {
      if(panelActive.getClass() == PanelSelectFilePic.class)
      {
        return (PanelSelectFilePic) panelActive;
      } else
      {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Panel built for id 5.
   */
  public PanelRegister getPanelRegister()
  {
    if(panelActive != null) {
      if(panelActive.getClass() == PanelRegister.class)
      {
        return (PanelRegister) panelActive;
      } else
      {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Panel built for id 4.
   */
  public PanelLogin getPanelLogin()
  {
    if(panelActive != null) {
      if(panelActive.getClass() == PanelLogin.class)
      {
        return (PanelLogin) panelActive;
      } else
      {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Panel built for id 13.
   */
  public PanelLoginSendNewPwd getPanelLoginSendNewPwd()
  {
    if(panelActive != null) {
      if(panelActive.getClass() == PanelLoginSendNewPwd.class)
      {
        return (PanelLoginSendNewPwd) panelActive;
      } else
      {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Panel built for id 6, the only one that receives invoiceFlag.
   */
  public PanelAddressInvoice getPanelAddressInvoice()
  {
    if(panelActive != null) {
      if(panelActive.getClass() == PanelAddressInvoice.class)
      {
        return (PanelAddressInvoice) panelActive;
      } else
      {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Panel built for id 9.
   */
  public PanelConfirm getPanelConfirm()
  {
    if(panelActive != null) {
      if(panelActive.getClass() == PanelConfirm.class)
      {
        return (PanelConfirm) panelActive;
      } else
      {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Panel built for id 3.
   */
  public PanelShopcart getPanelShopcart()
  {
    if(panelActive != null) {
      if(panelActive.getClass() == PanelShopcart.class)
      {
        return (PanelShopcart) panelActive;
      } else
      {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Panel built for id 12.
   */
  public PanelOrderUpload getPanelUploadOrder()
  {
    if(panelActive != null) {
      if(panelActive.getClass() == PanelOrderUpload.class)
      {
        return (PanelOrderUpload) panelActive;
      } else
      {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Panel built for id 7.
   */
  public PanelAddressDelivery getPanelAddressDelivery()
  {
    if(panelActive != null) {
      if(panelActive.getClass() == PanelAddressDelivery.class)
      {
        return (PanelAddressDelivery) panelActive;
      } else
      {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Panel built for id 8.
   */
  public PanelPayment getPanelPayment()
  {
    if(panelActive != null) {
      if(panelActive.getClass() == PanelPayment.class)
      {
        return (PanelPayment) panelActive;
      } else
      {
        return null;
      }
    } else {
      return null;
    }
  }

  public ViewMain(boolean darkMode)
  {
    // Set before initialize so anything built during initialization that calls isDarkMode already
    // sees the new value.
    ViewMain.darkMode = darkMode;
    this.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        repositionPanelComps();
      }
    });
    initialize();
  }

  /**
   * Does work only while the file-selection panel is active: the panel is repositioned at once,
   * and the controller is told later through the timer.
   */
  public void repositionPanelComps()
  {
    PanelSelectFilePic panel = getPanelSelectFilePic();
    int wWindow = this.getWidth();
    // Width minus 1200, plus 130 in production mode: a 1100-wide window gives -100, or 30 in
    // production.
    int distance = wWindow - 1200; 
    if(NpImageUploader.isProdMode()) {
      distance += 130;
    }
    if(panel != null) {
      panel.repositionPanelComps();
      if(repositionTimer != null) {
        // Restarting resets the 300 ms delay, so a drag that fires many resize events produces one
        // ACTION_UPDATE_GUI, 300 ms after the last event.
        if(repositionTimer.isRunning()) {
          repositionTimer.restart();
        } else {
          repositionTimer.start();
        }
      }
    }
  }

  /**
   * Stores the references as given; they take effect the next time panel id 2 is built, not on a
   * panel already showing.
   */
  public void setProductGroup(int photoGroupId, Vector<ModelProduct> productList, ModelProduct prodDefault)
  {
    this.photoGroupId = photoGroupId;
    this.productList = productList;
    this.prodDefault = prodDefault;
  }

  /**
   * The listener must also be an ActionListener, or the first cast throws ClassCastException.
   * addActionListener appends, so calling this twice would deliver every menu command twice and
   * replace the timer.
   */
  public void addListeners(EventListener listener)
  {
    this.listenerController = listener;

    if(listener != null)
    {
      mntmDateiBeenden.addActionListener((ActionListener) listener);
      mntmDateiBeenden.setActionCommand(ACTION_CLOSE);
      // The title-bar close button sends the same ACTION_CLOSE as the Beenden item; because the
      // default close operation is DO_NOTHING_ON_CLOSE, the window stays open unless the
      // controller closes it. The event source here is the adapter, not the frame.
      this.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent windowEvent) {
          ((ActionListener) listener).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_CLOSE));
        }
      });

      mntmExtrasEinstellungen.addActionListener((ActionListener) listener);
      mntmExtrasEinstellungen.setActionCommand(ACTION_OPTIONS);

      mntmUpdateRefData.addActionListener((ActionListener) listener);
      mntmUpdateRefData.setActionCommand(ACTION_UPDATE_REFDATA);
      mntmUpdSoftware.addActionListener((ActionListener) listener);
      mntmUpdSoftware.setActionCommand(ACTION_UPDATE_SW);

      mntmInfo.addActionListener((ActionListener) listener);
      mntmInfo.setActionCommand(ACTION_INFO);

      mntmIcc.addActionListener((ActionListener) listener);
      mntmIcc.setActionCommand(ACTION_SHOW_DLG_INFO_ICC);
      mntmBildverb.addActionListener((ActionListener) listener);
      mntmBildverb.setActionCommand(ACTION_SHOW_DLG_INFO_BILDV);

      mntmHelp.addActionListener((ActionListener) listener);
      mntmHelp.setActionCommand(ACTION_HELP);

      mntmPriceBw.addActionListener((ActionListener) listener);
      mntmPriceBw.setActionCommand(ACTION_PRICE_BW);
      mntmPriceFineart.addActionListener((ActionListener) listener);
      mntmPriceFineart.setActionCommand(ACTION_PRICE_FA);
      mntmPriceFotoposter.addActionListener((ActionListener) listener);
      
      mntmPriceFotoposter.setActionCommand(ACTION_PRICE_FP);
      mntmPriceProfi.addActionListener((ActionListener) listener);
      mntmPriceProfi.setActionCommand(ACTION_PRICE_PF);

      mntmStart.addActionListener((ActionListener) listener);
      mntmStart.setActionCommand(ACTION_SHOW_HOME);

      // Both Startseite items send ACTION_SHOW_HOME, so the controller cannot tell which menu was
      // used.
      mntmStart2.addActionListener((ActionListener) listener);
      mntmStart2.setActionCommand(ACTION_SHOW_HOME);
      
      mntmCustAccount.addActionListener((ActionListener) listener);
      mntmCustAccount.setActionCommand(ACTION_SHOW_CUSTACCOUNT);

      mntmWarenkorb.addActionListener((ActionListener) listener);
      mntmWarenkorb.setActionCommand(ACTION_SHOW_CART);

      mntmOrderSave.addActionListener((ActionListener) listener);
      mntmOrderSave.setActionCommand(ACTION_ORDER_SAVE);
      mntmOrderLoad.addActionListener((ActionListener) listener);
      mntmOrderLoad.setActionCommand(ACTION_ORDER_LOAD);

      // A logo click goes home only while menus are enabled, so it cannot bypass a disabled menu
      // bar.
      lblLogo.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent arg0) {
          if(enabledMenuButtons) {
            ((ActionListener) listener).actionPerformed(new ActionEvent(lblLogo, ActionEvent.ACTION_PERFORMED, ACTION_SHOW_HOME));
          }
        }
      });

      // Not gated by enabledMenuButtons, so the cart stays reachable while the menus are disabled.
      lblCart.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent arg0) {
          ((ActionListener) listener).actionPerformed(new ActionEvent(lblCart, ActionEvent.ACTION_PERFORMED, ACTION_SHOW_CART));
        }
      });
      
      // delays the GUI update until resizing has settled
      this.repositionTimer = new Timer(300, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // The source is the timer's listener object, and the command is a literal not among the
          // class constants.
          ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ACTION_UPDATE_GUI");
          ((ActionListener) listener).actionPerformed(event);
        }
      });
      // Without this the timer would fire every 300 ms for as long as it runs.
      this.repositionTimer.setRepeats(false);
      
    }
  }

  /**
   * Mnemonics only need to be unique within one menu, which is why 'S' (order save, software
   * update) and 'B' (Beenden, Bildverbesserung) each appear twice.
   */
  private void initializeMenuItems()
  {
    Font fontPlain = new Font("Arial", Font.PLAIN, 12);
    Font fontBold = new Font("Arial", Font.BOLD, 12);

    /* -------------
     * Logo
     * --------------*/
    lblLogo.setHorizontalAlignment(SwingConstants.LEFT);
    lblLogo.setHorizontalTextPosition(SwingConstants.LEADING);

    // Icons are loaded from the classpath, so these image resources must ship inside the
    // application jar or on the classpath.
    lblLogo.setIcon(new ImageIcon(ViewMain.class.getResource("/np/img/logo-1np.2.png")));

    lblCart.setIcon(new ImageIcon(ViewMain.class.getResource("/famfamfam/silk/icons/cart_put.png")));
    lblCart.setToolTipText("Zum Warenkorb");

    /* -------------
     * TopMenu: gui elements
     * --------------*/
    mntmStart.setFont(fontPlain);
    mntmStart.setMnemonic('T');

    mntmOrderLoad.setMnemonic('L');
    mntmOrderLoad.setFont(fontPlain);
    mntmOrderSave.setMnemonic('S');
    mntmOrderSave.setFont(fontPlain);
    mntmCustAccount.setFont(fontPlain);
    mntmCustAccount.setMnemonic('K');

    mntmDateiBeenden.setFont(fontPlain);
    mntmDateiBeenden.setMnemonic('B');

    mntmUpdateRefData.setFont(fontPlain);
    mntmUpdateRefData.setMnemonic('U');
    mntmUpdSoftware.setFont(fontPlain);
    mntmUpdSoftware.setMnemonic('S');    
    mntmPriceProfi.setFont(fontPlain);
    mntmPriceFotoposter.setFont(fontPlain);
    mntmPriceBw.setFont(fontPlain);
    mntmPriceFineart.setFont(fontPlain);
    mntmExtrasEinstellungen.setFont(fontPlain);
    mntmExtrasEinstellungen.setMnemonic('E');

    mntmHelp.setFont(fontPlain);
    mntmHelp.setMnemonic('H');
    mntmBildverb.setFont(fontPlain);
    mntmBildverb.setMnemonic('B');
    mntmIcc.setFont(fontPlain);
    mntmIcc.setMnemonic('C');
    mntmInfo.setFont(fontPlain);
    mntmInfo.setMnemonic('I');

    mntmStart2.setFont(fontPlain);
    mntmStart2.setMnemonic('T');
    mntmWarenkorb.setFont(fontPlain);
    mntmWarenkorb.setMnemonic('W');

    mnDatei.setFont(fontBold);
    mnDatei.setMnemonic('D');
    mnDatei.add(mntmStart);
    mnDatei.add(separator_3);
    mnDatei.add(mntmOrderLoad);
    mnDatei.add(mntmOrderSave);
    mnDatei.add(separator_4);
    mnDatei.add(mntmCustAccount);
    mnDatei.add(separator_1);
    mnDatei.add(mntmDateiBeenden);

    mnAnsicht.setFont(fontBold);
    mnAnsicht.setMnemonic('A');
    mnAnsicht.add(mntmStart2);
    mnAnsicht.add(mntmWarenkorb);

    mnExtras.setFont(fontBold);
    mnExtras.setMnemonic('x');
    mnExtras.add(mntmUpdateRefData);
    mnExtras.add(mntmUpdSoftware);
    mnExtras.add(separator_5);
    mnExtras.add(mntmPriceProfi);
    mnExtras.add(mntmPriceFotoposter);
    mnExtras.add(mntmPriceBw);
    mnExtras.add(mntmPriceFineart);
    mnExtras.add(separator_2);
    mnExtras.add(mntmExtrasEinstellungen);

    mnHelp.setFont(fontBold);
    mnHelp.setMnemonic('H');
    mnHelp.add(mntmHelp);
    mnHelp.add(separator_6);
    mnHelp.add(mntmBildverb);
    mnHelp.add(mntmIcc);
    mnHelp.add(separator);
    mnHelp.add(mntmInfo);
  }

  /**
   * The order of the add calls fixes the left-to-right layout: logo, 15 px gap, the four menus, 20
   * px gap, cart icon, then the optional run-mode label.
   */
  private void initializeMenu()
  {
    Font fontPlain = new Font("Arial", Font.PLAIN, 12);
    Font fontBold = new Font("Arial", Font.BOLD, 12);

    // initialize Menu-Items defined as private vars
    initializeMenuItems();

    menuBar.add(lblLogo);
    menuBar.add(Box.createHorizontalStrut(15));

    menuBar.add(mnDatei);
    menuBar.add(mnAnsicht);
    menuBar.add(mnExtras);
    menuBar.add(mnHelp);

    menuBar.add(Box.createHorizontalStrut(20));
    menuBar.add(lblCart);
    
    if (NpImageUploader.isDevTestMode()) {
      // Shows the "runmode" property and the app version, so test builds can be told apart on
      // screen.
      JLabel lblRunMode = new JLabel(NpImageUploader.prop.getProperty("runmode") + " (v" + NpImageUploader.getAppVersionTxt() + ")");
      menuBar.add(Box.createHorizontalStrut(20));
      menuBar.add(lblRunMode);
    }

    setJMenuBar(menuBar);
  }

  private void initialize()
  {
    Font fontPlain = new Font("Arial", Font.PLAIN, 12);
    this.setFont(fontPlain);

    setIconImage(Toolkit.getDefaultToolkit().getImage(ViewMain.class.getResource("/np/img/icon-1np.png")));
    setTitle("EXAMPLEPRINT Fotos schnell bestellen");

    // These bounds are what the frame returns to when un-maximized; the maximized state set next
    // governs the first display.
    this.setBounds(100, 100, minWindowWidth, minWindowHeight);

    this.setMinimumSize(new Dimension(minWindowWidth, minWindowHeight));
    this.setExtendedState(MAXIMIZED_BOTH);

    // custom exit strategy: closing is handled by the controller
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    // initialize menu bar
    initializeMenu();

    // Fixes the focus order over the content pane, the menu bar and part of the menu items.
    this.setFocusTraversalPolicy(new
        FocusTraversalOnArray(new Component[]{this.getContentPane(), menuBar, mnDatei, mntmDateiBeenden, mnExtras, mnHelp}));
  }

  /**
   * After this, getLoadedTreeFileBrowser returns the tree and isLoadedTreeFileBrowser reports
   * true; before it the getter returns null.
   */
  public void createTreeObject(String rootFolder)
  {
    log.trace("ViewMain::createTreeObject()");
    treeFileBrowser = getNewTree(rootFolder); 
    this.isLoadedTreeFileBrowser = true;
  }
  
  /**
   * Static, so callers can build a standalone tree without a window. An empty folder becomes
   * "Computer"; null passes the check unchanged because "".equals(null) is false.
   */
  public static JTree getNewTree(String folderStartInTree)
  {
    log.trace("getNewTree::start"); 
    if ("".equals(folderStartInTree)) {
      folderStartInTree = "Computer";
    }
    final TreeModelFileSystem tmfs = new TreeModelFileSystem(folderStartInTree, false); 
    JTree tree = new JTree(tmfs);
    tree.setCellRenderer(new TreeRendererCustom());
    log.trace("getNewTree::finished"); 
    return tree;
  }

  public JTree getLoadedTreeFileBrowser()
  {
    log.trace("getLoadedTreeFileBrowser(): " + treeFileBrowser); 
    return treeFileBrowser;
  }

  /**
   * Clamps to at least 1050x726, but Window.setSize still enlarges values below the minimum set in
   * initialize: a request of 800x600 becomes 1050x726 here and ends up as 1100x794.
   */
  public void setOuterSize(int w, int h)
  {
    w = Math.max(w, 1050);
    h = Math.max(h, 726);
    log.trace("Main window, setOuterSize(" + w + ", " + h + ")");
    this.setSize(w, h);
  }

  /**
   * Convenience for callers that only ever show the frame.
   */
  public void setVisible()
  {
    this.setVisible(true);
  }

  /**
   * The folder must be stored before showPanel, because building panel 2 reads
   * folderTreeSelection.
   */
  public void showSelectFilePicPanel(JdbcConnect conn, String folder, int productGroupId)
  {
    this.folderTreeSelection = folder;
    this.showPanel(2, false, productGroupId, conn, "", null);
  }

  /**
   * Uses defaults: invoiceFlag false, no product group (-1) and no info messages.
   */
  public void showPanel( int idxPanel, JdbcConnect conn) 
  {
    this.showPanel(idxPanel, false, -1, conn, "", null);
  }

  /**
   * Ids 2–13 map to specific panels; any other id, including 0, 1 or negative values, shows the
   * start panel. panelActive is cleared first, so if a panel constructor throws it stays null
   * while the old panel stays on screen.
   */
  public void showPanel(int idxPanel, boolean invoiceFlag, int productGroupId, JdbcConnect conn, String infoMessage, Vector<String> infoMessages)
  {
    log.trace("loadPanel::showPanel(" + idxPanel + ") -> start");
    JPanel panelPrior = panelActive;
    panelActive = null;
    panelActiveId = idxPanel;
    switch(idxPanel)
    {
      case 2:
        // All three flags are always true here.
        boolean chkIcc = true; 
        boolean chkDsc = true;
        boolean chkSchmuckrand = true;
        // The wait cursor goes on the previous panel because building the file panel and loading
        // its folder can take a while; it is reset on the same panel afterwards.
        ControllerMain.setCursorWait(panelPrior);
        PanelSelectFilePic fp = new PanelSelectFilePic(this, 
            listenerController, productGroupId, this.productList, this.prodDefault, chkIcc, chkDsc, chkSchmuckrand, conn);
        this.panelActive = fp;
        // Called after fp becomes panelActive, so getPanelSelectFilePic already returns fp while
        // the folder loads.
        fp.setTreeCurrentFolder(this.folderTreeSelection, conn, true);
        ControllerMain.setCursorDefault(panelPrior);
        break;
      case 3:
        panelActive = new PanelShopcart(listenerController);
        break;
      case 4:
        panelActive = new PanelLogin(listenerController);
        break;
      case 5:
        panelActive = new PanelRegister(this, listenerController);
        break;
      case 6:
        panelActive = new PanelAddressInvoice(listenerController, invoiceFlag);
        break;
      case 7:
        panelActive = new PanelAddressDelivery(listenerController);
        break;
      case 8:
        panelActive = new PanelPayment(listenerController);
        break;
      case 9: // Bestellung bestätigen
        panelActive = new PanelConfirm(listenerController);
        break;
      case 10:
        panelActive = new PanelOrderFinished(listenerController);
        break;
      case 11:
        panelActive = new PanelOrderFailed(listenerController, infoMessage, infoMessages);
        break;
      case 12:
        panelActive = new PanelOrderUpload(listenerController);
        break;
      case 13:
        panelActive = new PanelLoginSendNewPwd(listenerController);
        break;
      default:
        panelActive = new PanelStart(listenerController);
        break;
    }
    // Clears any focus policy the new panel set for itself.
    panelActive.setFocusTraversalPolicy(null);
    // Removing everything first keeps exactly one panel in the content pane.
    this.getContentPane().removeAll();
    this.getContentPane().add(panelActive);
    // The child list changed, so the layout must be recomputed and the area redrawn, or the old
    // panel may remain visible.
    this.repaint(); 
    this.revalidate();
    log.trace("loadPanel::showPanel(" + idxPanel + ") -> end");
  }

  public JPanel getPanelActive() {
    return panelActive;
  }

  public int getPanelActiveId() {
    return this.panelActiveId;
  }

  /**
   * Disables the four menus and the logo shortcut together; the cart label and the window close
   * button keep working.
   */
  public void setEnabledMenuButtons(boolean flag)
  {
    enabledMenuButtons = flag;
    mnDatei.setEnabled(flag);
    mnAnsicht.setEnabled(flag);
    mnExtras.setEnabled(flag);
    mnHelp.setEnabled(flag);
  }
  
  public boolean isLoadedTreeFileBrowser() {
    return isLoadedTreeFileBrowser;
  }
  
  public static boolean isDarkMode() 
  {
    return darkMode;
  }

  // logo and cart labels show a hand cursor whenever the default cursor is set
  @Override
  public void setCursor(Cursor cursor)
  {
    // The frame itself gets the cursor unchanged; any non-default cursor, such as a wait cursor,
    // is copied to both labels as is. A null cursor throws NullPointerException at getType.
    super.setCursor(cursor);
    // Get Cursor type as defined in java.awt.Cursor
    if (cursor.getType() == Cursor.getDefaultCursor().getType()) {
      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }
    lblLogo.setCursor(cursor);
    lblCart.setCursor(cursor);
  }

  /**
   * Centers a window over this frame: with the frame at (100,100) sized 1100x794 and a 400x300
   * dialog, the dialog goes to (100+550−200, 100+397−150) = (450, 347).
   */
  public void setComponentLocationRelativeFromViewMain(Window comp) {
    comp.setLocation(this.getX() + (this.getWidth() / 2) - (comp.getWidth() / 2),
        this.getY() + (this.getHeight() /2) - (comp.getHeight() / 2));
  }

}
