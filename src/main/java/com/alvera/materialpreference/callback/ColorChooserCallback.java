package com.alvera.materialpreference.callback;

/**
 * A callback to check whether selected color will be changed or not.
 */
public interface ColorChooserCallback {

    /**
     * Callback will be called on an activity or fragment which will receive the selected color.
     *
     * @param selectedColor the actual selected color
     */
    void onColorChanged(int selectedColor);

}
