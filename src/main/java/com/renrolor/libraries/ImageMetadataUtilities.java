package com.renrolor.libraries;

import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Debug output of image metadata into the log.
 */
public class ImageMetadataUtilities {

	/**
	 * Trace output only; nothing is written unless trace is enabled for this logger.
	 */
	private static Logger log = LogManager.getLogger();

	/**
	 * Log the tree of the native metadata format.
	 */
	public static void dumpMetadataNative(IIOMetadata meta) {
		// The native format name comes from the metadata object, so the tree layout differs
		// between image formats.
		dumpNode(meta.getAsTree(meta.getNativeMetadataFormatName()), "");
	}

	/**
	 * Log the tree of the standard metadata format.
	 */
	public static void dumpMetadataStandard(IIOMetadata meta) {
		dumpNode(meta.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName), "");
	}

	/**
	 * Walks the tree depth-first. Each level adds two spaces, so a grandchild of the root is
	 * logged with four leading spaces.
	 */
	private static void dumpNode(Node node, String indent) {
		StringBuilder sb = new StringBuilder(indent + node.getNodeName());
		NamedNodeMap attrs = node.getAttributes();
		// getAttributes returns null for nodes that are not elements, so the null check ends the
		// loop for them.
		for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
			sb.append(" " + attrs.item(i).getNodeName() + "=" + attrs.item(i).getNodeValue());
		}
		log.trace(sb.toString());
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			dumpNode(child, indent + "  ");
		}
	}

}
