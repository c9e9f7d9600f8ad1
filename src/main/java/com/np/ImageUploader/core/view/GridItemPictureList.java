/*
 * Builds picture-list grid cells as PanelItemPictureList panels that carry a database connection
 * and an optional product list. createComponent is the full path: it names the cell after the
 * picture's first source file, attaches the ModelPicture as a client property, then calls
 * updatePanel. The interface overloads only create bare cells, and file-based cells are not
 * produced.
 */
package com.np.ImageUploader.core.view;

import com.np.ImageUploader.core.model.masterdata.ModelProduct;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.renrolor.db.JdbcConnect;
import com.renrolor.gui.GridPanelItemComponent;

import java.io.File;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class GridItemPictureList implements GridPanelItemComponent {

    public JComponent createComponent(JdbcConnect conn, ModelPicture pic, EventListener listener, Vector<ModelProduct> products, int itemWidth, int itemHeight, int picWidthPx, int picHeightPx) {
        // getName is called directly on the result of getFileSourceFirst, so that result must be
        // non-null.
        String toolTipText = pic.getFileSourceFirst().getName();

        PanelItemPictureList item = (PanelItemPictureList) createGridItem(conn, toolTipText, listener, products, itemWidth, itemHeight, picWidthPx, picHeightPx);
        // The picture is stored under the key ModelPicture before updatePanel runs, so any lookup
        // of it must use the same key string.
        item.putClientProperty("ModelPicture", pic);
        item.updatePanel();
        return item;
    }

    public JComponent createGridItem(JdbcConnect conn, String toolTipText, EventListener listener, Vector<ModelProduct> products, int itemWidth, int itemHeight, int picWidthPx, int picHeightPx) {
        JPanel panel = new PanelItemPictureList(conn, listener, products, itemWidth, itemHeight, picWidthPx, picHeightPx, toolTipText);
        // The tooltip is set on the panel here as well as being passed to its constructor.
        panel.setToolTipText(toolTipText);
        return panel;
    }

    @Override
    public JComponent createGridItem(JdbcConnect conn, String toolTipText, EventListener listener, int itemWidth, int itemHeight, int picWidthPx, int picHeightPx) {
        // The interface path passes null for products.
        return createGridItem(conn, toolTipText, listener, null, itemWidth, itemHeight, picWidthPx, picHeightPx);
    }

    @Override
    public JComponent createGridItem(JdbcConnect conn, ImageIcon icon, File file, EventListener listener, int itemWidth, int itemHeight, int picWidthPx, int picHeightPx) {
        // file based items are not supported for picture lists
        return null;
    }
}
