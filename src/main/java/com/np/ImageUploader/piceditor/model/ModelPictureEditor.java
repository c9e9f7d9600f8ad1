/*
 * An empty model; the controller creates one but never uses it.
 */
package com.np.ImageUploader.piceditor.model;

public class ModelPictureEditor {

	public ModelPictureEditor() {
	}

}
