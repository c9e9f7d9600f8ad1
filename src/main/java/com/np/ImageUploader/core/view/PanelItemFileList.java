/*
 * A grid tile that shows one file's thumbnail and caption and handles that file's mouse input. The
 * File is kept as a client property on the picture label, where getFile reads it back. The mouse
 * listener and the drag-and-drop transfer handler are installed only when a listener is passed in.
 * Presses and releases go to the parent PanelFileList's mouseSel, a double-click sends the file to
 * the listener, and dragging exports either this file or the whole current selection. Selection is
 * shown as a border on the picture label.
 */
package com.np.ImageUploader.core.view;

import com.renrolor.gui.GridPanelItemBase;
import com.renrolor.gui.MouseSelectionPanelItem;
import com.renrolor.gui.TransferHandlerCustomFrom;
import com.renrolor.gui.VectorFile;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.LineBorder;

@SuppressWarnings("serial")
public class PanelItemFileList extends GridPanelItemBase implements MouseSelectionPanelItem {

	private static final long serialVersionUID = 133489336609193816L;
	private JLabel lblPicture, lblText;
	private boolean disableDocumentEvent = false;
	private boolean selected = false;

	public PanelItemFileList(String toolTipText, final EventListener listener, ImageIcon icon, File file,
			int itemWidth, int itemHeight, int picWidthPx, int picHeightPx) {
		setPreferredSize(new Dimension(itemWidth, itemHeight));
		setLayout(null);

		// Dark mode uses gray 70 with an 80 border; otherwise gray 238 with a 248 border, so the
		// border is always 10 lighter.
		int color = ViewMain.isDarkMode() ? 70 : 238;
		setBackground(new Color(color, color, color, 255));
		setBorder(BorderFactory.createLineBorder(new Color(color + 10, color + 10, color + 10, 255)));

		// Size of the Image
		lblPicture = new JLabel("");
		// The picture size comes from the parameters, but the caption below is fixed at y 105 and
		// 120 px wide whatever the picture size.
		lblPicture.setBounds(5, 0, picWidthPx, picHeightPx);
		lblPicture.setVerticalAlignment(SwingConstants.CENTER);
		lblPicture.setHorizontalAlignment(SwingConstants.CENTER);
		lblPicture.setToolTipText(toolTipText);
		lblPicture.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		setIcon(file, icon);
		add(lblPicture);

		lblText = new JLabel("n/a");
		lblText.setHorizontalAlignment(SwingConstants.CENTER);
		lblText.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblText.setBounds(5, 105, 120, 14);
		lblText.setText(toolTipText);

		add(lblText);
		this.addListeners(listener, file);

		setSelected(false);
	}

	public void setIcon(File file, ImageIcon icon) {
		if (icon != null) {
			// The icon's description holds the file path. A null icon leaves the label's current
			// icon in place.
			icon.setDescription(file.getPath());
			lblPicture.setIcon(icon);
		}
	}

	@Override
	public void setIconNull() {
		lblPicture.setIcon(null);
	}

	private void addListeners(final EventListener listener, final File file) {
		// With a null listener no client property is stored, so getFile returns null for this
		// tile.
		if (listener != null) {
			final PanelItemFileList pflitem = this;
			MouseAdapter ml = new MouseAdapter() {

				private void addItemToPictureList(PanelItemFileList item) {
					VectorFile files = new VectorFile();
					// The event source is a one-element VectorFile. The listener must be an
					// ActionListener, or the cast throws.
					files.add(item.getFile());
					((ActionListener) listener).actionPerformed(
							new ActionEvent(files, ActionEvent.ACTION_PERFORMED, "ACTION_FILELIST_ADDFILEOBJ"));
				}

				private VectorFile getExportFiles(PanelItemFileList item) {
					VectorFile files = new VectorFile();

					// This cast assumes the tile sits directly in a PanelFileList.
					PanelFileList filelist = (PanelFileList) item.getParent();

					// Dragging a selected tile exports every selected item; dragging an unselected
					// tile exports only its own file, even if three others are selected.
					if (filelist.isItemSelected((item))) {
						for (PanelItemFileList itemfor : filelist.getSelectedItems()) {
							files.add(itemfor.getFile());
						}
					} else {
						files.add(item.getFile());
					}

					return files;
				}

				private void exportDragItem(InputEvent e) {
					JComponent compSource = (JComponent) e.getSource();

					// The event source is lblPicture, so its parent is the tile being dragged.
					if (compSource.getParent() instanceof PanelItemFileList) {
						PanelItemFileList item = (PanelItemFileList) compSource.getParent();
						TransferHandlerCustomFrom handler = ((TransferHandlerCustomFrom) item.getTransferHandler());
						VectorFile files = getExportFiles(item);

						// The list is cleared first so a drag never carries files left over from
						// an earlier drag.
						handler.emptyTransferObjectList();
						handler.addTransferObject(files);
						handler.addTransferString(files.toString() + "\n");

						handler.exportAsDrag(item, e, TransferHandler.COPY);
					}
				}

				// Mouse Events
				@Override
				public void mouseDragged(MouseEvent e) {
					exportDragItem(e);
				}

				@Override
				public void mousePressed(MouseEvent e) {
					PanelFileList pfl = null;

					if (pflitem.getParent() instanceof PanelFileList) {
						pfl = (PanelFileList) pflitem.getParent();

						// Selektion starten
						if (pfl.mouseSel != null) {
							pfl.mouseSel.mousePressed(e, pflitem);
						}
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					PanelFileList pfl = null;
					if (pflitem.getParent() instanceof PanelFileList) {
						pfl = (PanelFileList) pflitem.getParent();

						// Selektion stoppen
						if (pfl.mouseSel != null) {
							pfl.mouseSel.mouseReleased(e, pflitem);
						}
					}
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					// Any even click count with the left button fires: 2 or 4 clicks add the file,
					// while 3 clicks do not.
					if (((e.getClickCount() % 2) == 0) && ((e.getClickCount() > 0) && e.getButton() == MouseEvent.BUTTON1)) {
						addItemToPictureList(pflitem);
					}
				}
			};

			lblPicture.addMouseListener(ml);
			lblPicture.addMouseMotionListener(ml);

			// The file is stored here, not in a field, and getFile reads it back from this
			// property.
			lblPicture.putClientProperty("file", file);

			// Add a transfer Handler to the List -> Drag & Drop
			TransferHandlerCustomFrom handler = new TransferHandlerCustomFrom(this);
			setTransferHandler(handler);
		}
	}

	public void updatePanel() {
		setDisableDocumentEvents(true);
		setDisableDocumentEvents(false);
	}

	public boolean isDisabledChangeEvent() {
		return disableDocumentEvent;
	}

	public void setDisableDocumentEvents(boolean disable) {
		this.disableDocumentEvent = disable;
	}

	public File getFile() {
		File f = null;
		if (lblPicture != null) {
			f = (File) lblPicture.getClientProperty("file");
		}
		return f;
	}

	@Override
	public void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;

			// Selected items get a 3 px blue-gray border; deselecting sets a zero-width border,
			// which hides it.
			lblPicture.setBorder(
					new LineBorder((this.selected ? new Color(136, 183, 221) : null), (this.selected ? 3 : 0)));
		}
	}

	@Override
	public boolean isSelected() {
		return selected;
	}
}
