package org.dalnonix.twmanager.dialogs.file;

/**
 * Interface responsible for handling events from positive button on dialog.
 */
public interface OnPositiveButtonClickListener
{
    /**
     * Method invoked on button click.
     * @param filePath path of the selected file
     */
    public void onClick(String filePath);
}
