/*
 * STAND-IN for the FilePicker library, which is not served here: the request codes the picker
 * answers under and the result key of the picked documents (an ArrayList of Uri).
 */
package droidninja.filepicker;

public class FilePickerConst {

    public static final int REQUEST_CODE_PHOTO = 1201;
    public static final int REQUEST_CODE_DOC = 1202;

    public static final String KEY_SELECTED_DOCS = "droidninja.filepicker.SELECTED_DOCS";
}
